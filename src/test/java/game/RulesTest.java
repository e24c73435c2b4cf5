/*
 * Checks the rules behind the job tests on the same harness. They cover the track paths as closed
 * loops of one-pixel steps, how rivals move, switch lanes and avoid crashes, menu keys, every way
 * to pause, and the score record made at first start.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest extends PhoneTest
{
	@Test
	public void tracksAreClosedLoopsOfSingleSteps()
	{
		assertClosedLoop(canvas.leftPath, 532);
		assertClosedLoop(canvas.rightPath, 468);
	}

	private static void assertClosedLoop(PathMap path, int length)
	{
		for (int i = 0; i < length; i++)
		{
			// The modulo wraps the last point back to the first, so the seam of the loop is
			// checked too.
			int next = (i + 1) % length;
			// Path coordinates at scale 1 become pixels through half the view width and height.
			// Each step must move at most one pixel per axis and must never stand still.
			int dx = Math.round((path.pathX(next, 1.0f) - path.pathX(i, 1.0f)) * Game.viewWidthF / 2);
			int dy = Math.round((path.pathY(next, 1.0f) - path.pathY(i, 1.0f)) * Game.viewHeightF / 2);
			assertTrue("point " + i, Math.abs(dx) <= 1 && Math.abs(dy) <= 1 && (dx != 0 || dy != 0));
		}
	}

	@Test
	public void rivalsInTheOtherLaneAreNoCrash()
	{
		play();
		// This tap moves the player to the other lane, so 70 frames pass the rivals without a
		// crash.
		tap(-0.5f, 0.5f);
		frames(70);
		assertEquals(0, canvas.crashState);
	}

	@Test
	public void thirdRivalGainsGroundAtLevelSeven()
	{
		play();
		canvas.level = 7;
		int second = canvas.rivals[1].position;
		int third = canvas.rivals[2].position;
		frames(3);
		// Over 3 frames the second rival covers 12, which is 4 per frame, and the third covers 14.
		assertEquals(12, second - canvas.rivals[1].position);
		assertEquals(14, third - canvas.rivals[2].position);
	}

	@Test
	public void rivalsTakeTheirLaneChangeAtEachLap()
	{
		play();
		Level first = canvas.rivals[0];
		canvas.rivals[2].earlySwitch = true;
		first.position = 2;
		first.switched = true;
		frames(1);
		// From position 2, one frame carries the rival past the start to 531, clears its switched
		// flag and sets earlySwitch.
		assertEquals(531, first.position);
		assertTrue(!first.switched);
		assertTrue(first.earlySwitch);

		canvas.level = 8;
		canvas.rivals[1].switched = true;
		first.position = 2;
		frames(1);
		assertTrue(first.switched);
	}

	@Test
	public void rivalSwitchesLaneOnceALap()
	{
		play();
		Level rival = canvas.rivals[1];
		rival.position = 102;
		frames(1);
		assertEquals(0, rival.lane);
		assertTrue(rival.switched);
		frames(1);
		assertEquals(0, rival.lane);

		rival.switched = false;
		rival.earlySwitch = true;
		rival.position = 252;
		frames(1);
		assertEquals(1, rival.lane);
	}

	@Test
	public void mainMenuKeysChooseAndFire()
	{
		Game.state = Game.STATE_MENU;
		canvas.level = 3;
		key(Canvas.UP);
		// UP gives index 2, and DOWN then returns to the item that starts a race.
		assertEquals(2, canvas.menuIndex);
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		assertEquals(Game.STATE_IN_GAME, Game.state);
		assertEquals(0, canvas.level);

		Game.state = Game.STATE_MENU;
		canvas.menuIndex = 1;
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		assertTrue(exited);
	}

	@Test
	public void softKeyPauseAndHidingPauseTheRace() throws Exception
	{
		play();
		frames(1);
		// The -7 is sent as a raw key code, not through a game action.
		canvas.keyPressed(-7);
		assertEquals(Game.STATE_PAUSED, Game.state);
		assertTrue(Player.STARTED != sound(2));
		key(Canvas.FIRE);
		assertEquals(Game.STATE_IN_GAME, Game.state);

		midlet.pauseApp();
		assertEquals(Game.STATE_PAUSED, Game.state);
		Game.state = Game.STATE_IN_GAME;
		canvas.hideNotify();
		assertEquals(Game.STATE_PAUSED, Game.state);
	}

	@Test
	public void firstStartMakesTheScoreRecord() throws Exception
	{
		RecordStore store = RecordStore.openRecordStore("GAMESCORE", false);
		// startGame deleted the store, so this record was made by the MIDlet's first start and
		// holds a score of 0.
		assertEquals(1, store.getNumRecords());
		assertEquals(0, new ScoreStore().readScore(0));
	}
}
