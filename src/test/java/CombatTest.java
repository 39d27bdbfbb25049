/*
 * Checks the player's weapons and what they hit, on the empty stage that Host.stage() builds
 * before each test: walls, breakable tiles, bonus rocks, the bonus kinds, enemies, the boss, the
 * coin-bought special, fire levels and score digits. Each test edits tiles or the lists on
 * MainGameCanvas directly, drives keys with Host.press or Host.hold and steps time with
 * Host.frames, so the frame counts chosen are what make the assertions land.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class CombatTest
{
	Player player;
	
	@Before
	public void start() throws Exception
	{
		Host.start();
		player = Host.stage();
	}
	
	static int tile(int col, int row)
	{
		return MainGameCanvas.mapTiles[col + (row << 7)];
	}
	
	static Missile shot(int index)
	{
		return (Missile) MainGameCanvas.missiles.get(index);
	}
	
	//runs the frames; true if an enemy shot flew meanwhile
	static boolean enemiesShootWithin(int frames)
	{
		boolean found = false;
		while (frames-- > 0)
		{
			Host.frames(1);
			// The list is scanned after each whole frame, so only enemy shots still present at
			// that moment count; one created and removed within the same frame is missed.
			for (int index = 0; index < MainGameCanvas.missiles.count; index++)
				found |= shot(index).owner == Missile.BY_ENEMY;
		}
		return found;
	}
	
	@Test
	public void fireShootsAndAWallStopsTheShot()
	{
		// Tile 20 is solid for the player (20 % 42 = 20 > 16); the last assertion shows a plain
		// wall keeps its tile after stopping the shot.
		Host.tile(10, 8, 20);
		Host.press(Canvas.FIRE);
		assertEquals(1, MainGameCanvas.missiles.count);
		assertEquals(Missile.BY_PLAYER, shot(0).owner);
		// The player stands at column 4 facing right, so the shot moves 8 pixels a frame toward
		// column 10.
		assertEquals(8, shot(0).velocityX);
		Host.frames(10);
		assertEquals(0, MainGameCanvas.missiles.count);
		assertEquals(20, tile(10, 8));
	}
	
	@Test
	public void shotsBreakTurretsAndRevealBonusRocks()
	{
		// Neither tile is solid to the player (11, and 50 % 42 = 8, are below 17), yet one shot
		// breaks tile 11 to 0 and turns tile 50 into solid tile 41 with a kind 8 creature on it.
		Host.tile(7, 8, 11);
		Host.tile(10, 8, 50);
		Host.press(Canvas.FIRE);
		Host.frames(10);
		assertEquals(0, tile(7, 8));
		assertEquals(41, tile(10, 8));
		assertEquals(1, MainGameCanvas.creatures.count);
		Creature rock = (Creature) MainGameCanvas.creatures.get(0);
		assertEquals(8, rock.kind);
		for (int shots = 0; shots < 2; shots++)
		{
			Host.press(Canvas.FIRE);
			Host.frames(10);
		}
		assertTrue(rock.lifeLeft < 6);
	}
	
	@Test
	public void bumpingABonusRockFromBelowReleasesBonuses()
	{
		// Tile 41 at row 6 is right above the player at row 8 (posY 120), so each jump hits its
		// underside and Player.update sets hitTimer to -4; the rock creature placed on that tile
		// must lose life from the bumps.
		Host.tile(4, 6, 41);
		Creature rock = new Creature(4 << 4, 6 << 4, 8, null, 0);
		MainGameCanvas.creatures.add(rock);
		for (int jumps = 0; jumps < 2; jumps++)
		{
			Host.hold(Canvas.UP, 2);
			Host.frames(12);
		}
		// hitTimer climbs back by one a frame, so 12 frames after the last jump it is 0 again.
		assertEquals(0, player.hitTimer);
		assertTrue(rock.lifeLeft < 6);
	}
	
	//puts a bonus of the given kind where the player stands
	static void collect(int kind)
	{
		// Copying the player's position and setting attached puts the bonus on him, and one frame
		// is enough for it to be collected.
		Creature bonus = new Creature(Player.posX, Player.posY, kind, MainGameCanvas.rng, 0);
		bonus.posX = Player.posX;
		bonus.posY = Player.posY;
		bonus.attached = true;
		MainGameCanvas.creatures.add(bonus);
		Host.frames(1);
	}
	
	@Test
	public void eachBonusDoesItsJob()
	{
		collect(3);
		assertEquals(1, Player.coins);
		// Fuel is set to a known 100 so that kind 4's gain of 125 can be read off exactly.
		player.fuel = 100;
		collect(4);
		assertEquals(225, player.fuel);
		collect(5);
		assertTrue(Player.shield > 90);
		// Kinds 0, 2 and 1 raise armour, speed and fire level respectively, each by one.
		collect(0);
		assertEquals(1, Player.armorLevel);
		collect(2);
		assertEquals(1, Player.speedLevel);
		collect(1);
		assertEquals(1, Player.fireLevel);
		collect(7);
		assertEquals(1, player.keys[1]);
		assertEquals(10, player.score);
		collect(9);
		assertEquals(4, player.lives);
		// An enemy is added before kind 6 so that its effect can be seen: bgR reads 255 and the
		// enemy list is empty two frames later.
		MainGameCanvas.enemies.add(new Enemy(8, 8, (byte) 0, 1));
		collect(6);
		assertEquals(255, MainGameCanvas.bgR);
		Host.frames(2);
		assertEquals(0, MainGameCanvas.enemies.count);
	}
	
	@Test
	public void enemiesAndPodsMoveShootAndDieToShots()
	{
		// These three tiles become three enemies on the next frame; the assertions rely on the pod
		// (type 8) being second in the list.
		Host.tile(12, 8, 53);
		Host.tile(10, 4, 54);
		Host.tile(7, 8, 55);
		Host.frames(1);
		assertEquals(3, MainGameCanvas.enemies.count);
		Enemy walker = (Enemy) MainGameCanvas.enemies.get(0), pod = (Enemy) MainGameCanvas.enemies.get(1);
		assertEquals(8, pod.type);
		int x = walker.posX, y = pod.posY;
		assertTrue(enemiesShootWithin(30));
		assertTrue(walker.posX != x);
		assertTrue(pod.posY < y);
		// At most 16 shots, stopping once both are finished; the 10 extra frames let the last
		// shots land before the score, at least 50, is checked.
		for (int shots = 0; shots < 16 && !(walker.finished && pod.finished); shots++)
			Host.press(Canvas.FIRE);
		Host.frames(10);
		assertTrue(walker.finished && pod.finished);
		assertTrue(player.score >= 50);
	}
	
	@Test
	public void fireWhileDuckingSpendsACoinOnTheSpecial()
	{
		// With a coin and DOWN held, Player.shoot starts the special instead of a shot: ropeTimer
		// 12 and beams from posX + 12 = 76 moving 8 a frame, so ropeX2 reaches 164, past the
		// walker at x 160, on the eleventh frame.
		Enemy walker = new Enemy(10, 8, (byte) 0, 1);
		MainGameCanvas.enemies.add(walker);
		Player.coins = 1;
		Host.game.keyPressed(Host.code(Canvas.DOWN));
		Host.frames(1);
		Host.press(Canvas.FIRE);
		assertTrue(Player.onRope);
		assertEquals(0, Player.coins);
		Host.frames(12);
		assertFalse(Player.onRope);
		assertTrue(walker.finished);
		// Coins are now 0, so the same ducking FIRE falls back to a plain shot, and fireLevel 0
		// picks SHOTS[0].
		Host.press(Canvas.FIRE);
		assertFalse(Player.onRope);
		assertEquals(Missile.SHOT, shot(MainGameCanvas.missiles.count - 1).kind);
		Host.game.keyReleased(Host.code(Canvas.DOWN));
	}
	
	@Test
	public void theBossLocksTheViewFightsAndReleasesItWhenBeaten()
	{
		MainGameCanvas.player.placeAt(118, 8);
		Host.frames(1);
		Host.tile(126, 8, 65);
		Host.frames(1);
		assertTrue(MainGameCanvas.scrolling);
		Enemy boss = (Enemy) MainGameCanvas.enemies.get(0);
		assertEquals(10, boss.type);
		// A shield of 10000 makes takeDamage return at once for the whole fight, and fire level 8
		// gives SHOTS[4], a BOUNCE shot with damage 10.
		Player.shield = 10000;
		Player.fireLevel = 8;
		Player.upgrade(2);
		// Waits up to 300 frames for the boss to leave state 0; only then must it shoot.
		for (int frames = 0; frames < 300 && boss.state == 0; frames++)
			Host.frames(1);
		assertEquals(1, boss.state);
		assertTrue(enemiesShootWithin(8));
		for (int shots = 0; shots < 40 && !boss.dying; shots++)
			Host.press(Canvas.FIRE);
		assertTrue(boss.dying);
		Host.frames(100);
		assertFalse(MainGameCanvas.scrolling);
		assertEquals(0, MainGameCanvas.enemies.count);
	}
	
	@Test
	public void fireLevelSetsTheShotAndItsDamage()
	{
		byte[] kinds = { Missile.SHOT, Missile.LARGE_SHOT, Missile.MISSILE, Missile.BOUNCE };
		// Levels 0, 2, 4 and 6 map through fireLevel >> 1 to SHOTS[0] to SHOTS[3], and the damage
		// 2 + level (2, 4, 6, 8) is what the missile's bounces field reports.
		for (int level = 0; level < 8; level += 2)
		{
			Player.fireLevel = level;
			Player.upgrade(2);
			Host.press(Canvas.FIRE);
			Missile shot = shot(MainGameCanvas.missiles.count - 1);
			assertEquals(kinds[level >> 1], shot.kind);
			assertEquals(2 + level, shot.bounces);
		}
	}
	
	@Test
	public void aFlyerRisingUnderTheMapTopKeepsFlying()
	{
		// Rising 3 from posY 8 gives 6 after one frame, so a flyer this close to the map top is
		// neither stopped nor removed.
		Enemy flyer = new Enemy(10, 0, (byte) 2, 3);
		flyer.posY = 8;
		flyer.velY = -3;
		MainGameCanvas.enemies.add(flyer);
		Host.frames(1);
		assertEquals(6, flyer.posY);
	}
	
	@Test
	public void aBounceShotSplitsIntoPartsOfDifferentDirections()
	{
		Host.tile(10, 8, 20);
		Player.fireLevel = 6;
		Player.upgrade(2);
		Host.press(Canvas.FIRE);
		for (int frames = 0; frames < 20 && MainGameCanvas.missiles.count < 2; frames++)
			Host.frames(1);
		assertEquals(3, MainGameCanvas.missiles.count);
		// Each missile's velocity pair becomes a Hashtable key, so three keys mean three different
		// directions.
		java.util.Hashtable directions = new java.util.Hashtable();
		for (int index = 0; index < 3; index++)
			directions.put(shot(index).velocityX + "," + shot(index).velocityY, "");
		assertEquals(3, directions.size());
	}
	
	@Test
	public void awardCarriesAcrossTheScoreDigits()
	{
		// 95 + 25 = 120, giving digits 0 0 0 1 2 0; adding 999999 to 120 passes the limit, so
		// award clamps the score to 999999 before refilling the digits.
		player.award(0, 0, 0, 0, 9, 5);
		player.award(0, 0, 0, 0, 2, 5);
		assertEquals(120, player.score);
		assertEquals("[0, 0, 0, 1, 2, 0]", java.util.Arrays.toString(player.scoreDigits));
		player.award(9, 9, 9, 9, 9, 9);
		assertEquals(999999, player.score);
		assertEquals("[9, 9, 9, 9, 9, 9]", java.util.Arrays.toString(player.scoreDigits));
	}
	
}
