package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet
 */
public class CrashPlanet extends MIDlet
{
	private RacingCanvas canvas;
	public boolean isStart;

	public void constructorMainApp()
	{
		// No code to construct
	}

	public void startMainApp()
	{
		try
		{
			// The isStart flag makes a repeated startApp call, as after a pause, keep the existing
			// canvas and game thread instead of creating new ones.
			if (!isStart)
			{
				// create an instance of the game and display it
				canvas = new RacingCanvas(this);
				Display.getDisplay(this).setCurrent(canvas);
				// start the game loop thread
				Thread gameThread = new Thread(canvas);
				gameThread.start();
				isStart = true;
			}
		}
		catch (Exception e)
		{
		}
	}

	/** Nothing to destroy */
	protected void destroyApp(boolean unconditional)
	{
		// No Code To Destroy
	}

	/**
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	protected void pauseApp()
	{
		try
		{
			// Only a running game is paused here, and its sounds are stopped while the MIDlet is
			// paused.
			if (Game.state == Game.STATE_IN_GAME)
			{
				Game.state = Game.STATE_PAUSED;
				canvas.stopSounds();
			}
		}
		catch (Exception err)
		{
		}
	}

	/**
	 * Starts the game when the MIDlet is started
	 */
	protected void startApp()
	{
		startMainApp();
	}
}
