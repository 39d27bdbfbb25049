/**
 * Models one enemy or boss, from a spawn tile and a type byte to its per-frame behaviour. The
 * constructor sets pixel position, size, health, animation range and starting speed. Each frame,
 * update reads the tile map in MainGameCanvas and the player. It culls the enemy or applies
 * contact damage, steps the ping-pong animation, runs the per-type movement or state machine,
 * fires through attack when fireCooldown reaches zero, and only then adds velX and velY to the
 * position. attack and takeDamage add missiles, effects and new enemies to the shared lists in
 * MainGameCanvas, and for types 1 and 9 to 12 health 9999 marks one already beaten.
 */
public final class Enemy {

    /**
     * Positions and sizes are in pixels. startX and startY begin as the spawn tile, but several
     * types replace them with pixel values: types 5 and 7 use them as a reset point and the bosses
     * as a steering or landing target. direction doubles as a shift amount, since the starting
     * speed is plus or minus 1 << direction. shotsLeft is an update countdown for type 3, a hop
     * count for type 11, and is set from variant for type 8.
     */
    int posX, posY, height, width, startX, startY, timer, velX, velY, direction, shotsLeft;
    /**
     * type selects every per-type branch, 0 to 12. frameTimer counts 3 down to 0 between animation
     * steps, so frames advance once every four updates.
     */
    byte type, frameTimer;
    /**
     * animOffset moves between minOffset and maxOffset by animStep and reverses at each end.
     * facingOffsetY is 0 after a non-positive velX and equals the height after a positive one.
     */
    int animOffset, minOffset, maxOffset, animStep, facingOffsetY;
    int variant;
    /**
     * Updates left before attack runs again. attack sets it for each shot pattern, and types that
     * attack does not handle keep it at zero.
     */
    int fireCooldown;
    /**
     * Set on landing by types 0 and 3. A type 0 only jumps a step, or hops when hit, while it is
     * set.
     */
    boolean onRamp;
    /**
     * Phase counter for types 3, 5, 7 and the bosses 9 to 12, with a different meaning for each
     * type.
     */
    int state;
    /**
     * dying starts the death sequence of types 1 and 9 to 12, and stops their attacks and contact
     * damage. finished is set once an enemy's part is over.
     */
    boolean dying, finished = false;
    /**
     * Hit points. 9999 is the value takeDamage writes on defeat and checks in order to ignore
     * later hits.
     */
    int health;
    /**
     * Set true by each update call that runs to its end; nothing in this class clears it.
     */
    boolean updated;

