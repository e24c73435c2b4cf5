package game;

import java.util.Random;

/**
 * A set of "public static final" fields that define range values for
 * various enumerations and definitions used throughout the app.
 */
public final class Game
{
	public static final int POINTER_RELEASED					= 2;
	public static final int POINTER_PRESSED						= 0;
	public static final int STATE_PAUSED						= 1;
	public static final int STATE_MENU							= 2;
	public static final int STATE_IN_GAME						= 4;
	public static final int STATE_GAME_OVER						= 5;

	public static boolean	soundOn								= true;

	static int	viewWidth;
	static int	viewHeight;

	static float viewWidthF;
	static float viewHeightF;

	public static Random	random = new Random();
	public static int		state;

	public static boolean randomBoolean()
	{
		// Math.abs is needed because nextInt() % 2 is -1, 0 or 1, so odd values of either sign
		// give true.
		return Math.abs(random.nextInt() % 2) > 0;
	}
}
