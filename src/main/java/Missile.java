/**
 * Moves projectiles in steps on separate X and Y timers, tests them against the view window and
 * map tiles, and reports overlaps with bounding boxes. The constructor scales the speeds, picks
 * sprite and size by kind, and shifts the start point sideways. Each frame, step sets hit when the
 * missile leaves the view, strikes a solid tile, or is ROCK or BOMB. A wall turns a BOUNCE into
 * several BOUNCING pieces, which reverse until their bounces run out. collides also sets hit,
 * which the caller reads.
 */
public final class Missile
{
	public static final byte SHOT = 0;
	public static final byte MISSILE = 1;
	public static final byte LARGE_SHOT = 2;
	public static final byte BOUNCE = 3;
	public static final byte BOUNCING = 4;
	public static final byte FLAME = 5;
	public static final byte ROCK = 7;
	public static final byte BOMB = 8;
	
	public static final int BY_ENEMY = 1;
	public static final int BY_PLAYER = 0;
	
	public int owner;
	public int posX,posY;
	public int velocityX, velocityY;			//distance moved per step
	public int stepPeriodX, stepPeriodY;		//frames to wait between two steps
	public int stepDelayX, stepDelayY;			//when > 0, counts down
	public int width,height;
	public byte bounces;
	public byte kind;
	
	public int frameOffset;	//transform into pixel offset in image
	public int frame;			//transform into pixel offset in image
	
	public boolean hit;
	
	public Missile(int owner, byte kind, int posX, int posY, int speedX, int speedY, int stepX, int stepY, int bounces)
	{
		this.hit = false;
		this.kind = kind;
		this.owner = owner;
		this.bounces = (byte)bounces;
		stepPeriodX = stepX;
		stepDelayX = stepPeriodX;
		stepPeriodY = stepY;
		stepDelayY = stepPeriodY;
		// Speed argument 2 gives velocityX 16 (one tile per step) and velocityY 8; BOUNCING below
		// keeps the raw speeds.
		velocityX = speedX << 3;
		velocityY = speedY << 2;
		this.posX = posX;
		this.posY = posY;
		
		switch (kind)
		{
			case LARGE_SHOT:frameOffset = 16;
							if (velocityX > 0)
								frame = 0;
							else
								frame = 16;
							width = 16;
							height = 16;
							break;
			case SHOT:		frameOffset = 0;
							if (velocityX < 0)
								frame = 7;
							else
								frame = 0;
							width = 16;
							height = 7;
							break;
			case MISSILE:	frameOffset = 0;
							frame = 25;
							width = 16;
							height = 7;
							break;
			case BOUNCE:	frameOffset = 48;
							frame = 16;
							width = 13;
							height = 13;
							break;
			case BOUNCING:	frameOffset = 0;
							frame = 16;
							width = 9;
							height = 9;
							velocityX = speedX;
							velocityY = speedY;
							break;
			case FLAME:		frameOffset = 9;
							frame = 16;
							width = 7;
							height = 5;
							break;
			// The bomb takes the play area's size so its box spans the screen from its start
			// point.
			case BOMB:		height = MainGameCanvas.playHeight;
							width = MainGameCanvas.screenWidth;
							break;
			// ROCK reads its height from the bounces argument, then resets bounces to 8.
			case ROCK:		height = bounces;
							width = 8;
							this.bounces = 8;
							break;
		}
		// Zero or negative X speed moves the start 4 pixels left; positive moves it 11 pixels
		// right.
		if (velocityX > 0)
			this.posX += 11;
		else
			this.posX -= 4;
	}

