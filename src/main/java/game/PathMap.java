/*
 * Builds a path from a map image, then maps path points into world coordinates. loadPath finds a
 * start row and follows each pixel's colour code one step at a time, recording every pixel
 * visited. pathX and pathY read the image size, so loadPath must run first.
 */
package game;

import javax.microedition.lcdui.Image;

/**
 * A class that encapsulates the game level path
 */
public final class PathMap
{

	private short[] xs;
	private short[] ys;
	private Image mapImage;

	public PathMap(int length)
	{
		xs = new short[length];
		ys = new short[length];
	}

	public final void loadPath(Image image)
	{
		this.mapImage = image;
		int y = 0;
		int x = 0;

		// the path starts in the first row whose leftmost pixel is opaque
		for (; y < image.getHeight(); y++)
		{
			int[] rowScan = new int[image.getWidth() * image.getHeight()];
			image.getRGB(rowScan, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
			if (rowScan[y * image.getWidth()] < 0)
			{
				break;
			}
		}

		int[] pixelData = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixelData, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

		int i = 0;
		// The walk ends when the arrays are full or a pixel matches none of the codes; any slots
		// left unfilled stay at 0.
		while (i < xs.length)
		{
			int colour = ((pixelData[y * image.getWidth() + x]));
			xs[i] = (short)x;
			ys[i] = (short)y;
			i++;

			System.out.println("--------- index : " + colour);

			// each pixel's colour gives the direction to the next path point
			if (colour == -16777216)
			{
				x++;
			}
			else if (colour == -16776961)
			{
				y++;
			}
			else if (colour == -16711936)
			{
				x--;
			}
			else if (colour == -16711681)
			{
				y--;
			}
			else if (colour == -65536)
			{
				x++;
				y++;
			}
			else if (colour == -256)
			{
				x++;
				y--;
			}
			else if (colour == -65281)
			{
				x--;
				y++;
			}
			else if (colour == -1)
			{
				x--;
				y--;
			}
			else
			{
				break;
			}
		}
	}

	final float pathX(int pt, float scale)
	{
		// Centres the image in the view. Example: xs 10, viewWidth 240 and image width 200 give
		// (10+20)/240 = 0.125, then (0.125-0.5)*2 = -0.75, times scale.
		return ((((xs[pt] + (Game.viewWidth - mapImage.getWidth()) / 2) / (float)Game.viewWidth) - 0.5f) * 2.f * scale);
	}

	final float pathY(int pt, float scale)
	{
		// The factor is negated because image rows grow downward while world y grows upward.
		return ((((ys[pt] + (Game.viewHeight - mapImage.getHeight()) / 2) / (float)Game.viewHeight) - 0.5f) * -2.f * scale);
	}
}
