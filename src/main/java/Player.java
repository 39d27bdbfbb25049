import javax.microedition.lcdui.Graphics;

//The hero: 24x24 pixels, moved by the canvas through moveX, velY and ducking
public final class Player
{
	static final byte[] SHOTS = { Missile.SHOT, Missile.LARGE_SHOT, Missile.MISSILE, Missile.BOUNCE, Missile.BOUNCE };
	
	public static int posX, posY;							//position (top-left, pixels)
	public static int exitX, exitY;							//the stage exit
	public static int facing = 1, facingSpeed = 3;			//shot direction, walk toward the exit
	public static int hitOffsetY;							//7 while ducking
	public static boolean swimming, onRope, ducking;		//swimming: in water
	public static int ropeX, ropeTop, ropeBottom, ropeX2, ropeTop2, ropeBottom2, ropeTimer;
	public static int coins, armorLevel, speedLevel, fireLevel, level, shield;
	static int armor, runSpeed, shotKind, shotDamage;		//set by upgrade()
	
	public int height = 24;
	public int moveX, velY, jumpCooldown, hitTimer, spriteOffX, spriteOffY;
	public boolean canJump, exitReached;					//the stage exit reached
	public int deathTimer, sparkTimer, health, fuel, score;
	public byte lives;
	public int[] scoreDigits = new int[6], keys = new int[2];	//key digits
	int homeX, homeY;										//start tile
	
	//starts a new game
	public final void reset()
	{
		lives = 3;
		health = 100;
		fuel = 1024;
		score = 0;
		scoreDigits = new int[6];
		keys = new int[2];
		coins = armorLevel = speedLevel = fireLevel = level = shield = sparkTimer = deathTimer = 0;
		for (int type = 0; type < 3; type++)
			upgrade(type);
		exitReached = onRope = false;
		facing = 1;
	}
	
	//puts the player on the given tile (the start)
	public final void placeAt(int col, int row)
	{
		homeX = col;
		homeY = row;
		posX = col << 4;
		// Row 8 gives posY 120. Gravity then drops him one pixel, and the floor snap puts him back
		// at 120, standing on row 9.
		posY = (row << 4) - 8;
		velY = 0;
		swimming = ducking = false;
	}
	
	//moves the player one frame; camTileX and viewTilesW are the columns on screen, which hold him in
	public final void update(int camTileX, int viewTilesW)
	{
		if (deathTimer > 0)
		{
			//starts again when the explosion is over and lives remain
			if (--deathTimer == 0 && lives > 0)
			{
				placeAt(homeX, homeY);
				health = 100;
				fuel = 1024;
			}
			return;
		}
		// After the exit he walks on by himself at facingSpeed, and the screen clamps below no
		// longer hold him.
		if (exitReached)
			moveX = facingSpeed;
		else if ((posX + 12) >> 4 == exitX >> 4 && (posY + 12) >> 4 == exitY >> 4)
			exitReached = true;
		if (jumpCooldown > 0)
			jumpCooldown--;
		if (hitTimer < 0)
			hitTimer++;
		if (shield > 0)
			shield--;
		sparkTimer = shield;
		hitOffsetY = ducking ? 7 : 0;
		if (moveX != 0)
			facing = moveX > 0 ? 1 : -1;
		spriteOffX = facing > 0 ? 0 : 24;
		// While walking on the ground the sprite row bobs between 13 and 21: (timer & 4) << 1 is 0
		// or 8.
		spriteOffY = moveX != 0 && canJump ? 13 + ((MainGameCanvas.timer & 4) << 1) : 13;
		
		// runSpeed is in eighths. At speedLevel 0 it is 8, so moveX 3 moves 3 pixels a frame.
		posX += moveX * runSpeed / 8;
		// The probes sit 2 pixels inside each side. Example: a wall tile at 128 and posX + 21 =
		// 130 snaps posX to 106, so the probe lands at 127.
		if (moveX > 0 && wall(posX + 21))
			posX = ((posX + 21) & ~15) - 22;
		else if (moveX < 0 && wall(posX + 2))
			posX = ((posX + 2) & ~15) + 14;
		// Until the exit, he is kept inside the columns on screen.
		if (!exitReached && posX < camTileX << 4)
			posX = camTileX << 4;
		if (!exitReached && posX > ((camTileX + viewTilesW) << 4) - 24)
			posX = ((camTileX + viewTilesW) << 4) - 24;
		
		// Last frame's water state, used to detect entering the water and surfacing.
		boolean wet = swimming;
		// Gravity alone never takes velY past 8, half a tile, so a fall cannot step over a
		// 16-pixel floor.
		if (!swimming && velY < 8)
			velY++;
		posY += velY;
		canJump = false;
		if (velY > 0 && floor(posY + 23))
		{
			// Only a real fall (velY > 1) blocks jumping for 4 frames. Stepping off an edge does
			// not.
			if (velY > 1)
				jumpCooldown = 4;
			// Feet go on the tile top. Example: posY + 23 = 145 gives posY 120.
			posY = ((posY + 23) & ~15) - 24;
			velY = 0;
			canJump = jumpCooldown == 0;
		}
		else if (velY < 0 && floor(posY))
		{
			posY = (posY & ~15) + 16;
			velY = 0;
			hitTimer = -4;			//bumped the head: a bonus rock above takes it
		}
		
		int tile = tileAt(posX + 12, posY + 12);
		// Tiles 5 to 8 are water.
		swimming = tile > 4 && tile < 9;
		if (swimming && !wet)
			jumpCooldown = 4;
		if (wet && !swimming && velY < 0)
			canJump = true;			//at the surface: may leap out
		// Air drops by 1 each frame under water. Once it is empty, every frame costs 1 damage.
		if (swimming && --fuel < 0)
		{
			fuel = 0;
			takeDamage(1);			//out of air
		}
	}
	
