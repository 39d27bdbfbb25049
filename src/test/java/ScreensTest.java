/*
 * Checks the screens outside play: splash timing, title menu moves, the idle high-score display,
 * the instruction pages, sound and volume, and exit saving the table for the next start. Each test
 * begins at the title with nothing to continue, and timed screens are advanced by moving
 * stateStart back rather than by waiting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;

import org.junit.Before;
import org.junit.Test;

public class ScreensTest
{
	@Before
	public void start() throws Exception
	{
		Host.start();
		Host.title();
	}
	
	@Test
	public void splashGoesToTheTitleAfterTwoSeconds()
	{
		MainGameCanvas.state = 0;
		MainGameCanvas.stateStart = System.currentTimeMillis();
		Host.frames(2);
		assertEquals(0, MainGameCanvas.state);
		// Moving stateStart back 2001 ms lets the splash's two seconds pass on the next frame.
		MainGameCanvas.stateStart -= 2001;
		Host.frames(1);
		assertEquals(1, MainGameCanvas.state);
	}
	
	@Test
	public void upAndDownMoveThroughTheMenu()
	{
		assertEquals(1, MainGameCanvas.menuSel);
		for (int line = 2; line <= 5; line++)
		{
			Host.press(Canvas.DOWN);
			assertEquals(Math.min(line, 4), MainGameCanvas.menuSel);
		}
		for (int line = 3; line >= 0; line--)
		{
			Host.press(Canvas.UP);
			assertEquals(Math.max(line, 1), MainGameCanvas.menuSel);
		}
	}
	
	@Test
	public void idleTitleShowsTheHighScoreTable() throws Exception
	{
		Host.frames(1);
		assertEquals(0x000010, Host.pixel(2, 200));
		// After 150 idle frames the pixel at (2, 200) has a different colour, showing the title
		// has moved on to the high-score table.
		Host.frames(150);
		assertEquals(0x640c19, Host.pixel(2, 200));
	}
	
	@Test
	public void instructionsShowThreePagesThenTheTitle()
	{
		Host.pick(2);
		assertEquals(5, MainGameCanvas.state);
		for (int phase = 0; phase < 3; phase++)
		{
			assertEquals(phase, MainGameCanvas.menuPhase);
			// At most 9 presses a page, stopping once menuPhase or the state changes.
			for (int presses = 0; MainGameCanvas.state == 5 && MainGameCanvas.menuPhase == phase && presses < 9; presses++)
				Host.press(Canvas.FIRE);
		}
		assertEquals(1, MainGameCanvas.state);
	}
	
	@Test(timeout = 20000)
	public void soundTogglesAndLeftRightSetTheVolume()
	{
		MainGameCanvas.soundOn = true;
		MainGameCanvas.musicVolume = 50;
		Host.pick(3);
		assertFalse(MainGameCanvas.soundOn);
		assertEquals(0, MainGameCanvas.musicVolume);
		Host.press(Canvas.FIRE);
		assertTrue(MainGameCanvas.soundOn);
		assertEquals(50, MainGameCanvas.musicVolume);
		Host.hold(Canvas.LEFT, 2);
		assertEquals(0, MainGameCanvas.musicVolume);
		Host.hold(Canvas.RIGHT, 2);
		assertEquals(50, MainGameCanvas.musicVolume);
	}
	
	@Test
	public void exitSavesTheTableThatTheNextStartShows() throws Exception
	{
		// Deleting every RumbleX.rs record store under the host's .microemulator folders makes the
		// next boot start from the default table.
		File[] suites = new File(System.getProperty("user.home"), ".microemulator").listFiles();
		for (int index = 0; suites != null && index < suites.length; index++)
			new File(suites[index], "RumbleX.rs").delete();
		Host.boot();
		assertEquals("alpha", MainGameCanvas.highNames[0]);
		assertEquals(100, MainGameCanvas.highScores[0]);
		MainGameCanvas.highNames[0] = "zed";
		MainGameCanvas.highScores[0] = 4242;
		Host.pick(4);
		assertEquals(99, MainGameCanvas.state);
		// The first FIRE on the exit screen (state 99) leaves the MIDlet running; after stateStart
		// is moved back 5501 ms, the second one ends it.
		Host.press(Canvas.FIRE);
		assertSame(MainGameCanvas.midlet, MIDletBridge.getCurrentMIDlet());
		MainGameCanvas.stateStart -= 5501;
		Host.press(Canvas.FIRE);
		assertNotSame(MainGameCanvas.midlet, MIDletBridge.getCurrentMIDlet());
		Host.boot();
		assertEquals(1, MainGameCanvas.state);
		assertEquals("zed", MainGameCanvas.highNames[0]);
		assertEquals(4242, MainGameCanvas.highScores[0]);
	}
	
}
