/*
 * Stand-in for the phone's AMR playback, not the real MMAPI Manager.
 * MicroEmulator 2.0.4's own Manager returns null for "audio/amr" (it plays only wav, au, mp3
 * and midi), and its JSR-135 extension is not served. Compiled from stubs/ into the game's
 * classes, this class comes ahead of the emulator's jar on the class path and shadows its
 * Manager: each player plays nothing, and the emulator's BasicPlayer keeps its state
 * (realize, prefetch, start, stop, getState) as the game drives it.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.midp.media.BasicPlayer;

public final class Manager
{
	/**
	 * Stream is ignored; real MMAPI players play it.
	 */
	public static Player createPlayer(InputStream stream, final String type) throws IOException, MediaException
	{
		return new BasicPlayer()
		{
			public void close()
			{
				setState(CLOSED);
			}

			public String getContentType()
			{
				return type;
			}

			public Control[] getControls()
			{
				return new Control[0];
			}

			public Control getControl(String controlType)
			{
				return null;
			}
		};
	}
}
