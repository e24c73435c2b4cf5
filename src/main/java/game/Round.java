package game;

/**
 * A class that encapsulates all round-specific information
 */
public final class Round
{
	int		phase = 0;
	int		timeLimit = 0;
	int		elapsed = 0;
	float	speed = 1;
	RacingCanvas	app;

	public Round(RacingCanvas app)
	{
		this.app = app;
	}

	final void reset(int toPhase, int toTime)
	{
		phase = toPhase;
		timeLimit = toTime;
		elapsed = 0;
		speed = 1;

	}
}
