package game;

/**
 * A class that encapsulates all round-specific information
 */
public final class Round
{
	int		lane = 0;
	int		position = 0;
	int		angle = 0;
	float	scale = 1;
	RacingCanvas	app;

	public Round(RacingCanvas app)
	{
		this.app = app;
	}

	/**
	 * Puts the round on the given lane and position with no rotation and unit scale.
	 */
	final void reset(int toLane, int toPosition)
	{
		lane = toLane;
		position = toPosition;
		angle = 0;
		scale = 1;

	}
}