    /**
     * Tile coordinates are shifted left by 4 to give pixels, so tile (5, 3) starts at (80, 48).
     * After the per-type setup, an enemy with a nonzero direction starts toward the player at 1 <<
     * direction pixels per update, and every type except 8 gains two hit points per stage.
     */
    public Enemy(int tileX, int tileY, byte pType, int pVariant) {
        this.type = pType;
        this.variant = pVariant;
        this.posX = tileX << 4;
        this.posY = tileY << 4;
        this.width = 16;
        this.height = 16;
        this.startX = tileX;
        this.startY = tileY;
        this.velX = 0;
        this.velY = 0;
        this.direction = 1;

        dying = false;
        this.frameTimer = 0;
        // Each case sets health, size and animation range. Cases that do not touch direction keep
        // 1, so the step after the switch gives them a starting speed of 2.
        switch (this.type) {
            case 0:
                this.health = 3;
                // Even columns give direction 1 and odd ones 2, so a walker spawned at column 7
                // starts at 4 pixels per update.
                this.direction = 1 + tileX % 2;

                this.minOffset = 0;
                // A range of 0 to 32 with step 16 makes animOffset cycle through 0, 16, 32, 16, 0.
                this.maxOffset = this.width << 1;
                this.animStep = 16;
                break;
            case 1:
                this.health = 6;
                this.height = 14;

                this.minOffset = 0;
                this.maxOffset = this.width;
                this.animStep = 16;
                break;
            case 2:
                this.health = 4;
                this.direction = 1 + tileX % 2;
                this.minOffset = 0;
                this.maxOffset = this.width << 1;
                this.animStep = 16;
                break;
            case 3:
                this.state = 1;
                this.health = 24;
                this.direction = 0;
                this.minOffset = 0;
                this.maxOffset = 48;
                this.animStep = 0;
                // Raises the sprite 8 pixels so its 24-pixel body ends exactly at the bottom of
                // its spawn tile.
                this.posY -= 8;
                this.height = 24;
                this.width = 24;
                break;
            case 4:
                this.health = 16;

                // direction stores the player's side for the later drop, and update copies it into
                // velX when the drop starts.
                if (Player.posX > this.posX) this.direction = 2;
                else this.direction = -2;

                this.minOffset = 0;
                this.maxOffset = 0;
                this.animStep = 0;
                // While the screen scrolls, the enemy starts already falling. timer -5 keeps the
                // wait-and-drop test in update, which needs timer 0, from ever firing.
                if (MainGameCanvas.scrolling) {
                    this.velY = 5;
                    this.velX = 0;
                    direction = 0;
                    timer = -5;
                } else {
                    this.velY = 0;
                    this.velX = 0;
                    timer = 0;
                }
                break;
            case 5:
                this.health = 4;
                // Types 5 and 7 keep their pixel spawn point so that update and takeDamage can put
                // them back there.
                this.startX = this.posX;
                this.startY = this.posY;
                this.minOffset = 0;
                this.maxOffset = 0;
                this.animStep = 0;
                this.width = 20;
                this.height = 13;
                this.direction = 0;
                this.state = 0;
                this.timer = 8;
                break;
            case 6:
                this.health = 16;
                this.minOffset = 0;
                this.maxOffset = 0;
                this.animStep = 0;
                this.direction = 0;
                break;
            case 7:
                this.health = 4;
                this.startX = this.posX;
                this.startY = this.posY;
                this.minOffset = 0;
                this.maxOffset = 0;
                this.animStep = 0;
                this.width = 20;
                this.height = 13;
                this.direction = 0;
                this.state = 0;
                this.timer = 8;
                break;
            case 8:
                this.health = 1;
                // Starts 300 pixels below its tile, and update then pulls it toward the tile row
                // held in startY.
                this.posY = this.posY + 300;
                this.minOffset = 0;
                this.maxOffset = 0;
                this.animStep = 0;
                this.direction = 0;
                this.shotsLeft = variant - 55;
                this.variant = 0;
                break;
            case 9:
                this.velX = 0;
                this.posY -= 64;
                this.startX -= 32;

                this.minOffset = 0;
                this.animStep = 0;
                this.maxOffset = 0;
                // Boss health grows by 128 per player level: level 2 gives 100 + 256 = 356, before
                // the stage bonus added after the switch.
                this.health = 100 + (Player.level << 7);
                this.state = 1;
                this.timer = 100;
                this.height = 48;
                break;
            case 10:
                // Fixed entry point at pixel 2064. update walks the boss left to startX, pixel
                // 1972, before its attack states begin.
                this.posX = 2048 + 16;
                this.velX = 0;
                this.posY -= 64;
                this.startX = 1024 + 14 + 934;

                this.minOffset = 0;
                this.animStep = 0;
                this.maxOffset = 0;
                this.health = 100 + (Player.level << 7);
                this.state = 0;
                this.timer = 100;
                this.height = 80;
                break;
            case 11:
                // startY records the pixel top after the shift. The grow phase in update moves it
                // up as height rises from 1 to 80.
                this.posX -= 64;
                this.posY += 16;
                this.startY = this.posY;
                this.velX = 0;

                this.minOffset = 0;
                this.animStep = 0;
                this.maxOffset = 0;
                this.health = 100 + (Player.level << 7);
                this.state = 0;
                this.timer = 100;
                this.height = 1;
                break;
            case 12:
                // startX ends up 128 pixels left of the new posX and is the goal of the entry walk
                // in update.
                this.startX = this.posX - 64;
                this.posX += 64;
                this.posY -= 80;
                this.startY = this.posY + 12;
                this.velX = 0;

                this.minOffset = 0;
                this.animStep = 0;
                this.maxOffset = 0;
                this.health = 100 + (Player.level << 7);
                this.state = 0;
                this.timer = 100;
                this.height = 80;
                break;
        }

        // The shift gives the speed: direction 1 gives 2 and direction 2 gives 4. The sign depends
        // on which side of the enemy the player stands.
        if (this.direction != 0) {
            if (Player.posX > this.posX) {
                this.velX = 1 << this.direction;
            } else {
                this.velX = -1 << this.direction;
            }
        }
        // Every type except 8 gets two extra hit points per stage number, so stage 3 adds 6.
        if (this.type != 8) this.health += MainGameCanvas.stageId << 1;

        // Animation starts at the low end of its range.
        animOffset = minOffset;
        fireCooldown = 0;
        onRamp = false;
    }

