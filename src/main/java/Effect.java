//Short animation drawn from /fx: one row of four 16x16 frames a type
public final class Effect
{
	public int x, y, width, height, offsetX, offsetY;
	private int frame;
	
	//type 0: explosion, 1: shot hitting a wall, 2: spark beside the player, 3: smoke
	public Effect(int x, int y, byte type)
	{
		this.x = x;
		this.y = y;
		width = height = 16;
		offsetY = type << 4;
		frame = -1;
	}
	
	//steps one frame; returns false when the animation is over
	public final boolean isAlive()
	{
		offsetX = ++frame << 4;
		return frame < 4;
	}
	
}
