/*
 * MIDlet entry point: the constructor builds the canvas and registers itself with it, startApp
 * shows and initializes it, and the pause and destroy callbacks forward to the canvas.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Startup extends MIDlet {
	
	public Display display;
	public MainGameCanvas game;
	
	public Startup() {
		try {
			game = new MainGameCanvas();
			MainGameCanvas.midlet = this;
		} catch (IOException exp) {}
	}
	public final void startApp() {
		display = Display.getDisplay(this);
		display.setCurrent(game);
		game.initialize();
	}
	public final void destroyApp(boolean unconditional) {
		game.stopGame();
	}
	protected final void pauseApp() {
		game.pause();
	}
	
	/**
	 * Stops the game before telling the platform the MIDlet is finished.
	 */
	public final void exitApp() {
		destroyApp(true);
		notifyDestroyed();
	}
	
}