    /**
     * Fires the pattern for this type and state, and sets fireCooldown to the number of updates
     * before update calls it again with velX and 1. Only type 1 uses directionX, and only types 1
     * and 9 use speed, doubled by a left shift. A dying enemy fires nothing.
     */
    public final void attack(int directionX, int speed) {
        if (dying) {
            return;
        } else {
            switch (type) {
                // Boss type 10 picks its pattern by state: two stacked missiles, a spawned type 0
                // walker, a bouncing shot or a large shot. In states with no case here it fires
                // nothing and the cooldown stays zero.
                case 10:
                    switch (state) {
                        case 1:
                            MainGameCanvas.missiles.add(new Missile(Missile.BY_ENEMY, Missile.MISSILE, posX, posY + 49, -1, 0, 0, 0, 2));
                            MainGameCanvas.missiles.add(new Missile(Missile.BY_ENEMY, Missile.MISSILE, posX, posY + 57, -1, 0, 0, 0, 2));
                            fireCooldown = 8;
                            break;
                        case 2:
                            // posX + 27 >> 4 parses as (posX + 27) >> 4, so the walker appears in
                            // the tile column 27 pixels into the boss.
                            MainGameCanvas.enemies.add(new Enemy(posX + 27 >> 4, posY + 32 >> 4, (byte) 0, 1));
                            fireCooldown = 12;
                            break;
                        case 3:
                            MainGameCanvas.missiles.add(new Missile(Missile.BY_ENEMY, Missile.BOUNCE, posX, posY + 16, -1, 2, 0, 0, 2));
                            fireCooldown = 8;
                            break;
                        case 4:
                            MainGameCanvas.missiles.add(new Missile(Missile.BY_ENEMY, Missile.LARGE_SHOT, posX, posY + 31, -1, 0, 0, 0, 4));
                            fireCooldown = 4;
                            break;
                    }
                    break;
                // Only states 1 and 3 fire. In the other states nothing is added and the cooldown
                // stays at zero.
                case 9:
                    switch (state) {
                        case 1:
                            MainGameCanvas.missiles.add(new Missile(Missile.BY_ENEMY, Missile.LARGE_SHOT, posX, posY + 16, -1, speed << 1, 0, 0, 4));
                            fireCooldown = 8;
                            break;
                        case 3:
                            MainGameCanvas.missiles.add(new Missile(Missile.BY_ENEMY, Missile.LARGE_SHOT, posX, posY + 31, -1, 0, 0, 0, 2));
                            fireCooldown = 4;
                            break;
                    }
                    break;
                case 11:
                    switch (state) {
                        case 1:
                            MainGameCanvas.missiles.add(new Missile(Missile.BY_ENEMY, Missile.SHOT, posX, posY + 56, -1, 0, 0, 0, 4));
                            fireCooldown = 10;
                            break;
                        case 2:
                            MainGameCanvas.missiles.add(new Missile(Missile.BY_ENEMY, Missile.MISSILE, posX, posY + 36, -1, 0, 0, 0, 4));
                            fireCooldown = 10;
                            break;
                        case 3:
                            MainGameCanvas.missiles.add(new Missile(Missile.BY_ENEMY, Missile.LARGE_SHOT, posX, posY + 36, -1, 0, 0, 0, 4));
                            fireCooldown = 8;
                            break;
                    }
                    break;
                case 12:
                    switch (state) {
                        case 1:
                            MainGameCanvas.missiles.add(new Missile(Missile.BY_ENEMY, Missile.MISSILE, posX, posY + 26, -1, 0, 0, 0, 4));
                            fireCooldown = 8;
                            break;
                        case 2:
                            // Three shots leave the same point and differ only in their direction
                            // arguments, giving a spread.
                            MainGameCanvas.missiles.add(new Missile(Missile.BY_ENEMY, Missile.SHOT, posX, posY + 26, -1, 1, 0, 0, 4));

                            MainGameCanvas.missiles.add(new Missile(Missile.BY_ENEMY, Missile.SHOT, posX, posY + 26, -1, 0, 0, 0, 4));

                            MainGameCanvas.missiles.add(new Missile(Missile.BY_ENEMY, Missile.SHOT, posX, posY + 26, -2, 1, 0, 0, 4));
                            fireCooldown = 12;
                            break;
                        case 3: // spawn an enemy below
                            MainGameCanvas.enemies.add(new Enemy(posX >> 4, posY + 26 >> 4, (byte) 7, 4));
                            fireCooldown = 12;
                            break;
                    }
                    break;
                case 3:
                    if (!dying) {
                        int realDir;
                        // facingOffsetY equals the height of 24 only after update has seen a
                        // positive velX, so the missile goes right then and left otherwise.
                        if (facingOffsetY == 24) realDir = 1;
                        else realDir = -1;

                        MainGameCanvas.missiles.add(new Missile(Missile.BY_ENEMY, Missile.MISSILE, posX, posY + 11, realDir, 0, 0, 0, 2));
                        fireCooldown = 8;
                    }
                    break;
                case 1:
                    // The shot follows the flyer's horizontal velocity, which update passes in as
                    // directionX.
                    MainGameCanvas.missiles.add(new Missile(Missile.BY_ENEMY, Missile.SHOT, posX, posY + 14, directionX, speed << 1, 0, 0, 2));
                    fireCooldown = 14;
                    break;
            }
        }
    }

    /**
     * Reacts to the hit by type first. Bosses show the hit frame at offset 64, and type 6 is
     * nudged toward the player by a pixel across and 4 pixels down or up. A grounded type 0 hops
     * and turns round, and an idle type 3 wakes into its chase state. Then dmg is subtracted, or,
     * if it would leave zero or less, the enemy is defeated instead.
     */
    public final void takeDamage(byte dmg) {
        if (this.health == 9999) // already defeated
            return;

        switch (type) {
            case 9:
                this.animOffset = 64;
                break;
            case 10:
                this.animOffset = 64;
                break;
            case 11:
                this.animOffset = 64;
                break;
            case 12:
                this.animOffset = 64;
                break;
            case 6:
                if (Player.posX < this.posX) {
                    this.posX--;
                } else {
                    this.posX++;
                }
                if (Player.posY > this.posY) {
                    this.posY += 4;
                } else {
                    this.posY -= 4;
                }
                break;
            case 0:
                if (onRamp) {
                    velY = -4;
                    this.velX = -this.velX;
                }
                break;
            case 3:
                if (this.state == 1) {
                    this.animStep = 24;
                    this.state = 2;
                }
                break;
        }

        // Defeat happens when health is at or below dmg, so health 3 hit for 3 is a defeat rather
        // than a stored 0.
        if (this.health <= dmg) {
            // Types 1 and 9 and up stay in play with dying set, so update can run their death
            // motion; 9999 blocks further hits meanwhile.
            if (this.type == 1) {
                this.health = 9999;
                this.dying = true;
            } else if (this.type >= 9) {
                this.health = 9999;
                this.dying = true;
            } else if (this.type == 5) {
                MainGameCanvas.effects.add(new Effect(this.posX, this.posY, (byte) 0));
                this.health = 4;
                this.state = 0;
                this.timer = 20;
                this.posX = this.startX;
                this.posY = this.startY;
            } else if (this.type == 6) {
                // Type 6 bursts into four shots, one for each pair of diagonal signs, before it is
                // marked finished.
                MainGameCanvas.missiles.add(new Missile(Missile.BY_ENEMY, Missile.SHOT, this.posX, this.posY + 14, -1, -1, 0, 0, 2));
                MainGameCanvas.missiles.add(new Missile(Missile.BY_ENEMY, Missile.SHOT, this.posX, this.posY + 14, 1, -1, 0, 0, 2));
                MainGameCanvas.missiles.add(new Missile(Missile.BY_ENEMY, Missile.SHOT, this.posX, this.posY + 14, -1, 1, 0, 0, 2));
                MainGameCanvas.missiles.add(new Missile(Missile.BY_ENEMY, Missile.SHOT, this.posX, this.posY + 14, 1, 1, 0, 0, 2));
                this.finished = true;
            } else {
                this.finished = true;
                MainGameCanvas.effects.add(new Effect(this.posX, this.posY, (byte) 0));
            }
        } else {
            this.health -= dmg;
        }
    }