	private final int tileAt(int x, int y)
	{
		x >>= 4;
		y >>= 4;
		// The map is 128 columns, with a row stride of 1 << 7. Off the sides or above the top is
		// empty (0). Below row 24 reads 17, which is solid.
		if (x < 0 || x > 127 || y < 0)
			return 0;
		return y > 24 ? 17 : MainGameCanvas.mapTiles[x + (y << 7)];
	}
	
	private final boolean solid(int x, int y)
	{
		// Example: 17 to 41 are solid, while 42 to 58 (50 % 42 = 8) are not.
		return tileAt(x, y) % 42 > 16;
	}
	
	private final boolean wall(int x)
	{
		// Top, middle and bottom probes, so no 16-pixel tile can slip between them along his 24
		// pixels.
		return solid(x, posY) || solid(x, posY + 12) || solid(x, posY + 23);
	}
	
	private final boolean floor(int y)
	{
		return solid(posX + 2, y) || solid(posX + 12, y) || solid(posX + 21, y);
	}
	
	//fires in the facing direction; while ducking, a coin buys the special
	public static final void shoot()
	{
		// The special costs one coin and takes the place of the normal shot.
		if (ducking && coins > 0)
		{
			coins--;
			onRope = true;
			ropeTimer = 12;
			ropeX = ropeX2 = posX + 12;
			return;
		}
		// Leaves at mid-height, 7 pixels lower while ducking.
		MainGameCanvas.missiles.add(new Missile(Missile.BY_PLAYER, (byte) shotKind, posX, posY + 8 + hitOffsetY, facing, 0, 0, 0, shotDamage));
	}
	
	//moves the special's two beams out from the player
	public static final void updateRope()
	{
		// Each beam moves 8 pixels a frame outward for the 12 frames of ropeTimer.
		ropeX -= 8;
		ropeX2 += 8;
		ropeTop = ropeTop2 = posY - 24;
		ropeBottom = ropeBottom2 = posY + 48;
		if (--ropeTimer <= 0)
			onRope = false;
	}
	
	public static final void drawRope(Graphics g, int camX, int camY)
	{
		g.setClip(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.playHeight);
		g.setColor(255, 255, 160);
		g.fillRect(ropeX - 2 - camX, ropeTop - camY, 4, ropeBottom - ropeTop);
		g.fillRect(ropeX2 - 2 - camX, ropeTop2 - camY, 4, ropeBottom2 - ropeTop2);
	}
	
	//the shield stops the enemy shots that reach the player
	public static final void checkShots(ObjectList shots)
	{
		if (shield > 0)
			for (int index = shots.count; --index >= 0;)
				((Missile) shots.get(index)).collides(posX - 4, posY - 4, 28, 32, Missile.BY_ENEMY);
	}
	
	//adds the number d5 d4 d3 d2 d1 d0 to the score
	public final void award(int d5, int d4, int d3, int d2, int d1, int d0)
	{
		// The score is clamped so it always fits the six digits.
		score += ((((d5 * 10 + d4) * 10 + d3) * 10 + d2) * 10 + d1) * 10 + d0;
		if (score > 999999)
			score = 999999;
		// The digits are rebuilt from the right. Example: 120 gives 0 0 0 1 2 0.
		for (int slot = 5, value = score; slot >= 0; slot--, value /= 10)
			scoreDigits[slot] = value % 10;
	}
	
	//counts one more key
	public final void refresh()
	{
		// Two digits, counting up to 99 and then staying there.
		if (keys[1] < 9)
			keys[1]++;
		else if (keys[0] < 9)
		{
			keys[0]++;
			keys[1] = 0;
		}
	}
	
	//applies the new level of armour (0), speed (1) or fire power (2)
	public static final void upgrade(int type)
	{
		switch (type)
		{
			// Example: armorLevel 8 gives 8, so a 10-point hit costs (80 + 15) >> 4 = 5.
			case 0:	armor = 16 - armorLevel;			//16ths of a hit taken
					break;
			case 1:	runSpeed = 8 + speedLevel;			//8ths of moveX walked
					break;
			// Two fire levels share each entry. Levels 8 and 9 both give index 4.
			case 2:	shotKind = SHOTS[fireLevel >> 1];
					shotDamage = 2 + fireLevel;
					break;
		}
	}
	
	public final void takeDamage(int damage)
	{
		// No damage while shielded, exploding, or walking off after the exit.
		if (shield > 0 || deathTimer > 0 || exitReached)
			return;
		// Rounds up, so with armor 16 a 1-point hit costs (16 + 15) >> 4 = 1.
		health -= (damage * armor + 15) >> 4;
		if (health <= 0)
		{
			health = 0;
			lives--;
			// A 30-frame explosion, after which update() restarts him.
			deathTimer = 30;
			MainGameCanvas.drawLives();
			if (lives == 0)
				die();
		}
	}
	
	//ends the run: no CONTINUE after it
	public final void die()
	{
		MainGameCanvas.continueAvailable = false;
		MainGameCanvas.playGameOverMusic();
	}
	
}
