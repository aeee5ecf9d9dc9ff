/*
 * Tests the highscore menu against a highscore server run as a separate Java process on port 8090,
 * or against an in-test socket that gives every request the same answer. menu() saves a nick and
 * score and opens the Highscore entry; upload, showing and exit then step through the registration
 * screen's forms, each matched to the state number the screen's thread sets. Tests that must find
 * no server stop the process, so a later serve() starts a fresh one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class HighscoreTest
{
	/**
	 * The running server process shared by the tests; null while none is started.
	 */
	static Process server;

	// The highscore server's stand-in, started as the README starts it
	static void serve() throws Exception
	{
		if (server != null) return;
		final Process started = server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes", "HighscoreServer", "8090")
			.inheritIO().start();
		// The shutdown hook stops the process when the JVM ends, even if no test does.
		Runtime.getRuntime().addShutdownHook(new Thread() { public void run() { started.destroy(); } });
		// Polls the port at most 101 times, 100 ms apart, about ten seconds, then rethrows the
		// last failure.
		for (int i = 0; ; i++)
		{
			try
			{
				new Socket("localhost", 8090).close();
				return;
			}
			catch (Exception e)
			{
				if (i == 100) throw e;
				Thread.sleep(100);
			}
		}
	}

	// Main menu > Highscore with this nick and score kept on the phone
	static RegistrationScreen menu(String nick, int score) throws Exception
	{
		HighScores.setName(nick);
		HighScores.score = score;
		// Saving first puts the nick and score where the registration screen reads them.
		HighScores.save();
		final RegistrationScreen registration = Phone.mainMenu().registration;
		Phone.choose(1);
		// menuForm != null is checked too, or a null current screen would match a form not yet
		// made.
		Phone.waitFor(new Phone.Condition() { public boolean holds() { return Phone.current() == registration.menuForm && registration.menuForm != null; } });
		Phone.waitForLoop("RegistrationScreen", "run", "while (!finished)");
		return registration;
	}

	static void upload(final RegistrationScreen registration) throws Exception
	{
		// Ok on the result form starts the exchange; details, an alternative nick or the error
		// form follow.
		Phone.press("Upload");
		Phone.showing(registration.resultForm);
		Phone.press("Ok");
	}

	// The screen's thread shows a form first and then sets the state that the form's commands need
	static void showing(final RegistrationScreen registration, final Displayable form, final int state) throws Exception
	{
		Phone.waitFor(new Phone.Condition() { public boolean holds() { return Phone.current() == form && registration.state == state; } });
	}

	static void exit(RegistrationScreen registration) throws Exception
	{
		showing(registration, registration.menuForm, 8);
		Phone.press("Exit");
		Phone.showing(Oilrig.instance.screens);
	}

	static void showingDetails(final RegistrationScreen registration) throws Exception
	{
		Phone.waitFor(new Phone.Condition() { public boolean holds() { return Phone.current() == registration.detailForm && registration.state == 3; } });
	}

	static String hex(String nick)
	{
		// Four hex digits a character, as the server expects, only for character codes 0x10 to
		// 0xff, which covers the lowercase nicks used here.
		String hex = "";
		for (int i = 0; i < nick.length(); i++)
			hex += "00" + Integer.toHexString(nick.charAt(i));
		return hex;
	}

	@Test
	public void afterAGameTheNickAndTheScoreAreKept() throws Exception
	{
		// A kept score of 0 makes any positive game score a highscore.
		HighScores.score = 0;
		GameCanvas game = GameTest.start();
		// Leaves the game with 120 points, which the alert then reports.
		game.drawScore(120);
		Phone.key(-4);
		Phone.showing(game.menu);
		Phone.choose(3);
		Phone.waitFor(new Phone.Condition() { public boolean holds() { return Phone.current() instanceof Alert; } });
		assertTrue(((Alert) Phone.current()).getString().indexOf("120 points") >= 0);
		Phone.press("OK");
		Phone.showing(Oilrig.instance.registration.nickBox);
		Oilrig.instance.registration.nickBox.setString("ann");
		Phone.press("Ok");
		Phone.showing(Oilrig.instance.screens);
		HighScores.reset();	// read the store again, as the next start does
		assertEquals(120, HighScores.score);
		assertEquals("ann", HighScores.getName());
	}

	@Test
	public void uploadShowsTheCountAndTheTopFour() throws Exception
	{
		serve();
		RegistrationScreen registration = menu("dan", 300);
		// Upload, SMS, Clear and Exit while a score is kept, against only Exit after Clear.
		assertEquals(4, Phone.commands().size());
		upload(registration);
		showingDetails(registration);
		String text = MenuTest.text(registration.detailForm);
		assertTrue(text, text.indexOf("Players: ") >= 0 && text.indexOf("1: dan 300") >= 0);
		Phone.press("Ok");
		exit(registration);
	}

	@Test
	public void aNickOfAnotherPhoneOffersAnotherNickToUploadUnder() throws Exception
	{
		serve();
		// Registers bob for another IMEI over HTTP, reading the answer to its end so the request
		// completes; the phone's IMEI differs, so its upload is offered bob1.
		InputStream in = new URL("http://localhost:8090/hs/user.asp?imei=999&nick=" + hex("bob")).openStream();
		while (in.read() != -1);
		in.close();
		final RegistrationScreen registration = menu("bob", 50);
		upload(registration);
		Phone.waitFor(new Phone.Condition() { public boolean holds() { return Phone.current() == registration.confirmForm && registration.state == 7; } });
		assertTrue(MenuTest.text(registration.confirmForm).indexOf("bob1") >= 0);
		Phone.press("Accept");
		Phone.showing(registration.resultForm);
		Phone.press("Ok");
		showingDetails(registration);
		assertTrue(MenuTest.text(registration.detailForm).indexOf("bob1 50") >= 0);
		assertEquals("bob1", HighScores.getName());
		Phone.press("Ok");
		exit(registration);
	}

	@Test
	public void withoutTheServerUploadShowsTheErrorForm() throws Exception
	{
		// With no server on port 8090 the upload ends on the error form, state 2.
		if (server != null) server.destroy();
		server = null;
		RegistrationScreen registration = menu("cy", 70);
		upload(registration);
		showing(registration, registration.errorForm, 2);
		Phone.press("Back");
		exit(registration);
	}

	@Test
	public void anUnexpectedAnswerShowsTheErrorFormAlsoWhenUploadIsTriedAgain() throws Exception
	{
		if (server != null)
		{
			server.destroy();
			// Waiting lets the process release port 8090 before the test binds it.
			server.waitFor();
		}
		server = null;
		final ServerSocket socket = new ServerSocket(8090, 50, InetAddress.getByName("localhost"));
		new Thread() { public void run()
		{
			// Every request gets "server busy", neither a registration answer nor a score list.
			HighscoreServer busy = new HighscoreServer() { public String answer(String path, Hashtable query) { return "server busy"; } };
			try
			{
				// The loop ends when the finally block closes the socket and accept throws.
				while (true)
				{
					Socket client = socket.accept();
					busy.serve(client);
					client.close();
				}
			}
			catch (Exception e) {}
		} }.start();
		try
		{
			RegistrationScreen registration = menu("eve", 90);
			upload(registration);
			showing(registration, registration.errorForm, 2);
			// Ok on the error form retries: the result form returns in state 1 and its Ok fails
			// again.
			Phone.press("Ok");
			showing(registration, registration.resultForm, 1);
			Phone.press("Ok");
			showing(registration, registration.errorForm, 2);
			Phone.press("Back");
			exit(registration);
		}
		finally
		{
			socket.close();
		}
	}

	@Test
	public void smsGoesWithNumberAndMessageAndAnEmptyNumberGoesBack() throws Exception
	{
		RegistrationScreen registration = menu("ann", 120);
		Phone.press("SMS");
		Phone.showing(registration.smsNumberBox);
		// An empty number is dropped and the menu form returns.
		Phone.press("Ok");
		Phone.showing(registration.menuForm);

		PrintStream out = (PrintStream) System.class.getField("out").get(null);	// not the emulator's stand-in for it
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			Phone.press("SMS");
			Phone.showing(registration.smsNumberBox);
			registration.smsNumberBox.setString("5551234");
			Phone.press("Ok");
			Phone.showing(registration.messageBox);
			registration.messageBox.setString("beat this");
			Phone.press("Ok");
			Phone.waitFor(new Phone.Condition() { public boolean holds() { return printed.toString().indexOf("beat this") >= 0; } });
		}
		finally
		{
			System.setOut(out);
		}
		String sms = printed.toString();
		// The SMS text is the nick, the score with "points" and the message, one a line.
		assertTrue(sms, sms.indexOf("SMS to 5551234, port 0:") >= 0 && sms.indexOf("ann\n120 points\nbeat this") >= 0);
		exit(registration);
	}

	@Test
	public void clearSetsTheScoreToZeroAndLeavesOnlyExit() throws Exception
	{
		RegistrationScreen registration = menu("ann", 120);
		Phone.press("Clear");
		Phone.showing(registration.menuForm);
		assertEquals(0, HighScores.score);
		// Reading the store again shows the zero was saved, not only set in memory.
		assertEquals(1, Phone.commands().size());
		HighScores.reset();
		assertEquals(0, HighScores.score);
		exit(registration);
	}

	@Test
	public void aScoreThatFailsItsChecksumReadsAsZero() throws Exception
	{
		Phone.mainMenu();
		HighScores.setName("ann");
		HighScores.score = 4711;
		HighScores.save();
		RecordStore store = RecordStore.openRecordStore("Kiloo.oilrig.hs", false);
		byte[] record = store.getRecord(1);
		// Raising byte 9 of record 1 by 3 breaks the checksum: reset reads the score as 0 but
		// keeps the nick.
		record[9] += 3;
		store.setRecord(1, record, 0, record.length);
		store.closeRecordStore();
		HighScores.reset();
		assertEquals(0, HighScores.score);
		assertEquals("ann", HighScores.getName());
	}
}
