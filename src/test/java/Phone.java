import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Iterator;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.device.ui.CommandUI;

/**
 * Runs a test class on the phone: starts the MIDlet once in MicroEmulator's
 * headless mode (record stores in memory), with the settings of the README's
 * start command, and runs the test methods on a copy of the test class that
 * the MIDlet's class loader loads, so that they see the running game (the
 * emulator's rewriting of that copy drops its annotations).
 */
public class Phone extends BlockJUnit4ClassRunner
{
	private Class onPhone;

	public Phone(Class test) throws Exception
	{
		super(test);
		// The phone copy of the test class, loaded once for each test class.
		onPhone = load(test);
	}

	protected Object createTest() throws Exception
	{
		return onPhone.newInstance();
	}

	protected Statement methodInvoker(FrameworkMethod method, final Object test)
	{
		final String name = method.getName();
		return new Statement()
		{
			public void evaluate() throws Throwable
			{
				try
				{
					// The method is looked up by name on the phone copy, since the given one
					// belongs to the class loaded outside it.
					Method method = onPhone.getMethod(name);
					method.invoke(test);
				}
				catch (InvocationTargetException e)
				{
					// Unwrapped, so JUnit reports the test's own assertion.
					throw e.getCause();
				}
			}
		};
	}

	// The emulator's classes that the tests use, as the emulator has them
	private static final String[] SHARED = { "org.microemu.MIDletBridge", "org.microemu.MIDletContext", "org.microemu.MIDletAccess",
		"org.microemu.DisplayAccess", "org.microemu.device.ui.DisplayableUI", "org.microemu.device.ui.CommandUI",
		"org.microemu.app.util.MIDletResourceLoader" };

	private static synchronized Class load(Class test) throws Exception
	{
		// Only the first test class starts the emulator; later ones use the MIDlet that is already
		// running.
		if (MIDletBridge.getCurrentMIDlet() == null)
		{
			// The IMEI is what the highscore server ties the phone's nicks to.
			System.setProperty("com.siemens.IMEI", "350000000000001");
			System.setProperty("com.siemens.MNC", "01");
			System.setProperty("com.siemens.MCC", "262");
			Headless.main(new String[] { "--propertiesjad", "oilrig.jad", "Oilrig" });
		}
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		MIDletClassLoader loader = (MIDletClassLoader) midlet.getClass().getClassLoader();
		// Lets the MIDlet's loader load the test class itself.
		loader.addClassURL(test.getName());
		for (int i = 0; i < SHARED.length; i++)
			loader.disableClassPreporcessing(SHARED[i]);
		return loader.loadClass(test.getName());
	}

	// Display.getDisplay is left to the MIDlet: a first call from another
	// thread at the same time makes a second Display that loses the screen
	public static Displayable current()
	{
		DisplayAccess display = MIDletBridge.getMIDletAccess(Oilrig.instance).getDisplayAccess();
		return display == null ? null : display.getCurrent();
	}

	// The main menu as a user reaches it, skipping the intro with key -4
	public static Oilrig mainMenu() throws Exception
	{
		waitFor(new Condition() { public boolean holds()
		{
			// Key -4 is sent on every poll while the intro shows.
			if (current() instanceof IntroScreen) key(-4);
			return Oilrig.instance.screens != null && current() == Oilrig.instance.screens;
		} });
		waitForLoop("MainMenu", "waitForStart", "while (!startRequested)");
		return Oilrig.instance;
	}

	public static void showing(final Displayable screen) throws Exception
	{
		waitFor(new Condition() { public boolean holds() { return current() == screen; } });
	}

	// The MIDlet's display, as the emulator's keys and soft keys reach it
	private static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess(Oilrig.instance).getDisplayAccess();
	}

	public static void key(int code)
	{
		display().keyPressed(code);
		display().keyReleased(code);
	}

	// Holds the key down until the condition holds
	public static void hold(int code, Condition condition) throws Exception
	{
		display().keyPressed(code);
		waitFor(condition);
		display().keyReleased(code);
	}

	// Picks an entry of the list on the screen
	public static void choose(int index)
	{
		List list = (List) current();
		// Selecting, then the select command, as the select key does.
		list.setSelectedIndex(index, true);
		display().commandAction(List.SELECT_COMMAND, list);
	}

	// The commands of the screen, as its soft keys offer them
	public static Vector commands()
	{
		Vector commands = new Vector();
		Vector ui = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < ui.size(); i++)
			commands.addElement(((CommandUI) ui.elementAt(i)).getCommand());
		return commands;
	}

	// Gives the command with this label on the screen
	public static void press(String label)
	{
		Vector commands = commands();
		for (int i = 0; i < commands.size(); i++)
		{
			Command command = (Command) commands.elementAt(i);
			if (command.getLabel().equals(label))
			{
				display().commandAction(command, current());
				return;
			}
		}
		throw new AssertionError("no " + label + " on " + current());
	}

	// Until a thread of the game runs the loop of this method that begins at
	// the line with this text: before it, the thread can undo a choice made on
	// the screen that it showed
	public static void waitForLoop(final String className, final String method, String loop) throws Exception
	{
		// Reads the source from the project root; a text not in the file ends in a
		// NullPointerException at the end of the file.
		BufferedReader source = new BufferedReader(new FileReader("src/main/java/" + className + ".java"));
		int line = 1;
		while (source.readLine().indexOf(loop) < 0)
			line++;
		source.close();
		final int first = line;
		waitFor(new Condition() { public boolean holds()
		{
			Iterator stacks = Thread.getAllStackTraces().values().iterator();
			while (stacks.hasNext())
			{
				StackTraceElement[] stack = (StackTraceElement[]) stacks.next();
				for (int i = 0; i < stack.length; i++)
					if (stack[i].getClassName().equals(className) && stack[i].getMethodName().equals(method) && stack[i].getLineNumber() >= first)
						return true;
			}
			return false;
		} });
	}

	public interface Condition
	{
		boolean holds();
	}

	public static void waitFor(Condition condition) throws Exception
	{
		// Gives up after 20 s, polling every 10 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}
}
