/*
 * Runs the game's MIDlet inside MicroEmulator's classes with no window, so tests can call its
 * canvas directly from the test thread. A static block builds the emulator context once per JVM.
 * Before each test, startGame clears the score store, resets static flags and starts a fresh
 * MIDlet, whose current canvas the helpers then drive. Frames advance only when a test paints.
 */
package game;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the game in MicroEmulator's classes, headless, in the test JVM: each test starts the
 * MIDlet on a new, empty GAMESCORE record store and drives its canvas from the test thread.
 */
public abstract class PhoneTest
{
	/**
	 * Set when the MIDlet asks to be destroyed; it is static because the emulator hook in the
	 * static block writes it.
	 */
	static boolean exited;

	static
	{
		EmulatorContext context = new EmulatorContext()
		{
			DeviceDisplay display = new J2SEDeviceDisplay(this);
			InputMethod input = new J2SEInputMethod();
			FontManager fonts = new J2SEFontManager();
			// the game thread's repaints go nowhere: the tests paint the canvas themselves
			DisplayComponent component = new DisplayComponent()
			{
				public void addDisplayRepaintListener(DisplayRepaintListener listener)
				{
				}

				public void removeDisplayRepaintListener(DisplayRepaintListener listener)
				{
				}

				public MutableImage getDisplayImage()
				{
					return null;
				}

				public void repaintRequest(int x, int y, int width, int height)
				{
				}
			};

			public DisplayComponent getDisplayComponent()
			{
				return component;
			}

			public InputMethod getDeviceInputMethod()
			{
				return input;
			}

			public DeviceDisplay getDeviceDisplay()
			{
				return display;
			}

			public FontManager getDeviceFontManager()
			{
				return fonts;
			}

			public InputStream getResourceAsStream(String name)
			{
				return getClass().getResourceAsStream(name);
			}

			public boolean platformRequest(String url)
			{
				return false;
			}
		};
		List params = new ArrayList();
		// Keeps record stores in memory, so they last only as long as this JVM.
		params.add("--rms");
		params.add("memory");
		Common emulator = new Common(context)
		{
			public void notifyDestroyed(MIDletContext midletContext)
			{
				exited = true;
			}
		};
		emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
	}

	CrashPlanet midlet;
	RacingCanvas canvas;
	private final Graphics screen = Image.createImage(176, 220).getGraphics();

	@Before
	public void startGame() throws Exception
	{
		try
		{
			// Opening without create fails when the store is absent, which the empty catch allows.
			// The store is closed first because an open record store can't be deleted.
			RecordStore.openRecordStore("GAMESCORE", false).closeRecordStore();
			RecordStore.deleteRecordStore("GAMESCORE");
		}
		catch (RecordStoreNotFoundException e)
		{
		}
		// Static flags outlive a test, so each test starts with sound on and no exit seen.
		Game.soundOn = true;
		exited = false;
		midlet = startMidlet();
		canvas = (RacingCanvas) Display.getDisplay(midlet).getCurrent();
	}

	static CrashPlanet startMidlet() throws Exception
	{
		// Binds a new MIDlet context to this thread, so the CrashPlanet created next and
		// Display.getDisplay find it.
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		CrashPlanet started = new CrashPlanet();
		started.startApp();
		// the emulator's event thread sets the canvas current
		Display display = Display.getDisplay(started);
		// Waits at most 200 times 10 ms, two seconds in all, and returns even if no canvas has
		// appeared.
		for (int i = 0; i < 200 && display.getCurrent() == null; i++)
		{
			Thread.sleep(10);
		}
		return started;
	}

	void frames(int count)
	{
		for (int i = 0; i < count; i++)
		{
			// Each paint call is one game frame; no clock is involved.
			canvas.paint(screen);
		}
	}

	/** Taps the screen at a point given in the game's world coordinates. */
	void tap(float x, float y)
	{
		// Press and release at one point, converted from world coordinates to pixels by the game's
		// own mapping.
		canvas.pointerPressed(InputHandler.worldToScreenX(x), InputHandler.worldToScreenY(y));
		canvas.pointerReleased(InputHandler.worldToScreenX(x), InputHandler.worldToScreenY(y));
	}

	void key(int gameAction)
	{
		// Sends the device key code for the game action, so the canvas maps it back as a real key
		// press would.
		canvas.keyPressed(canvas.getKeyCode(gameAction));
	}

	/** Starts a race from the main menu, the way a player does. */
	void play()
	{
		Game.state = Game.STATE_MENU;
		tap(0.0f, 0.0f);
	}

	/** The game's sound players: 0 crash, 1 click, 2 engine, 3 swing. */
	Player[] players() throws Exception
	{
		// Reads the private field by reflection. Tests may also write into the returned array, as
		// the crash test does.
		Field players = RacingCanvas.class.getDeclaredField("players");
		players.setAccessible(true);
		return (Player[]) players.get(canvas);
	}

	int sound(int index) throws Exception
	{
		// A null slot in the array makes this throw a NullPointerException, so tests only ask for
		// players that are present.
		return players()[index].getState();
	}
}
