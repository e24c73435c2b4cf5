/*
 * Holds a lane, path position, angle and scale with two switch flags; reset restores all of them
 * to defaults at a given lane and position.
 */
package game;

/**
 * A class for encapsulating level-specific information
 */
public final class Level
{
	boolean		switched = false;
	boolean		earlySwitch = false;

	int			lane;
	int			position;
	int			angle;
	float		scale = 1f;

	RacingCanvas	app;

	public Level(RacingCanvas app)
	{
		this.app = app;
	}

	final void reset(int toLane, int toPosition)
	{
		lane = toLane;
		position = toPosition;
		scale = 1f;
		angle = 0;
		switched = false;
		earlySwitch = false;
	}
}
