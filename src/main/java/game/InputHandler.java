/*
 * Turns pointer events into game-state changes and holds the coordinate helpers the drawing code
 * shares. World space runs from -1 to 1 on both axes with y pointing up, while screen space is
 * pixels with y pointing down; worldToScreen and screenToWorld convert between them using the view
 * size in Game. handlePointer picks which buttons to hit-test from Game.state, writes the
 * highlighted button to app.menuIndex, and acts only when the pointer is released.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InputHandler
{
	RacingCanvas app;
	int frameCount = 0;
	private float angle = 0.0f;
	float scale = 1.0f;
	float step = 0.01f;
	int track = 0;

	InputHandler(RacingCanvas root)
	{
		app = root;
	}

	final void drawAtWorld(Graphics g, Image sprite, float x, float y)
	{
		g.drawImage(sprite, worldToScreenX(x), worldToScreenY(y), Graphics.VCENTER | Graphics.HCENTER);
	}

	/**
	 * Returns true whatever the event; menuIndex is cleared at the top of each state branch so a
	 * button stays highlighted only while the pointer is over it.
	 */
	public final boolean handlePointer(int kind, int x, int y)
	{
		switch (Game.state)
		{
			case Game.STATE_PAUSED:
			case Game.STATE_MENU:
			{
				app.menuIndex = 0;
				// Example: with viewWidthF 240 and viewHeightF 320, world (0.85, -0.85) maps to
				// pixel (222, 296), near the bottom-right corner.
				if (hitTest(worldToScreenX(0.f), worldToScreenY(0.f), app.circleIcon.getWidth() * 0.5f, app.circleIcon.getHeight() * 0.5f, x, y, 5.f))
				{
					app.menuIndex = 1;
				}
				if (hitTest(worldToScreenX(0.85f), worldToScreenY(-0.85f), app.circleIcon.getWidth() * 0.5f, app.circleIcon.getHeight() * 0.5f, x, y, 5.f))
				{
					app.menuIndex = 2;
				}

				if (Game.POINTER_RELEASED == kind)
				{
					switch (app.menuIndex)
					{
						case 1:
							// The round is reset only when starting from the menu, so leaving the
							// paused state resumes the current round unchanged.
							if (Game.state == Game.STATE_MENU)
							{
								app.resetRound();
							}

							Game.state = Game.STATE_IN_GAME;
							break;

						case 2:
							app.exitGame();
							break;
					}
					app.menuIndex = 0;
				}
				break;
			}
			case Game.STATE_IN_GAME:
			{
				app.menuIndex = 0;
				if (hitTest(worldToScreenX(0.88f), worldToScreenY(-0.85f), app.circleIcon.getWidth() * 0.5f, app.circleIcon.getHeight() * 0.5f, x, y, 5.f))
				{
					app.menuIndex = 1;
				}

				// A release anywhere off the pause button toggles the player's lane between 0 and
				// 1.
				if (app.menuIndex == 0 && Game.POINTER_RELEASED == kind)
				{
					if (app.playerCar.lane == 0)
					{
						app.playerCar.lane = 1;
					}
					else
					{
						app.playerCar.lane = 0;
					}
					app.playSound(3);
				}
				if (Game.POINTER_RELEASED == kind)
				{
					if (app.menuIndex == 1)
					{
						Game.state = Game.STATE_PAUSED;
						app.stopSounds();
					}
					app.menuIndex = 0;
				}

				break;
			}
			case Game.STATE_GAME_OVER:
			{
				app.menuIndex = 0;
				// Three buttons sit in a row at world x -0.34, 0 and 0.34, giving menuIndex values
				// 1, 2 and 3.
				for (int s = 0; s < 3; s++)
				{

					if (hitTest(worldToScreenX(-0.34f + s * 0.34f), worldToScreenY(-0.51f), app.circleIcon.getWidth() * 0.5f, app.circleIcon.getHeight() * 0.5f, x, y, 5.f))
					{
						app.menuIndex = 1 + s;
					}
				}
				if (Game.POINTER_RELEASED == kind)
				{
					switch (app.menuIndex)
					{
						case 1:
							Game.state = Game.STATE_MENU;
							break;

						case 2:
							// The track flips between 0 and 1 on every restart from the game-over
							// screen.
							if (track == 0)
							{
								track = 1;
							}
							else
							{
								track = 0;
							}
							app.resetRound();
							Game.state = Game.STATE_IN_GAME;

							break;

						case 3:
							Game.soundOn = !Game.soundOn;
							break;
					}
					app.menuIndex = 0;

				}
				break;
			}
		}

		// Press feedback plays only while some button is highlighted.
		if (kind == Game.POINTER_PRESSED && app.menuIndex != 0)
		{
			app.playSound(1);
		}

		boolean left = hitTest(-0.7f, 0, 0.2f, 0.2f, screenToWorldX(x), screenToWorldY(y), 0.1f);
		boolean right = hitTest(0.7f, 0, 0.2f, 0.2f, screenToWorldX(x), screenToWorldY(y), 0.1f);
		boolean front = hitTest(-0.0f, -0.7f, 0.2f, 0.2f, screenToWorldX(x), screenToWorldY(y), 0.1f);
		boolean revers = hitTest(0.0f, 0.7f, 0.2f, 0.2f, screenToWorldX(x), screenToWorldY(y), 0.1f);

		return true;
	}

	final void spawnParticles(float fromX, float fromY, int sparkAreaDivisor)
	{
		for (int p = 0; p < app.sparks.length; p++)
		{
			Particle s = app.sparks[p];
			// The first 20 sparks alternate between kinds 0 and 1; the rest use 2*divisor or
			// 2*divisor+1, so a divisor of 2 gives kinds 4 and 5.
			int kind = (p < 20) ? (p % 2) : ((sparkAreaDivisor << 1) + p % 2);
			s.x = fromX;
			s.y = fromY;
			// nextInt(20) times 0.001 gives a speed from 0 to 0.019 per axis, with a random sign.
			s.dx = Game.random.nextInt(0x14) * (Game.randomBoolean() ? -1e-3f : 1e-3f);
			s.dy = Game.random.nextInt(0x14) * (Game.randomBoolean() ? -1e-3f : 1e-3f);
			s.alpha = 1.f;
			s.kind = (byte) kind;
		}
	}

	final void drawNumber(Graphics g, int n, float x, float y, int kind)
	{
		// Digits are spaced at 0.6 or 0.8 of the image width, so neighbouring images overlap.
		float digitWidth = scaleX(app.digitImages[kind][0].getWidth()) * ((kind == 0) ? 0.6f : 0.8f);
		String nStr = "" + n;
		// Centres the string on x: for three digits with width 0.1, x moves left by 0.1, placing
		// the digits at x-0.1, x and x+0.1.
		x -= nStr.length() * digitWidth * 0.5f - digitWidth * 0.5f;
		for (int i = 0; i < nStr.length(); i++)
		{
			int digit = nStr.charAt(i) - '0';
			// Characters outside the digit range, such as a leading minus sign, are skipped.
			if (digit >= 0 && digit < app.digitImages[kind].length)
			{
				drawAtWorld(g, app.digitImages[kind][digit], x + i * digitWidth, y);
			}
		}
	}

	/**
	 * Treats the first shape as a box with half-extents s1w and s1h and the second as a square
	 * with half-size s2r. Example: box at (100,100) with half-size 20 and point (124,100) with r 5
	 * gives 24 <= 25, a hit.
	 */
	static boolean hitTest(float s1x, float s1y, float s1w, float s1h, float s2x, float s2y, float s2r)
	{
		if ((Math.abs(s2x - (s1x)) <= (s1w + s2r)) && (Math.abs(s2y - (s1y)) <= (s1h + s2r)))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	static int worldToScreenX(float x)
	{
		return ((int)(((x + 1.f)) * Game.viewWidthF / 2));
	}

	static int worldToScreenY(float y)
	{
		return (int)(((1.f - y)) * Game.viewHeightF / 2);
	}

	private static float screenToWorldX(float sx)
	{
		return (float)((sx / Game.viewWidthF - 0.5f) * 2.);
	}

	private static float screenToWorldY(float sy)
	{
		return (float)((sy / Game.viewHeightF - 0.5f) * -2.)
			;
	}

	static float scaleY(int h)
	{
		return (h / Game.viewHeightF * 2.f);
	}

	static float scaleX(int w)
	{
		return (w / Game.viewWidthF * 2.f);
	}
}