    /**
     * Runs one frame for this enemy, returning false when it has left the play area or finished
     * dying and true otherwise. The steps run in a fixed order: tile lookup, culling and contact
     * damage, animation, per-type behaviour, firing, facing, then movement. Every branch therefore
     * sets velX and velY for this frame before they move the enemy. The map is read as rows of 128
     * tiles, at index column + (row << 7).
     */
    public final boolean update(Player player) {
        // Tile column of the sprite centre: posX 90 gives 98 >> 4 = 6.
        int tileLeft = this.posX + 8 >> 4;
        int tileRight = tileLeft;
        // The row is taken at the position after this frame's vertical step, so floors and
        // ceilings are tested before the enemy moves into them.
        int tileY = (this.posY + this.velY + 8 >> 4);
        int playerX = player.posX;
        int playerY = player.posY;

        // tileRight is the next column when posX lies more than 4 pixels into its tile: posX 90
        // has 90 % 16 = 10, so tileRight becomes 7.
        if (this.posX % 16 > 4 && tileLeft < 128) ++tileRight;

        // Bosses and dying enemies skip culling. A living boss outside state 0 costs the player 90
        // on overlap, tested against a box 64 pixels wide and height pixels tall.
        if (this.dying || type >= 9) {
            if (type >= 9) {
                if (this.posX <= playerX + 24 && this.posX + 64 >= playerX
                    && this.posY <= playerY + 24 && this.posY + this.height >= player.posY + player.height
                    && !dying && state != 0) {
                    player.takeDamage(90);
                }
            }
        } else {
            // despawn off screen, hurt the player on contact
            if (tileLeft < MainGameCanvas.camTileX - 2
              || tileLeft > MainGameCanvas.camTileX + MainGameCanvas.viewTilesW + 2
              || this.posY < 1
              || tileY > 23 && this.type != 8) {
                // With && binding tighter than ||, the test above exempts type 8 only from the
                // below-row-23 limit. A type 5 that fails any limit is reset to its spawn point
                // with a 16-update wait instead of being dropped.
                if (this.type == 5) {
                    this.state = 0;
                    this.timer = 16;
                    this.posX = this.startX;
                    this.posY = this.startY;
                } else {
                    return false;
                }
            }

            // On overlap the player loses this enemy's current health, so a worn-down enemy hurts
            // less.
            if (this.posX <= playerX + 24 && this.posX + this.width >= playerX
                    && this.posY <= playerY + 24 && this.posY + this.height >= player.posY + player.height
                    && !dying) {
                player.takeDamage(this.health);
            }
        }

        // scroll frames
        if (this.frameTimer > 0) {
            --this.frameTimer;
        } else {
            this.frameTimer = 3;
            // Overshooting either end clamps animOffset to it and reverses animStep. With step 0
            // and equal limits the offset simply stays put.
            this.animOffset += this.animStep;
            if (this.animOffset >= this.maxOffset) {
                this.animStep = -this.animStep;
                this.animOffset = this.maxOffset;
            } else if (this.animOffset <= this.minOffset) {
                this.animStep = -this.animStep;
                this.animOffset = this.minOffset;
            }
        }

        switch (type) {
            case 0:
                if (this.velY < 0) {
                    // Tiles whose value % 42 is above 16 stop movement in this check. A blocked
                    // rise ends at velY 0, and an open one slows by 1 per update.
                    if ((this.posY >= 0 && tileLeft > 0 && MainGameCanvas.mapTiles[tileLeft + (tileY << 7)] % 42 > 16)
                            || MainGameCanvas.mapTiles[tileRight + (tileY << 7)] % 42 > 16) { // top
                        this.velY = 0;
                    } else {
                        ++this.velY;
                        this.onRamp = false;
                    }
                } else if ((this.posY >= 0 && tileLeft > 0 && MainGameCanvas.mapTiles[tileLeft + (tileY + 1 << 7)] % 42 > 16)
                        || MainGameCanvas.mapTiles[tileRight + (tileY + 1 << 7)] % 42 > 16) { // land on ground
                    // Landing snaps posY to the top of the floor tile: with tileY 10 the walker
                    // stands at (11 << 4) - 16 = 160.
                    this.onRamp = true;
                    this.velY = 0;
                    this.posY = (((tileY + 1) << 4) - 16);
                } else {
                    this.onRamp = false;
                    // Fall speed is capped at 8 pixels per update.
                    if (this.velY < 8) ++this.velY;
                }

                if (this.velX < 0) {
                    if (this.posX > 16) {
                        // A wall just left of the walker with an open tile above it is a step. The
                        // walker jumps it at velY -6 only while grounded and with the player above
                        // and to the left; otherwise it turns round at its base speed 1 <<
                        // direction.
                        if (tileY >= 0
                                && this.posX % 16 < 4
                                && MainGameCanvas.mapTiles[tileLeft - 1 + (tileY << 7)] % 42 > 16) {
                            if (tileY > 1
                                    && MainGameCanvas.mapTiles[tileLeft - 1 + (tileY - 1 << 7)] % 42 < 17) {
                                if (this.onRamp && playerY < this.posY && playerX < this.posX) {
                                    this.velY = -6;
                                    this.onRamp = false;
                                    this.velX = -3;
                                } else {
                                    this.velX = 1 << this.direction;
                                }
                            } else {
                                this.velX = 1 << this.direction;
                            }
                        }
                    } else {
                        // Within 16 pixels of the left map edge it turns right whatever the tiles
                        // say.
                        this.velX = 1 << this.direction;
                    }
                }

                if (this.velX > 0) {
                    // Same rule on the right, bounded by pixel 2048, the end of 128 tiles. This
                    // side treats value % 42 above 15 as a wall.
                    if (this.posX < 2048) {
                        if (tileY >= 0
                                && MainGameCanvas.mapTiles[tileRight + 1 + (tileY << 7)] % 42 > 15) {
                            if (tileY > 1
                                    && MainGameCanvas.mapTiles[tileRight + 1 + (tileY - 1 << 7)] % 42 < 17) {
                                if (this.onRamp && playerY < this.posY && playerX > this.posX) {
                                    this.velY = -6;
                                    this.onRamp = false;
                                    this.velX = 3;
                                } else {
                                    this.velX = -1 << this.direction;
                                }
                            } else {
                                this.velX = -1 << this.direction;
                            }
                        }
                    } else {
                        this.velX = -1 << this.direction;
                    }
                }
                break;
            case 1:
                // A dying flyer falls, accelerating up to 12, and leaves an effect every fourth
                // update. It is finished once it sinks below row 23.
                if (this.dying) {
                    if (this.velY < 12) ++this.velY;

                    if (tileY > 23) {
                        this.finished = true;
                        return false;
                    }

                    if (frameTimer == 3) {
                        MainGameCanvas.effects.add(new Effect(posX, posY, (byte) 3));
                    }
                    break;
                } else {
                    // Steering runs once per four updates, right after frameTimer is reset to 3.
                    // It aims 24 pixels past the player in its travel direction and width pixels
                    // above, moving each velocity by 1 toward that point within plus or minus 2.
                    if (frameTimer == 3) {    // AI
                        if (this.velX < 0)
                            playerX -= 24;
                        else
                            playerX += 24;
                        playerY -= this.width;

                        if (playerY < this.posY && this.velY > -2) // up
                            --this.velY;
                        if (playerY >= this.posY && this.velY < 2) // down
                            ++this.velY;

                        if (playerX < this.posX && this.velX > -2) // left
                            --this.velX;
                        if (playerX >= this.posX && this.velX < 2) // right
                            ++this.velX;
                    }

                    // bounce off walls
                    if (this.velY < 0) {
                        // Vertical speed flips at the top 14 pixels of the map, below row 23, or
                        // at a solid tile in the next row.
                        if (this.posY < 14
                                || MainGameCanvas.mapTiles[tileLeft + (tileY - 1 << 7)] % 42 > 16
                                || MainGameCanvas.mapTiles[tileRight + (tileY - 1 << 7)] % 42 > 16) {
                            this.velY = -this.velY;
                        }
                    } else {
                        if (tileY > 23
                                || MainGameCanvas.mapTiles[tileLeft + (tileY + 1 << 7)] % 42 > 16
                                || MainGameCanvas.mapTiles[tileRight + (tileY + 1 << 7)] % 42 > 16) {
                            this.velY = -this.velY;
                        }
                    }

                    // Horizontal speed flips within 14 pixels of the left edge, past column 127,
                    // or at a solid tile in the next column.
                    if (this.velX < 0) {
                        if (this.posX < 14 || MainGameCanvas.mapTiles[tileLeft - 1 + (tileY << 7)] % 42 > 16)
                            this.velX = -this.velX;
                    } else {
                        if (tileLeft > 127 || MainGameCanvas.mapTiles[tileLeft + 1 + (tileY << 7)] % 42 > 16)
                            this.velX = -this.velX;
                    }
                }
                break;
            case 2:
                // Chases the player vertically up to speed 3 and keeps its horizontal speed. Each
                // map edge reverses the matching component.
                if (playerY < this.posY && this.velY > -3) // up
                    --this.velY;
                if (playerY > this.posY && this.velY < 3) // down
                    ++this.velY;

                if (this.posX < 3 && this.velX < 0)
                    this.velX = -this.velX;

                if (tileLeft > 127 && this.velX > 0)
                    this.velX = -this.velX;

                if (this.posY < 3 && this.velY < 0)
                    this.velY = -this.velY;

                if (tileY > 23 && this.velY > 0)
                    this.velY = -this.velY;

                // Here any tile whose value % 42 is nonzero reverses the flyer, so it only passes
                // through tiles where that remainder is zero. Only the centre column is tested.
                if (this.velX < 0 && tileLeft > 0 && MainGameCanvas.mapTiles[tileLeft - 1 + (tileY << 7)] % 42 != 0)
                    this.velX = -this.velX;
                if (this.velX > 0 && MainGameCanvas.mapTiles[tileLeft + 1 + (tileY << 7)] % 42 != 0)
                    this.velX = -this.velX;
                if (this.velY < 0 && tileY > 0 && MainGameCanvas.mapTiles[tileLeft + (tileY - 1 << 7)] % 42 != 0)
                    this.velY = -this.velY;
                if (this.velY > 0 && MainGameCanvas.mapTiles[tileLeft + (tileY + 1 << 7)] % 42 != 0)
                    this.velY = -this.velY;

                break;
            case 3:
                // State 1 stands still until the player is inside a box reaching about 64 pixels
                // to each side, then switches to the chase state with animation step 24.
                if (this.state == 1) {
                    this.animStep = 0;
                    if (this.posX <= playerX + 64
                            && this.posX + 16 >= playerX - 64
                            && this.posY <= playerY + 16
                            && this.posY + this.height >= playerY - 24) {
                        this.state = 2;
                        this.animStep = 24;
                    }
                } else if (this.state == 2) {
                    // shotsLeft counts updates during which the walker keeps its heading. Once it
                    // is zero, velX points at the player with speed 2 every update.
                    if (this.shotsLeft > 0) {
                        --this.shotsLeft;
                    } else {
                        if (playerX < this.posX)
                            this.velX = -2;
                        else
                            this.velX = 2;
                    }

                    if (this.velY < 0) {
                        if ((this.posY >= 0 && tileLeft > 0 && MainGameCanvas.mapTiles[tileLeft + (tileY << 7)] % 42 > 16)
                                || MainGameCanvas.mapTiles[tileRight + (tileY << 7)] % 42 > 16) { // top
                            this.velY = 0;
                        } else {
                            ++this.velY;
                            this.onRamp = false;
                        }
                    } else {
                        if ((this.posY >= 0 && tileLeft > 0 && MainGameCanvas.mapTiles[tileLeft + (tileY + 1 << 7)] % 42 > 16)
                                || MainGameCanvas.mapTiles[tileRight + (tileY + 1 << 7)] % 42 > 16) { // land on ground
                            this.onRamp = true;
                            this.velY = 0;
                            // Landing rests the 24-pixel body on the floor: tileY 10 gives (11 <<
                            // 4) - 24 = 152.
                            this.posY = ((((tileY + 1) << 4) - 24));
                        } else {
                            this.onRamp = false;
                            if (this.velY < 8) ++this.velY;
                        }
                    }

                    if (this.velX < 0) {
                        if (this.posX > 16) {
                            // Meeting a wall on the left turns the walker round. A wall here is
                            // value % 42 above 16, or the raw value 44. shotsLeft 10 then keeps it
                            // walking away for 10 updates before it turns back toward the player.
                            if (tileY >= 0
                                    && this.posX % 16 < 4
                                    && (MainGameCanvas.mapTiles[tileLeft - 1 + (tileY << 7)] % 42 > 16 || MainGameCanvas.mapTiles[tileLeft - 1 + (tileY << 7)] == 44)) {
                                this.shotsLeft = 10;
                                this.velX = 2;
                            }
                        } else {
                            this.velX = 2;
                        }
                    }

                    if (this.velX > 0) {
                        if (this.posX < 2048) {
                            // The right-hand test looks at tileRight itself and counts value % 42
                            // above 15, or the raw value 45, as a wall.
                            if (tileY >= 0
                                    && (MainGameCanvas.mapTiles[tileRight + (tileY << 7)] % 42 > 15 || MainGameCanvas.mapTiles[tileRight + (tileY << 7)]==45)) {
                                this.shotsLeft = 10;
                                this.velX = -2;
                            }
                        } else {
                            this.velX = -2;
                            this.shotsLeft = 10;
                        }
                    }

                }
                break;
            case 4:
                // With timer 0 it waits until the player is at least 42 pixels below its top and
                // within about 24 pixels across. It then drops at velY 5 with the stored direction
                // as horizontal speed, and timer -5 keeps it from re-arming.
                if (this.timer == 0) {
                    this.velX = 0;
                    if (this.posX <= playerX + 24
                            && this.posX + 16 >= playerX - 24
                            && playerY >= this.posY + 42) {
                        this.velY = 5;
                        this.velX = this.direction;
                        this.direction = 0;
                        this.timer = -5;
                    }
                }
                break;
            case 5:
                // State 0 pins the enemy to its spawn point until timer runs out. State 1 then
                // starts at velY 7, which loses 1 per update, while velX grows by 1 toward the
                // player's side up to 8: with the player to the left, velX runs -1, -2 and on to
                // -8.
                switch (this.state) {
                    case 0: // wait
                        this.velX = 0;
                        this.velY = 0;
                        this.posX = this.startX;
                        this.posY = this.startY;
                        if (timer > 0) {
                            --timer;
                        } else {
                            this.velY = 7;
                            if (Player.posX < this.posX) this.direction = -1;
                            else this.direction = 1;
                            this.state = 1;
                        }
                        break;
                    case 1: // move
                        this.velX += this.direction;
                        if (this.velX > 8) this.velX = 8;
                        if (this.velX < -8) this.velX = -8;
                        if (velY > 0) --velY;
                        break;
                }
                break;
            case 7:
                // Same wait-then-launch cycle as type 5, except that leaving the play area drops
                // this type from play instead of resetting it.
                switch (this.state) {
                    case 0: // wait
                        this.velX = 0;
                        this.velY = 0;
                        this.posX = this.startX;
                        this.posY = this.startY;
                        if (timer > 0) {
                            --timer;
                        } else {
                            this.velY = 7;

                            if (Player.posX < this.posX) this.direction = -1;
                            else this.direction = 1;

                            this.state = 1;
                        }
                        break;
                    case 1: // move
                        this.velX += this.direction;
                        if (this.velX > 8) this.velX = 8;
                        if (this.velX < -8) this.velX = -8;
                        if (velY > 0) --velY;
                        break;
                }
                break;
            case 8:
                // startY is a tile row here. velY gains 2 toward it up to 12 and then loses 1 to
                // damping, a net 1 per update: at tileY 15 with startY 10, velY goes 0, -1, -2 and
                // so on.
                if (startY > tileY && this.velY < 12)
                    this.velY += 2;
                else if (startY < tileY && velY > -12)
                    this.velY -= 2;

                if (this.velY > 0) --this.velY;
                else if (this.velY < 0) ++this.velY;
                break;
            case 9:
                // While dying, the boss drifts right 2 pixels per update and rises one pixel per
                // update, spraying effects over its 64 by height area. Once posY reaches camY it
                // is finished.
                if (this.dying) {
                    this.velY = 0;
                    this.velX = 2;
                    if (this.posY > MainGameCanvas.camY) {
                        this.posY--;
                        // Shifting left and then unsigned right by one clears the sign bit, so the
                        // remainder is between 0 and 63.
                        MainGameCanvas.effects.add(new Effect(this.posX + (((MainGameCanvas.rng.nextInt() << 1) >>> 1) % 64), this.posY + (((MainGameCanvas.rng.nextInt() << 1) >>> 1) % this.height), (byte) 3));
                        break;
                    } else {
                        this.finished = true;
                        return false;
                    }
                } else {
                    this.animOffset = 0;
                }
                // Each state lasts 101 updates: timer counts 100 down to 0, and the update that
                // finds it at 0 advances state and reloads 100.
                if (this.timer > 0) {
                    --this.timer;
                } else {
                    ++this.state;
                    this.timer = 100;
                }
                // Steers toward the waypoint in startX and startY, changing each velocity by 1 per
                // update up to 4.
                if (this.posX > this.startX) {
                    if (this.velX > -4) this.velX--;
                }
                if (this.posX < this.startX) {
                    if (this.velX < 4) this.velX++;
                }
                if (this.posY > this.startY) {
                    if (this.velY > -4) this.velY--;
                }
                if (this.posY < this.startY) {
                    if (this.velY < 4) this.velY++;
                }
                // States 1 to 4 put the waypoint on the corners of a rectangle whose left side
                // depends on screen width, and state 5 wraps back to 1.
                switch (this.state) {
                    case 1:
                        this.startX = 1488 - (MainGameCanvas.screenWidth >> 1);
                        this.startY = 304;
                        break;
                    case 2:
                        this.startX = 1424;
                        this.startY = 304;
                        break;
                    case 3:
                        this.startX = 1424;
                        this.startY = 272;
                        break;
                    case 4:
                        this.startX = 1488 - (MainGameCanvas.screenWidth >> 1);
                        this.startY = 272;
                        break;
                    case 5:
                        this.state = 1;
                        break;
                }
                break;
            case 10:
                // While dying, it shrinks by a pixel per update and moves posY down by the same
                // amount, so the bottom edge stays fixed. It shakes the screen and sprays effects
                // until height reaches 1.
                if (this.dying) {
                    MainGameCanvas.shakeFlag = true;
                    if (this.height > 1) {
                        --this.height;
                        ++this.posY;
                        MainGameCanvas.effects.add(new Effect(this.posX + (((MainGameCanvas.rng.nextInt() << 1) >>> 1) % 64), this.posY + (((MainGameCanvas.rng.nextInt() << 1) >>> 1) % this.height), (byte) 0));
                        break;
                    } else {
                        this.finished = true;
                        return false;
                    }
                } else {
                    this.animOffset = 0;
                }
                if (this.timer > 0) {
                    --this.timer;
                } else {
                    ++this.state;
                    this.timer = 100;
                }

                switch (this.state) {
                    case 0: // enter the room
                        // Entry walk: one pixel left on every other update, by the parity of
                        // frameTimer, with dust at its base. timer is held at 100 until posX
                        // reaches startX; it is then set to 0, so the next update moves to state
                        // 1.
                        if (this.posX > this.startX) {
                            MainGameCanvas.shakeFlag = true;
                            if (this.frameTimer % 2 == 0)
                                this.velX = -1;
                            else
                                this.velX = 0;
                            MainGameCanvas.effects.add(new Effect(this.posX + (((MainGameCanvas.rng.nextInt() << 1) >>> 1) % 64), this.posY + 80, (byte) 3));
                            this.timer = 100;
                            break;
                        } else {
                            this.timer = 0;
                            this.velX = 0;
                        }
                        break;
                    case 1: // stand still
                        this.velX = 0;
                        break;
                    case 2:
                        // Capping timer makes state 2 about 65 updates long instead of 101.
                        if (this.timer > 64)
                            this.timer = 64;
                        break;
                    // States 3 and 4 only change the attack pattern; state 5 restarts the cycle at
                    // 1.
                    case 5:
                        this.state = 1;
                        this.timer = 100;
                        break;
                }

                break;
            case 11:
                // A dying boss caught mid-hop is first brought down to startY, then sinks while
                // shrinking, as type 10 does.
                if (this.dying) {
                    MainGameCanvas.shakeFlag = true;
                    this.velY = 0;
                    if (this.posY < this.startY) {
                        this.posY = this.startY;
                    }
                    if (this.height > 1) {
                        --this.height;
                        ++this.posY;
                        MainGameCanvas.effects.add(new Effect(this.posX + (((MainGameCanvas.rng.nextInt() << 1) >>> 1) % 64), this.posY + (((MainGameCanvas.rng.nextInt() << 1) >>> 1) % this.height), (byte) 0));
                        break;
                    } else {
                        this.finished = true;
                        return false;
                    }
                } else {
                    this.animOffset = 0;
                }
                if (this.timer > 0) {
                    --this.timer;
                } else {
                    ++this.state;
                    this.timer = 100;
                }

                switch (this.state) {
                    case 0: // grow
                        // Grows one pixel taller on every other update and moves its top up by the
                        // same amount, so the bottom stays fixed, until height 80. startY follows
                        // the top and becomes the landing level for the hopping state.
                        if (this.height < 80) {
                            MainGameCanvas.shakeFlag = true;
                            if (this.frameTimer % 2 == 0) {
                                ++this.height;
                                --this.posY;
                                this.startY = this.posY;
                            }
                            this.velX = 0;
                            MainGameCanvas.effects.add(new Effect(this.posX + (((MainGameCanvas.rng.nextInt() << 1) >>> 1) % 64), this.posY + this.height, (byte) 3));
                            this.timer = 100;
                            break;
                        } else {
                            this.timer = 0;
                            this.velX = 0;
                        }
                        break;
                    case 1:
                        this.velX = 0;
                        // Reloading shotsLeft to 5 here gives state 3 five hops.
                        this.shotsLeft = 5;
                        break;
                    case 2:
                        this.velX = 0;
                        this.shotsLeft = 5;
                        break;
                    case 3: // jump and drop enemies from above
                        // Above startY the boss is airborne and moves by velY here, as well as in
                        // the general step at the end. Each landing launches it again at -6, uses
                        // up one hop, and drops a type 4 enemy at a random on-screen column two
                        // rows below the camera top. After the fifth hop, timer 0 ends the state.
                        if (this.posY < this.startY) {
                            this.posY += this.velY;
                        } else {
                            this.velY = -6;
                            --this.shotsLeft;
                            MainGameCanvas.enemies.add(new Enemy(MainGameCanvas.camTileX + (((MainGameCanvas.rng.nextInt() << 1) >>> 1) % (MainGameCanvas.screenWidth >> 4)), MainGameCanvas.camTileY + 2, (byte) 4, 4));
                            if (this.shotsLeft == 0) {
                                this.velY = 0;
                                this.timer = 0;
                            }
                        }
                        // Gravity adds 1 per update up to 4.
                        if (this.velY < 4) ++this.velY;
                        break;
                    case 4:
                        // State 4 ends the cycle at once and returns to state 1.
                        this.velY = 0;
                        this.state = 1;
                        this.timer = 100;
                        break;
                }

                break;
            case 12:
                if (this.dying) {
                    MainGameCanvas.shakeFlag = true;
                    this.velY = 0;
                    // The level it sinks to while dying is fixed at pixel 272.
                    this.startY = 272;
                    if (this.posY < this.startY) {
                        this.posY = this.startY;
                    }
                    if (this.height > 1) {
                        --this.height;
                        ++this.posY;
                        MainGameCanvas.effects.add(new Effect(this.posX + (((MainGameCanvas.rng.nextInt() << 1) >>> 1) % 64), this.posY + (((MainGameCanvas.rng.nextInt() << 1) >>> 1) % this.height), (byte) 0));
                        break;
                    } else {
                        this.finished = true;
                        return false;
                    }
                }
                if (this.timer > 0) {
                    --this.timer;
                } else {
                    ++this.state;
                    this.timer = 100;
                }

                switch (this.state) {
                    case 0: // enter the room
                        // Same entry walk as type 10, but 2 pixels on every other update.
                        if (this.posX > this.startX) {
                            MainGameCanvas.shakeFlag = true;
                            if (this.frameTimer % 2 == 0)
                                this.velX = -2;
                            else
                                this.velX = 0;
                            MainGameCanvas.effects.add(new Effect(this.posX + (((MainGameCanvas.rng.nextInt() << 1) >>> 1) % 64), this.posY + 80, (byte) 3));
                            this.timer = 100;
                            break;
                        } else {
                            this.timer = 0;
                            this.velX = 0;
                        }
                        break;
                    case 1: // stand still
                        this.velX = 0;
                        break;
                    case 5:
                        // States 5 to 7 steer across toward three waypoints, the first depending
                        // on screen width. States 2 to 4 have no case here, and state 8 wraps to
                        // 1.
                        this.startX = 1800 - MainGameCanvas.screenWidth;
                        this.startY = 240;
                        if (posX > startX) {
                            if (this.velX > -4) this.velX--;
                        }
                        if (posX < startX) {
                            if (this.velX < 4) this.velX++;
                        }
                        break;
                    case 6:
                        this.startX = 1712;
                        this.startY = 240;
                        if (posX > startX) {
                            if (this.velX > -4) this.velX--;
                        }
                        if (posX < startX) {
                            if (this.velX < 4) this.velX++;
                        }
                        break;
                    case 7:
                        this.startX = 1712;
                        this.startY = 256;
                        if (posX > startX) {
                            if (this.velX > -4) this.velX--;
                        }
                        if (posX < startX) {
                            if (this.velX < 4) this.velX++;
                        }
                        break;
                    case 8:
                        this.state = 1;
                        this.timer = 100;
                        break;
                }

                // While alive, vertical steering toward startY runs in every state. Smoke rises
                // from two points on the MainGameCanvas frame timer, every 15th and every 20th
                // frame.
                if (!this.dying) {
                    if (this.posY > this.startY) {
                        if (this.velY > -4) this.velY--;
                    }
                    if (this.posY < this.startY) {
                        if (this.velY < 4) this.velY++;
                    }

                    if (MainGameCanvas.timer % 15 == 0)
                        MainGameCanvas.effects.add(new Effect(this.posX + 3, this.posY + 80, (byte) 0));
                    if (MainGameCanvas.timer % 20 == 0)
                        MainGameCanvas.effects.add(new Effect(this.posX + 40, this.posY + 80, (byte) 0));
                }

                break;
        }

        // shooting
        if (this.fireCooldown > 0) --this.fireCooldown;
        else {
            // Runs whenever the cooldown is zero. For types that attack ignores the cooldown stays
            // zero, so the call repeats every update without effect.
            this.attack(this.velX, 1);
        }

        // remember facing, used to pick the shot direction
        if (this.velX <= 0) {
            this.facingOffsetY = 0;
        } else if (this.type != 4) {
            // Type 4 keeps its previous value while moving right.
            this.facingOffsetY = this.height;
        }

        // position change
        this.posX += this.velX;
        this.posY += this.velY;

        this.updated = true;

        return true;
    }
}
