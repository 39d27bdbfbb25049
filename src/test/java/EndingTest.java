/*
 * Checks how play ends and what follows: damage, losing a life and restarting at the start tile,
 * game over without CONTINUE, clearing the stage at its exit, high-score entry and the table
 * surviving a restart, leaving play for the title, and armour and shield. Tests build on the empty
 * stage from Host.stage() and place enemy shots straight onto the player to hurt him.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class EndingTest
{
	Player player;
	
	@Before
	public void start() throws Exception
	{
		Host.start();
		player = Host.stage();
	}
	
	static void enemyShotAtThePlayer(int damage)
	{
		// Velocity 0 and a spot 8 pixels inside the player's box make the shot hit within the one
		// frame run.
		MainGameCanvas.missiles.add(new Missile(Missile.BY_ENEMY, Missile.SHOT, Player.posX + 8, Player.posY + 8, 0, 0, 0, 0, damage));
		Host.frames(1);
	}
	
	@Test
	public void shotsAndContactHurtAndALostLifeStartsAgainAtTheStart()
	{
		Host.hold(Canvas.RIGHT, 20);
		// Armour level 0 gives armor 16, so damage 2 takes (2 * 16 + 15) >> 4 = 2 health, 100 to
		// 98.
		enemyShotAtThePlayer(2);
		assertEquals(98, player.health);
		MainGameCanvas.enemies.add(new Enemy(Player.posX >> 4, 8, (byte) 0, 1));
		Host.frames(1);
		assertTrue(player.health < 98);
		MainGameCanvas.enemies.clear();
		// With health 1, damage 2 drops it to 0, costs a life (3 to 2) and starts the 30-frame
		// deathTimer; when it runs out, placeAt returns him to column 4 (x 64) with health 100,
		// still in state 3.
		player.health = 1;
		enemyShotAtThePlayer(2);
		assertEquals(0, player.health);
		assertEquals(2, player.lives);
		assertTrue(player.deathTimer > 0);
		Host.frames(30);
		assertEquals(0, player.deathTimer);
		assertEquals(100, player.health);
		assertEquals(4 << 4, Player.posX);
		assertEquals(3, MainGameCanvas.state);
	}
	
	@Test
	public void withNoLivesLeftTheGameEndsWithNoContinue()
	{
		// Damage 5 at armor 16 removes 5 from 1 health and takes the last life; die() clears
		// continueAvailable, and 40 frames later the end screen (state 8) is up.
		player.lives = 1;
		player.health = 1;
		enemyShotAtThePlayer(5);
		assertEquals(0, player.lives);
		assertFalse(MainGameCanvas.continueAvailable);
		Host.frames(40);
		assertEquals(8, MainGameCanvas.state);
		Host.press(Canvas.DOWN);
		assertEquals(1, MainGameCanvas.state);
		assertEquals(1, MainGameCanvas.menuSel);
	}
	
	@Test
	public void theExitClearsTheStageAndThePlayerWalksOff()
	{
		// The exit is column 125 (x 2000); from x 1920 the player's centre reaches it once posX is
		// at least 1988, then he walks on by himself past x 2048, the end of the 128 columns.
		Player.exitX = 125 << 4;
		Player.exitY = 8 << 4;
		MainGameCanvas.player.placeAt(120, 8);
		Host.hold(Canvas.RIGHT, 30);
		assertTrue(player.exitReached);
		for (int frames = 0; frames < 60 && MainGameCanvas.state == 3; frames++)
			Host.frames(1);
		assertEquals(8, MainGameCanvas.state);
		assertTrue(Player.posX > 2048);
		assertFalse(MainGameCanvas.continueAvailable);
	}
	
	//the end screen with the given score and a known table
	static void endScreen(Player player, int score)
	{
		// Ten entries from 500 down to 50 with one-letter names, so the rank of a new score is
		// known.
		MainGameCanvas.highScores = new int[] { 500, 400, 300, 200, 100, 90, 80, 70, 60, 50 };
		MainGameCanvas.highNames = new String[] { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j" };
		player.score = score;
		MainGameCanvas.state = 8;
		Host.frames(1);
	}
	
	@Test
	public void aHighScoreAsksTheNameAndTheTableKeepsItAfterARestart() throws Exception
	{
		MainGameCanvas.playerName = "last";
		// 350 ranks third, between 400 and 300: the entries below shift down one, so d moves to
		// index 4 and 50 drops off.
		endScreen(player, 350);
		Host.press(Canvas.UP);
		assertEquals(4, MainGameCanvas.state);
		assertEquals("last", NameEntryForm.nameField.getString());
		// The name form holds state 4 until OK arrives through commandAction.
		Host.frames(3);
		assertEquals(4, MainGameCanvas.state);
		NameEntryForm.nameField.setString("newbie");
		Host.game.commandAction(NameEntryForm.okCommand, null);
		Host.frames(1);
		assertEquals(1, MainGameCanvas.state);
		assertEquals("[500, 400, 350, 300, 200, 100, 90, 80, 70, 60]", Arrays.toString(MainGameCanvas.highScores));
		assertEquals("newbie", MainGameCanvas.highNames[2]);
		assertEquals("d", MainGameCanvas.highNames[4]);
		// boot() restarts the MIDlet; the table and the last name come back from storage, and the
		// next form offers that name.
		Host.boot();
		assertEquals(350, MainGameCanvas.highScores[2]);
		assertEquals("newbie", MainGameCanvas.highNames[2]);
		assertEquals("newbie", MainGameCanvas.playerName);
		endScreen(MainGameCanvas.player, 450);
		Host.press(Canvas.UP);
		assertEquals("newbie", NameEntryForm.nameField.getString());
		Host.frames(3);
		assertEquals(4, MainGameCanvas.state);
	}
	
	@Test
	public void aScoreTooLowGoesStraightToTheTitleAndATieRanksAbove()
	{
		// 49 is below the lowest entry, 50, so no name is asked; a later tie with 400 takes slot
		// 1, above the existing 400.
		endScreen(player, 49);
		Host.press(Canvas.UP);
		assertEquals(1, MainGameCanvas.state);
		assertEquals(500, MainGameCanvas.highScores[0]);
		assertEquals(50, MainGameCanvas.highScores[9]);
		endScreen(player, 400);
		Host.press(Canvas.UP);
		assertEquals(1, MainGameCanvas.highSlot);
		assertEquals("[500, 400, 400, 300, 200, 100, 90, 80, 70, 60]", Arrays.toString(MainGameCanvas.highScores));
	}
	
	@Test
	public void starSoftKeyAndPauseGoToTheTitleWhereContinueResumes()
	{
		for (int way = 0; way < 3; way++)
		{
			Host.hold(Canvas.RIGHT, 5);
			int x = Player.posX;
			if (way == 0)
			{
				Host.game.keyPressed(42);
				Host.game.keyReleased(42);
			}
			else if (way == 1)
				Host.game.keyPressed(MainGameCanvas.softKeyLeft);
			else
				MainGameCanvas.midlet.pauseApp();
			Host.frames(1);
			assertEquals(1, MainGameCanvas.state);
			assertEquals(0, MainGameCanvas.menuSel);
			Host.press(Canvas.FIRE);
			assertEquals(3, MainGameCanvas.state);
			assertEquals(x, Player.posX);
		}
	}
	
	@Test
	public void armourLowersDamageAndTheShieldStopsShots()
	{
		// Armour level 8 gives armor 8, so damage 10 costs (10 * 8 + 15) >> 4 = 5, leaving 95.
		Player.armorLevel = 8;
		Player.upgrade(0);
		enemyShotAtThePlayer(10);
		assertEquals(95, player.health);
		// While the shield lasts, checkShots tests each enemy shot against the box from posX - 4,
		// posY - 4, 28 by 32; this one, 40 pixels right and flying left, is stopped within 6
		// frames without harm.
		Player.shield = 50;
		MainGameCanvas.missiles.add(new Missile(Missile.BY_ENEMY, Missile.SHOT, Player.posX + 40, Player.posY + 8, -1, 0, 0, 0, 10));
		Host.frames(6);
		assertEquals(95, player.health);
		assertEquals(0, MainGameCanvas.missiles.count);
	}
	
}
