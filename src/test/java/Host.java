import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.app.Headless;

//Starts the MIDlet on MicroEmulator's headless device, stops its game thread and steps the frames as run() does
final class Host
{
	static MainGameCanvas game;
	
	//starts the MIDlet in the host (again after it ended) and runs the splash through to the title
	static void boot() throws Exception
	{
		Field thread = MainGameCanvas.class.getDeclaredField("gameThread");
		thread.setAccessible(true);
		// Cleared so that the wait below sees the new MIDlet's thread.
		thread.set(null, null);
		// File-based record storage keeps saved records across boots.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "Startup" });
		while (thread.get(null) == null)
			Thread.sleep(10);
		// Stops run() and waits for it to end, so only the tests step frames from here on.
		MainGameCanvas.running = false;
		((Thread) thread.get(null)).join();
		game = MainGameCanvas.midlet.game;
		// A start time of 0 makes the splash's two seconds already past, so the two frames reach
		// the title.
		MainGameCanvas.stateStart = 0;
		frames(2);
	}
	
	static void start() throws Exception
	{
		if (game == null)
			boot();
	}
	
	static void frames(int count)
	{
		while (count-- > 0)
		{
			// Sets the frame times around each frame as run() does.
			MainGameCanvas.frameStart = System.currentTimeMillis();
			if (MainGameCanvas.state == 3)
				game.runGameFrame();
			else
				game.runState();
			MainGameCanvas.now = System.currentTimeMillis();
		}
	}
	
	static int code(int gameAction)
	{
		return game.getKeyCode(gameAction);
	}
	
	//holds a key (a game action) for the given frames
	static void hold(int gameAction, int count)
	{
		game.keyPressed(code(gameAction));
		frames(count);
		game.keyReleased(code(gameAction));
		// One more frame lets the release take effect.
		frames(1);
	}
	
	static void press(int gameAction)
	{
		hold(gameAction, 1);
	}
	
	//the title menu with nothing to continue
	static void title()
	{
		MainGameCanvas.continueAvailable = false;
		MainGameCanvas.showTitle();
	}
	
	//picks a title menu line
	static void pick(int line)
	{
		while (MainGameCanvas.menuSel < line)
			press(Canvas.DOWN);
		while (MainGameCanvas.menuSel > line)
			press(Canvas.UP);
		press(Canvas.FIRE);
	}
	
	//starts a NEW GAME from the title, then swaps the stage for an empty one with a floor on row 9
	static Player stage()
	{
		title();
		pick(1);
		frames(1);
		MainGameCanvas.clearEntities();
		// An empty map with a floor of tile 18 under the player's start row 8.
		java.util.Arrays.fill(MainGameCanvas.mapTiles, (byte) 0);
		for (int col = 0; col < 128; col++)
			tile(col, 9, 18);
		// The exit is placed far off, at the top right, so it is never reached by accident.
		Player.exitX = 127 << 4;
		Player.exitY = 0;
		MainGameCanvas.player.placeAt(4, 8);
		frames(1);
		return MainGameCanvas.player;
	}
	
	static void tile(int col, int row, int tile)
	{
		MainGameCanvas.mapTiles[col + (row << 7)] = (byte) tile;
	}
	
	//RGB of the screen's pixel
	static int pixel(int x, int y) throws Exception
	{
		Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
		buffer.setAccessible(true);
		int[] rgb = new int[1];
		((Image) buffer.get(game)).getRGB(rgb, 0, 1, x, y, 1, 1);
		// Alpha is dropped, so only RGB is compared.
		return rgb[0] & 0xffffff;
	}
	
}
