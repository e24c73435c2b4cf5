package game;

/**
 * A class for encapsulating level-specific information
 */
public final class Level
{
	boolean		paused = false;
	boolean		finished = false;

	int			phase;
	int			lives;
	int			counter;
	float		speed = 1f;

	RacingCanvas	app;

	public Level(RacingCanvas app)
	{
		this.app = app;
	}

	final void reset(int level, int livesToStart)
	{
		phase = level;
		lives = livesToStart;
		speed = 1f;
		counter = 0;
		paused = false;
		finished = false;
	}
}
