/*
 * Checks walking, jumping, walls, ducking, swimming and which tiles are solid, each on the empty
 * stage with a floor on row 9 that Host.stage() sets up, the player starting at column 4, row 8.
 * Expected positions follow from Player.update's pixel arithmetic, so they move if its offsets or
 * speeds change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class MovementTest
{
	Player player;
	
	@Before
	public void start() throws Exception
	{
		Host.start();
		player = Host.stage();
	}
	
	@Test
	public void newGameLoadsTheStageAtItsStart()
	{
		// A new game is started again so the real stage loads: start at column 2, posY (8 << 4) -
		// 8 = 120, exit at column 127.
		Host.title();
		Host.pick(1);
		Host.frames(1);
		assertEquals(3, MainGameCanvas.state);
		assertEquals(3, player.lives);
		assertEquals(100, player.health);
		assertEquals(2 << 4, Player.posX);
		assertEquals((8 << 4) - 8, Player.posY);
		assertEquals(127 << 4, Player.exitX);
	}
	
	@Test
	public void leftAndRightWalkAndTheViewFollows()
	{
		// Over 40 frames x goes from 64 to 184, 3 pixels a frame at runSpeed 8; 10 frames left
		// take it back 30 to 154, and spriteOffX turns from 0 to 24.
		Host.hold(Canvas.RIGHT, 40);
		assertEquals(64 + 120, Player.posX);
		assertTrue(MainGameCanvas.camX > 0);
		assertEquals(0, player.spriteOffX);
		Host.hold(Canvas.LEFT, 10);
		assertEquals(64 + 90, Player.posX);
		assertEquals(24, player.spriteOffX);
	}
	
	@Test
	public void upJumpsOntoAPlatform()
	{
		for (int col = 6; col < 10; col++)
			Host.tile(col, 6, 19);
		MainGameCanvas.player.placeAt(4, 8);
		Host.game.keyPressed(Host.code(Canvas.RIGHT));
		Host.hold(Canvas.UP, 2);
		Host.frames(17);
		Host.game.keyReleased(Host.code(Canvas.RIGHT));
		Host.frames(20);
		assertEquals((6 << 4) - 24, Player.posY);
		assertTrue(player.canJump);
	}
	
	@Test
	public void wallsStopThePlayer()
	{
		// Moving right stops at ((posX + 21) & ~15) - 22 = 128 - 22 = 106; moving left against
		// column 1 stops at ((posX + 2) & ~15) + 14 = 30.
		Host.tile(8, 7, 20);
		Host.tile(8, 8, 20);
		Host.hold(Canvas.RIGHT, 40);
		assertEquals((8 << 4) - 22, Player.posX);
		Host.tile(1, 8, 20);
		Host.hold(Canvas.LEFT, 60);
		assertEquals((2 << 4) - 2, Player.posX);
	}
	
	@Test
	public void downDucks()
	{
		Host.game.keyPressed(Host.code(Canvas.DOWN));
		Host.frames(2);
		assertTrue(Player.ducking);
		assertEquals(7, Player.hitOffsetY);
		Host.game.keyReleased(Host.code(Canvas.DOWN));
		Host.frames(1);
		assertFalse(Player.ducking);
		assertEquals(0, Player.hitOffsetY);
	}
	
	@Test
	public void inWaterUpAndDownSwimAndTheAirRunsDown()
	{
		pool();
		MainGameCanvas.player.placeAt(7, 11);
		Host.frames(5);
		assertTrue(Player.swimming);
		int y = Player.posY;
		Host.hold(Canvas.DOWN, 4);
		assertEquals(y + 12 + 2, Player.posY);
		y = Player.posY;
		Host.hold(Canvas.UP, 4);
		assertEquals(y - 12 - 2, Player.posY);
		// All 15 frames run here (5, then two holds of 4 plus a release frame each) are spent
		// swimming, each taking one fuel.
		assertEquals(1024 - 15, player.fuel);
	}
	
	//water on rows 9 to 12 of columns 6 to 9, solid below
	static void pool()
	{
		// Rows 9 to 12 get tiles 6, 7, 8 and 5, all in the water range 5 to 8; tile 17 on row 13
		// is solid (17 % 42 > 16).
		for (int col = 6; col < 10; col++)
			for (int row = 9; row < 13; row++)
				Host.tile(col, row, 5 + row % 4);
		for (int col = 0; col < 128; col++)
			Host.tile(col, 13, 17);
	}
	
	@Test
	public void onlyTilesAbove16Modulo42AreSolid()
	{
		// 50 % 42 = 8 and 11 are not solid while 41 is, so the player walks past columns 6 and 7
		// and stops at (10 << 4) - 22 = 138.
		Host.tile(6, 8, 50);
		Host.tile(7, 8, 11);
		Host.tile(10, 8, 41);
		Host.hold(Canvas.RIGHT, 40);
		assertEquals((10 << 4) - 22, Player.posX);
	}
	
	@Test
	public void bumpingTheHeadStopsTheJumpAndSetsHitTimer()
	{
		// The player's box spans x 66 to 85, columns 4 and 5, so the jump meets both tiles.
		Host.tile(4, 6, 41);
		Host.tile(5, 6, 41);
		Host.hold(Canvas.UP, 2);
		assertTrue(player.hitTimer < 0);
		assertTrue(Player.posY >= 7 << 4);
		Host.frames(10);
		assertEquals(0, player.hitTimer);
	}
	
	@Test
	public void surfacingLetsThePlayerLeapOut()
	{
		pool();
		MainGameCanvas.player.placeAt(7, 10);
		Host.frames(8);
		Host.hold(Canvas.UP, 20);
		assertTrue(Player.posY < (9 << 4) - 60);
	}
	
	@Test
	public void outOfAirHurts()
	{
		pool();
		MainGameCanvas.player.placeAt(7, 11);
		// Once fuel passes 0 it is held at 0 and each further frame costs 1 damage, which at armor
		// 16 is (16 + 15) >> 4 = 1 health.
		player.fuel = 3;
		Host.frames(10);
		assertEquals(0, player.fuel);
		assertTrue(player.health < 100);
	}
	
}