	public final void step(int winX, int winY, int winW, int winH, ObjectList objects)
	{
		if (stepDelayX > 0)
			stepDelayX--;
		else
		{
			posX += velocityX;
			stepDelayX = stepPeriodX;
		}
		if (stepDelayY > 0)
			stepDelayY--;
		else
		{
			posY += velocityY;
			stepDelayY = stepPeriodY;
		}
		
		// Tiles are 16 pixels, taken at the box centre: posX 40 with width 16 gives (40 + 8) >> 4
		// = 3.
		int tileX = (posX + (width >> 1)) >> 4, tileY = (posY + (height >> 1)) >> 4;
		
		// The window allows 24 pixels to the left, and kinds ROCK and BOMB are marked hit after
		// their first step.
		if (posX - winX < -24 || posX - winX > winW || posY < winY || posY > winY + winH || kind >= ROCK)
		{
			//simply destroy on off-screen hit
			hit = true;
		}
		else
		{
			// Map rows are 128 tiles wide, so the index is column + row * 128.
			int index = tileX + (tileY << 7);
			if (tileX < 0 || tileY < 0 || tileX > MainGameCanvas.camTileX + MainGameCanvas.viewTilesW || tileY > 24)				
				hit = true;
			else
			{
				byte tile = MainGameCanvas.mapTiles[index];
				// Tile 50 struck by the player turns into 41 and spawns a kind 8 creature that
				// will restore the tile found one row below.
				if (tile > 16)
				{
					//solid wall: destroy shot & bounces can change direction
					if (tile == 50 && owner == BY_PLAYER)
					{
						MainGameCanvas.mapTiles[index] = 41;
						tile = 41;
						MainGameCanvas.creatures.add(new Creature(tileX << 4, tileY << 4, 8, null, MainGameCanvas.mapTiles[tileX + ((tileY + 1) << 7)]) );
					}
					//solid hit
					if (tile < 42)
					{
						// Solid tiles of 42 and above let the shot pass.
						MainGameCanvas.effects.add( new Effect(posX, posY, (byte)1) );
						hit = true;
					}
				}
				else if (tile > 10 && tile < 15)
				{
					//crystals: destroyed by the shot
					MainGameCanvas.mapTiles[index] = 0;
					MainGameCanvas.effects.add( new Effect(posX ,posY, (byte)0) );
				}
			}
			
			// The neighbour tile along the direction of travel feeds the reversal test below.
			if (kind == BOUNCE || kind == BOUNCING)
			{
				//adjacent solid block check !!
				if (velocityX > 0)
					tileX++;
				else if (velocityX < 0)
					tileX--;
				if (velocityY > 0)
					tileY++;
				else if (velocityY < 0)
					tileY--;
				
				//bounce off the wall
				if (hit)
				{
					// Clearing hit keeps bouncing kinds alive; enemy ones only flip vertically.
					hit = false;
					if (owner == BY_ENEMY)
					{
						velocityY = -velocityY;
						return;
					}
					
					if (kind == BOUNCE)
					{
						//split into bouncing parts
						if (velocityY == 0)
						{
							// Moving right at 16 with no Y speed: this missile becomes (-16, 16),
							// then pieces (16, 16) and (-16, -16) are added.
							velocityY = velocityX;
							velocityX = -velocityX;
							objects.add( new Missile(owner, BOUNCING, posX, posY, velocityY, velocityY, /*stepX*/0, /*stepY*/0, bounces) );							
						}
						else
						{
							velocityX = velocityY;
							velocityY = -velocityY;
							objects.add( new Missile(owner, BOUNCING, posX, posY, velocityY, velocityY, /*stepX*/0, /*stepY*/0, bounces) );														
						}
						kind = BOUNCING;
						objects.add( new Missile(owner, BOUNCING, posX, posY, velocityX, velocityX, /*stepX*/0, /*stepY*/0, bounces) );						
					}
					else
					{
						//another more bounce :
						bounces--;
						// Reverses vertically when within two rows of the map edge or a solid tile
						// lies two rows above or below, otherwise horizontally.
						if (bounces > 0)
						{ 
							//reverse horizontally if there is room above and below, else vertically
							if (tileY < 2 || tileY > 22 ||
								 MainGameCanvas.mapTiles[tileX + ((tileY - 2) << 7)] > 16 || 
								 MainGameCanvas.mapTiles[tileX + ((tileY + 2) << 7)] > 16 )
								velocityY = -velocityY;
							else
								velocityX = -velocityX;
						}
						else
							//no bounces left: destroy
							hit = true;
					}
				}
			}
		}
	}
	
	//returns true if missile has hit given bbox
	public final boolean collides(int bboxx, int bboxy, int bboxwidth, int bboxheight, int owner)
	{
		// Only missiles whose owner equals the given owner can hit the box.
		if (this.owner != owner)
			return false;
		
		int right = posX + width, bottom = posY + height;
		// Edges are inclusive, so boxes that only touch count as a hit.
		if (bboxx <= right && bboxx + bboxwidth >= posX)
		{
			if (bboxy <= bottom && bboxy + bboxheight >= posY)
			{
				hit = true;
				return true;
			}
		}
		return false;
	}
	
}
