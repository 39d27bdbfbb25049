import java.util.Random;

/**
 * Bonus, key, life or rock on the tile map; a bumped rock releases bonuses.
 */
public final class Creature
{
	public int posX, posY;								//position
	public int homeY;									//position (y coordinate) where created
	public byte tileWhenGone;							//tile to leave on map after is gone
	public int velocityX, velocityY, bounceY;			//velocity when falling / floating, bounce velocity
	public int frameX;									//icon's place in /bs
	public int frameY;
	public byte kind; 									//0:armor 1:fire power 2:speed 3:coin 4:fuel 5:shield 6:plane 7:key 8:rock 9:life
	public int lifeLeft;								//remaining lifetime / hits left before the rock is used up
	public byte delay;									//hits ignored before the rock starts releasing bonuses
	public boolean attached;							//true when stuck to floor/ceiling, or dormant until the player comes near
	
	//Creates a creature of given type at given position, using given random number generator
	public Creature(int x, int y, int type, Random rand, int tile)
	{
		kind = (byte)type;
		posX = x;
		posY = y;
		delay = 1;
		frameY = 0;
		attached = false;
		switch (kind)
		{
			case 8: lifeLeft = 6;
					tileWhenGone = (byte)tile;
					homeY = posY;
					velocityY = 0;
					break;
			case 7: velocityX = velocityY = 0;
					bounceY = -6;					//first bounce velocity
					lifeLeft = 0;
					frameX = 64;
					frameY = 16;
					break;
			case 9: velocityX = velocityY = 0;
					bounceY = -4;					//first bounce velocity
					lifeLeft = 0;
					frameX = 80;
					frameY = 16;
					attached = true;
					break;
			default:lifeLeft = 100;
					// Shifting out the sign bit makes nextInt non-negative, so velocityY is -4 to
					// -9, an upward pop.
					velocityY = -(4 + ((rand.nextInt() << 1) >>> 1) % 6);
					// Speed is 6 to 9, negative for remainders 0 and 1, so left and right are
					// equally likely.
					velocityX = (6 + ((rand.nextInt() << 1) >>> 1) % 4) * ((((rand.nextInt() << 1) >>> 1) % 4 < 2)? -1 : 1 );
					bounceY = 2;
					// The spawn point scatters up to 7 px upward and -6 to +5 px sideways.
					posY -= ((rand.nextInt() << 1) >>> 1) % 8;
					posX = posX - 6 + ((rand.nextInt() << 1) >>> 1) % 12;
					// Icons sit 16 px apart starting at x 32; for example, kind 3 gives 80.
					frameX = kind * 16 + 32;
					break;
		}
		// Runs after the default branch, so shield and plane replace the computed frame.
		switch (kind)
		{
			case 5:	frameX = 32;
					frameY = 16;
					break;
			case 6: frameX = 96;
					frameY = 16;
					break;
		}
	}
	
	//called when the rock is hit: releases a random bonus, or restores the map tile when used up
	//returns false if creature has died and must be removed
	public final boolean tick(ObjectList creatures, Random rand)
	{
		// delay starts at 1, so the first bump only arms the rock. With lifeLeft 6 the next six
		// bumps release bonuses and the eighth restores the tile.
		if (delay > 0)
			delay--;
		else
		{
			delay = 0;
			// Kicks the rock upward; update pulls it back down to homeY.
			velocityY = -4;
			if (lifeLeft <= 0)
			{
				//dead
				MainGameCanvas.mapTiles[(posX >> 4) + ((homeY >> 4) << 7)] = tileWhenGone;
				return false;
			}
			lifeLeft--;
			// Random kind 0 to 6, never a key, rock or life.
			creatures.add( new Creature(posX, posY, ((rand.nextInt() << 1) >>> 1) % 7, rand, 0) );
		}
		return true;
	}
	
