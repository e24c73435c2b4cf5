/*
 * Drives the game end to end through the shared harness, one test per job: start screens, main
 * menu, laps and lane changes, crashing, the game-over board, pausing and the saved best score.
 * Each test taps in world coordinates, presses game-action keys and counts frames, where one paint
 * call is one frame. It then checks the static Game state, canvas fields and the states of the
 * sound players.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.Test;

/** One test for each job of the game in ../shared/PROJECT.md. */
public class JobsTest extends PhoneTest
{
	@Test
	public void startShowsLogoThenSplashThenMainMenu()
	{
		assertEquals(176, canvas.getWidth());
		assertEquals(220, canvas.getHeight());
		assertEquals(0, Game.state);
		// State 0 lasts exactly 100 frames, and state 107 lasts another 100; the 101st frame of
		// each moves on.
		frames(100);
		assertEquals(0, Game.state);
		frames(1);
		assertEquals(107, Game.state);
		frames(100);
		assertEquals(107, Game.state);
		frames(1);
		assertEquals(Game.STATE_MENU, Game.state);
	}

	@Test
	public void mainMenuPlaysFromResetRoundAndExits()
	{
		// Setting a level and position first proves that starting from the menu resets them to 0
		// and 450.
		canvas.level = 3;
		canvas.playerCar.position = 100;
		play();
		assertEquals(Game.STATE_IN_GAME, Game.state);
		assertEquals(0, canvas.level);
		assertEquals(450, canvas.playerCar.position);

		Game.state = Game.STATE_MENU;
		tap(0.85f, -0.85f);
		assertTrue(exited);
	}

	@Test
	public void raceRunsLapsAndSwitchesLanes() throws Exception
	{
		play();
		frames(20);
		// Going from 450 to 530 in 20 frames is 4 per frame; the first rival moves the other way,
		// 80 back from 425.
		assertEquals(530, canvas.playerCar.position);
		assertEquals(425 - 80, canvas.rivals[0].position);
		assertEquals(Player.STARTED, sound(2));
		// The 21st frame ends the lap: position returns to 0 and level counts the lap.
		frames(1);
		assertEquals(0, canvas.playerCar.position);
		assertEquals(1, canvas.level);

		assertEquals(1.3f, canvas.playerCar.scale, 0.0f);
		tap(-0.5f, 0.5f);
		frames(1);
		assertEquals(1.0f, canvas.playerCar.scale, 0.0f);
		assertEquals(Player.STARTED, sound(3));
		key(Canvas.FIRE);
		frames(1);
		assertEquals(1.3f, canvas.playerCar.scale, 0.0f);
	}

	@Test
	public void crashInSameLaneEndsInGameOverBoard() throws Exception
	{
		// what loadSounds leaves when swing.amr fails to load
		players()[3] = null;
		play();
		for (int i = 0; i < 100 && canvas.crashState == 0; i++)
		{
			frames(1);
		}
		// The loop stops at the first frame with a crash. By then crashState is already 2 and the
		// engine and crash sounds are silent. The crash sound starts two frames later.
		assertEquals(2, canvas.crashState);
		assertTrue(Player.STARTED != sound(2));
		assertTrue(Player.STARTED != sound(0));
		frames(2);
		assertEquals(Player.STARTED, sound(0));
		// The board comes 59 frames after the crash check, and both cars are back at their start
		// positions.
		frames(56);
		assertEquals(Game.STATE_IN_GAME, Game.state);
		frames(1);
		assertEquals(Game.STATE_GAME_OVER, Game.state);
		assertEquals(450, canvas.playerCar.position);
		assertEquals(425, canvas.rivals[0].position);
	}

	@Test
	public void gameOverBoardGoesToMenuRetriesOnOtherTrackAndTogglesSound() throws Exception
	{
		Game.state = Game.STATE_GAME_OVER;
		tap(0.34f, -0.51f);
		assertTrue(!Game.soundOn);
		// With sound turned off by the right button, the middle button retries on track 1 and the
		// engine stays silent.
		tap(0.0f, -0.51f);
		assertEquals(Game.STATE_IN_GAME, Game.state);
		assertEquals(1, canvas.renderer.track);
		frames(1);
		assertTrue(Player.STARTED != sound(2));
		frames(4);
		assertEquals(0, canvas.playerCar.position);

		Game.state = Game.STATE_GAME_OVER;
		tap(-0.34f, -0.51f);
		assertEquals(Game.STATE_MENU, Game.state);

		Game.state = Game.STATE_GAME_OVER;
		// From index 1, two RIGHT presses reach the sound button, which turns sound back on; LEFT
		// then picks retry, which sets the track back to 0.
		canvas.menuIndex = 1;
		key(Canvas.RIGHT);
		key(Canvas.RIGHT);
		key(Canvas.FIRE);
		assertTrue(Game.soundOn);
		key(Canvas.LEFT);
		key(Canvas.FIRE);
		assertEquals(Game.STATE_IN_GAME, Game.state);
		assertEquals(0, canvas.renderer.track);
	}

	@Test
	public void pauseIconPausesAndPlayResumesInSameLane() throws Exception
	{
		play();
		frames(5);
		tap(0.88f, -0.85f);
		assertEquals(Game.STATE_PAUSED, Game.state);
		assertTrue(Player.STARTED != sound(2));
		assertTrue(Player.STARTED != sound(3));
		frames(10);
		// Paused frames don't move the car, so it stays at 470 from its five frames; the frame
		// after resuming adds 4.
		assertEquals(470, canvas.playerCar.position);
		tap(0.0f, 0.0f);
		assertEquals(Game.STATE_IN_GAME, Game.state);
		frames(1);
		assertEquals(474, canvas.playerCar.position);
		assertEquals(1.3f, canvas.playerCar.scale, 0.0f);
	}

	@Test
	public void bestScoreIsSavedAndReadAfterRestart() throws Exception
	{
		play();
		frames(21);
		// The 21 frames finish one lap, which becomes the best distance and is written to record 0
		// of the score store.
		assertEquals(1, canvas.bestDistance);
		assertEquals(1, new ScoreStore().readScore(0));
		midlet = startMidlet();
		assertEquals(1, ((RacingCanvas) Display.getDisplay(midlet).getCurrent()).bestDistance);
	}
}