	//returns false if creature has died and must be removed
	public final boolean update(Player player, ObjectList creatures, Random rand)
	{
		int tileX, tileY;
		
		tileX = posX >> 4;
		// Culled more than 8 tiles outside the view. A rock first writes tileWhenGone back, so the
		// cell does not keep the value the shot left.
		if (tileX < MainGameCanvas.camTileX - 8 || tileX > MainGameCanvas.camTileX + MainGameCanvas.viewTilesW + 8)
		{
			if (kind == 8)
				MainGameCanvas.mapTiles[(posX >> 4) + ((homeY >> 4) << 7)] = tileWhenGone;
			return false;
		}
		tileY = posY >> 4;
		if (kind == 8)
		{
			if (velocityY < 4)
				velocityY++;
			posY += velocityY;
			// A rock never sinks below the row it came from.
			if (posY > homeY)
			{
				posY = homeY;
				velocityY = 0;
			}
			//bump player?!
			if (Player.posX <= posX+16 && Player.posX >= posX-24)
				if (Player.posY <= posY+16 && Player.posY >= posY-24)
					if (player.hitTimer < 0)
					{
						// Bumps count only while hitTimer is negative; setting it to 0 blocks
						// further bumps until it is negative again.
						player.hitTimer = 0;
						if( !tick(creatures, rand) )
							return false;
					}
		}
		else if (kind == 9 || kind == 7)
		{
			//life, key
			//collides with player?!
			if (Player.posX <= posX+16 && Player.posX >= posX-24)
				if (Player.posY <= posY+16 && Player.posY >= posY-24)
				{
					//use/gain powerup
					if (kind == 9)
					{
						//life !!
						player.lives++;
						MainGameCanvas.drawLives();
					}
					else if (kind == 7)
					{
						//key !!
						player.award(0,0,0,0,1,0);
						player.refresh();
						MainGameCanvas.drawKeys();
					}
					return false;
				}
			//released when the player comes near
			if (attached)
			{
				// Stays dormant until the player is within 48 px on both axes.
				if (Player.posX <= posX+48 && Player.posX >= posX-48)
					if (Player.posY <= posY+48 && Player.posY >= posY-48)
						attached = false;
			}
			else
			{			
				if (velocityY < 6)
					velocityY++;
				//bounce on the floor
				if (tileY > 22 || MainGameCanvas.mapTiles[tileX + ((tileY + 1) << 7)] % 41 > 16)
				{
					// Snaps to the top of the current tile. A key's bounce speed climbs -6, -5 ...
					// 0, so it comes to rest.
					velocityY = bounceY;
					posY = tileY << 4;
					//next bounce is less high
					if (bounceY < 0)
						bounceY++;
				}
				posY += velocityY;
			}
		}
		else
		{
			//bonus, plane
			//collides with player?!
			if (attached && Player.posX <= posX+16 && Player.posX >= posX-24)
				if (Player.posY <= posY+16 && Player.posY >= posY-24)
				{
					//gain powerup
					lifeLeft = 0;
					// Reached only when attached, so a bonus still flying past the player is not
					// collected.
					switch (kind)
					{
						case 3: //coin
								Player.coins++;
								if (Player.coins > 9)
									Player.coins = 9;
								MainGameCanvas.drawCoins();
								break;
						case 4: //fuel tank
								player.fuel += 125;
								if (player.fuel > 1024)
									player.fuel = 1024;
								break;
						case 5: //shield
								player.shield = 100;
								break;
						case 0: //armor
								if (Player.armorLevel < 8)
									Player.armorLevel++;
								Player.upgrade(0);
								break;
						case 2: //speed
								if (Player.speedLevel < 8)
									Player.speedLevel++;
								Player.upgrade(1);
								break;
						case 1: //fire power
								if (Player.fireLevel < 8)
									Player.fireLevel++;
								Player.upgrade(2);
								break;
						case 6: //plane bomb the bastards
								// The bomb starts at the camera origin, and the Missile
								// constructor sizes it to the whole play area.
								MainGameCanvas.missiles.add( new Missile(Missile.BY_PLAYER, Missile.BOMB, MainGameCanvas.camTileX << 4, MainGameCanvas.camTileY << 4, 0, 0, 0, 0, 8) );
								//whiteout
								MainGameCanvas.bgR = MainGameCanvas.bgG = MainGameCanvas.bgB = 255;
								break;
					}
					//collected
					return false;
				}

			if (kind == 9)
				lifeLeft = 0;
			// Falls until speed 8, then clings with velocityY -1 and creeps upward. A bonus on the
			// top row is pinned still.
			if (velocityY < 8)
			{
				if (!attached)
					velocityY++;
				if (tileY == 0)
				{
					//stuck at the top row
					attached = true;
					velocityX = 0;
					velocityY = 0;
				}
			}
			else if (tileY > 0)
			{
				//attach to floor or tube bounds...
				if (!attached)
					velocityX = 0;
				attached = true;
				velocityY = -1;
			}
			else
				velocityY = 0;

			// Stops creeping when the tile above is solid.
			if (attached && tileY > 0 && MainGameCanvas.mapTiles[tileX + ((tileY - 1) << 7)] % 41 > 16)
				velocityY = 0;
			if (velocityX < 0 && !attached)
				velocityX++;
			if (velocityX > 0 && !attached)
				velocityX--;
			// Shields never age; other bonuses expire after 100 updates.
			if (kind != 7 && kind != 5)
				lifeLeft--;
			if (lifeLeft == 0)
				return false;
			else
			{
				posX += velocityX;
				// Attached creatures move vertically only on even timer frames, which halves their
				// climb.
				if (!attached)
					posY += velocityY;
				else if ((MainGameCanvas.timer % 2) == 0)
					posY += velocityY; //moves only every second frame
			}
		}
		return true;
	}
	
}
