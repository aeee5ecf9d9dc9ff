/*
 * Runs the high-score flow for a finished game: the player picks a nickname, the nickname is
 * registered with a high-score server over HTTP, the score is submitted and the returned ranking
 * is shown, and from a menu the score can be sent by SMS. The public entry methods build LCDUI
 * forms, set the integer state, start a worker thread on run() and then spin until that thread
 * ends. The worker shows the first screen and loops until finished is set, doing network work
 * whenever commandAction raises smsPending, fetchPending or registerPending. commandAction
 * switches on state and on the chosen command's position in currentCommands, so every show method
 * sets both together. HighScores supplies the stored name, score and already registered nicks.
 */
import com.siemens.mp.io.Connection;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas is only the base type here; the screens the user sees are forms, text boxes and alerts on
 * the MIDlet's display.
 */
public class RegistrationScreen extends Canvas implements Runnable,
		CommandListener {
	public int score;
	/**
	 * Screen code that commandAction switches on: 0 nickname box, 1 upload form reached from a
	 * nickname choice, 2 error, 3 ranking, 4 message, 5 submit sent, 7 nickname conflict, 8 menu,
	 * 9 SMS number, 10 SMS text, 11 upload form or SMS sending, 12 registration sent.
	 */
	public int state;
	/**
	 * Written by command callbacks and polled by the worker loop; setting it ends run() and so
	 * releases the entry method that is spinning on the thread.
	 */
	public volatile boolean finished;
	
	public boolean sendPending;
	/**
	 * The worker clears each request flag before acting on it, so one raised flag yields one
	 * network operation.
	 */
	public volatile boolean registerPending;
	public volatile boolean fetchPending;
	public volatile boolean smsPending;
	
	/**
	 * Set by register() when the server proposes another nick; showConfirm displays it and state 7
	 * index 0 adopts it.
	 */
	static public String alternativeNick;
	
	public TextBox smsNumberBox;
	public TextBox messageBox;
	public Alert alert;
	public TextBox nickBox;
	public Form confirmForm;
	public Form resultForm;
	public Form errorForm;
	public Form detailForm;
	public Form messageForm;
	public Form sentForm;
	public Form menuForm;
	public MIDlet midlet;
	public Command okCommand;
	
	/**
	 * Static and shared by all instances; indices up to 30 are read, so the array needs at least
	 * 31 entries.
	 */
	static public String[] labels;
	
	static public int pendingScore;
	
	public String message;
	public String smsNumber;
	
	static public int appId;
	static public String smsPort;
	
	/**
	 * commandAction turns a command into its position in this array, so it must match the commands
	 * on the screen being shown; a command not in it yields an index equal to the array length.
	 */
	public Command[] currentCommands;
	public Command[] sendCommands;
	public Command[] menuCommands;
	public Command[] defaultCommands;
	public Command[] confirmCommands;
	
	/**
	 * Set only by showMenu; decides whether leaving a screen returns to the menu or ends the flow.
	 */
	public boolean loggedIn;
	
	public RegistrationScreen(MIDlet midlet, String labels[], int appID, String smsPort) {
		this.labels = labels;
		this.appId = appID;
		this.midlet = midlet;
		
		this.smsPort = smsPort;

		// Positions matter: commandAction treats index 0 as confirm or submit and index 1 as back.
		defaultCommands = new Command[2];
		defaultCommands[0] = new Command(labels[0], Command.OK, 1);	// Ok
		defaultCommands[1] = new Command(labels[1], Command.STOP, 2);	// Back

		// In state 7, index 0 takes the alternative nick, 1 asks for a new nick and 2 cancels.
		confirmCommands = new Command[3];
		confirmCommands[0] = new Command(labels[2], Command.STOP, 1);	// Accept alternative nickname
		confirmCommands[1] = new Command(labels[3], Command.BACK, 2);	// Enter different nickname
		confirmCommands[2] = new Command(labels[4], Command.BACK, 3);	// Exit

		okCommand = new Command(labels[5], Command.OK, 1);	// Ok
		
		HighScores.reset();
		
	}
	
	/**
	 * Drops references so they can be collected; because labels is static this clears it for every
	 * instance, so a start method must not run again before a new constructor call.
	 */
	public void release() {
		confirmCommands = null;
		defaultCommands = null;
		menuCommands = null;
		sendCommands = null;
		smsPort = null;
		message = null;
		smsNumber = null;
		confirmForm = null;
		resultForm = null;
		errorForm = null;
		detailForm = null;
		messageForm = null;
		sentForm = null;
		menuForm = null;
		labels = null;
		smsNumberBox = null;
		messageBox = null;
		nickBox = null;
		alert = null;
	}
	
	/**
	 * Starts the flow for a new score: stores it in pendingScore and HighScores, builds the
	 * nickname box filled with the stored name and the forms, and leaves state 0 so run() shows
	 * the score alert followed by the nickname box.
	 */
	public void startWithScore(int score) {

		this.loggedIn = false;
		
		pendingScore = score;
		HighScores.score = score;
		this.state = 0;

		this.sendPending = false;
		this.finished = false;
		this.fetchPending = false;

		createNickBox(HighScores.getName().trim());

		alert = new Alert(
				labels[6],
				"\n  " + pendingScore + " " + labels[7],
				null, AlertType.INFO);
		// With FOREVER the alert stays until dismissed; setCurrent(alert, nickBox) in run() then
		// moves to the nickname box.
		alert.setTimeout(Alert.FOREVER);

		resultForm = new Form(labels[8]);
		resultForm.append(labels[9]);
		currentCommands = defaultCommands;
		for (int i = 0; i < currentCommands.length; ++i)
			resultForm.addCommand(currentCommands[i]);
		resultForm.setCommandListener(this);

		sentForm = new Form(labels[10]);
		StringItem item = new StringItem("", labels[11]);
		sentForm.append(item);
		sentForm.setCommandListener(this);
		
		errorForm = new Form(labels[12]);
		errorForm.append(labels[13]);
		currentCommands = defaultCommands;
		for (int i = 0; i < currentCommands.length; ++i)
			errorForm.addCommand(currentCommands[i]);
		errorForm.setCommandListener(this);
		
		detailForm = new Form(labels[14]);
		detailForm.setCommandListener(this);
		detailForm.addCommand(okCommand);

		// The caller's thread spins on isAlive until run() returns, so this method returns only
		// once some command has set finished.
		Thread thread = new Thread(this);
		thread.start();

		while (thread.isAlive());
		
	}

	/**
	 * State 4 makes run() show this form, and any command in state 4 sets finished, so the call
	 * returns after one acknowledgement.
	 */
	public void showMessage(String msg) {
		state = 4;
		messageForm = new Form(labels[15]);
		messageForm.append(msg);
		messageForm.addCommand(okCommand);
		messageForm.setCommandListener(this);
		
		sendPending = false;
		finished = false;
		fetchPending = false;

		Thread thread = new Thread(this);
		thread.start();

		while (thread.isAlive());
		
	}
	/**
	 * Entry for a player who already has a stored score; rebuilds every screen, and the order of
	 * menuCommands (0 SMS, 1 Upload, 2 Clear, 3 Exit) is what case 8 of commandAction tests.
	 */
	public void showMenu() {
		
		loggedIn  = true;
		
		state = 8;
		pendingScore = HighScores.score;
		detailForm = new Form(labels[14]);
		detailForm.setCommandListener(this);
		detailForm.addCommand(okCommand);
		menuCommands = new Command[4];
		menuCommands[0] = new Command("SMS", Command.STOP, 1);
		menuCommands[1] = new Command("Upload", Command.STOP, 1);
		menuCommands[2] = new Command("Clear", Command.STOP, 1);
		menuCommands[3] = new Command("Exit", Command.BACK, 0);
		sendCommands = new Command[1];
		// The SMS text boxes only carry okCommand, which is not in this one-element array, so the
		// lookup there yields index 1.
		sendCommands[0] = menuCommands[0];

		smsNumberBox = new TextBox(labels[28], "", 31, TextField.PHONENUMBER);
		smsNumberBox.addCommand(okCommand);
		smsNumberBox.setCommandListener(this);

		messageBox = new TextBox(labels[29], "", 50, TextField.ANY);
		messageBox.addCommand(okCommand);
		messageBox.setCommandListener(this);
		
		errorForm = new Form(labels[12]);
		errorForm.append(labels[13]);
		currentCommands = defaultCommands;
		for (int i = 0; i < currentCommands.length; ++i)
			errorForm.addCommand(currentCommands[i]);
		errorForm.setCommandListener(this);
		
		resultForm = new Form(labels[8]);
		resultForm.append(labels[9]);
		currentCommands = defaultCommands;
		for (int i = 0; i < currentCommands.length; ++i)
			resultForm.addCommand(currentCommands[i]);
		resultForm.setCommandListener(this);

		sentForm = new Form(labels[10]);
		StringItem item = new StringItem("", labels[11]);
		sentForm.append(item);
		sentForm.setCommandListener(this);
		
		// Already displays the menu and sets state 8; run() then shows it again because state is
		// 8.
		showScoreMenu();

		sendPending = false;
		finished = false;
		fetchPending = false;
		
		Thread thread = new Thread(this);
		thread.start();
		
		while (thread.isAlive());
	}
	
	/**
	 * Builds a fresh menu showing the stored name and score; with score 0 only the Exit command is
	 * added, matching case 8, which ends the flow whenever the score is 0.
	 */
	private void showScoreMenu(){
		menuForm = null;
		System.gc();
		menuForm = new Form(labels[6]);
		String message = "   " + HighScores.getName() + "\n" +
			"    " + HighScores.score + " " + labels[7];

		while (menuForm.size() != 0)
			menuForm.delete(0);
		menuForm.append(message);
		currentCommands = menuCommands;
		if(HighScores.score == 0)
			menuForm.addCommand(currentCommands[3]);
		else
			for (int i = 0; i < currentCommands.length; ++i)
				menuForm.addCommand(currentCommands[i]);
		menuForm.setCommandListener(this);
		
		showMenuForm();
		
	}

	private void showResultForm() {
		// Clears the game MIDlet's display first, then shows the form on this MIDlet's display.
		Display.getDisplay(Oilrig.instance).setCurrent(null);
		Display.getDisplay(midlet).setCurrent(resultForm);
		currentCommands = defaultCommands;
		// In state 11, index 1 (Back) returns to the menu and any other command calls
		// showSentForm, which queues a registration and ranking fetch.
		state = 11;
	}

	/**
	 * The sent form has no commands; the worker replaces it once it has handled registerPending.
	 */
	private void showSentForm() {
		Display.getDisplay(Oilrig.instance).setCurrent(null);
		Display.getDisplay(midlet).setCurrent(sentForm);
		currentCommands = defaultCommands;
		state = 12;
		registerPending = true;
	}

	private void showMenuForm() {
		Display.getDisplay(Oilrig.instance).setCurrent(null);
		Display.getDisplay(midlet).setCurrent(menuForm);
		currentCommands = menuCommands;
		state = 8;
	}
	
	private void showSmsForm() {
		Display.getDisplay(Oilrig.instance).setCurrent(null);
		Display.getDisplay(midlet).setCurrent(smsNumberBox);
		currentCommands = sendCommands;
		state = 9;
	}
	
	private void showMessageForm() {
		Display.getDisplay(Oilrig.instance).setCurrent(null);
		Display.getDisplay(midlet).setCurrent(messageBox);
		currentCommands = sendCommands;
		state = 10;
	}
	
	/**
	 * Raises smsPending so the worker composes and sends the SMS and then returns to the menu.
	 */
	private void showSentFormAndSend() {
		Display.getDisplay(Oilrig.instance).setCurrent(null);
		Display.getDisplay(midlet).setCurrent(sentForm);
		currentCommands = defaultCommands;
		state = 11;
		smsPending = true;
	}	
	
	/**
	 * Builds the nickname conflict form with the three confirm commands at positions 0 to 2 and
	 * enters state 7.
	 */
	private void showConfirm() {
		confirmForm = new Form(labels[16]);
		confirmForm.append(labels[17] + alternativeNick + " " + labels[18]);
		currentCommands = confirmCommands;
		for (int i = 0; i < currentCommands.length; ++i)
			confirmForm.addCommand(currentCommands[i]);
		confirmForm.setCommandListener(this);
		Display.getDisplay(Oilrig.instance).setCurrent(null);
		Display.getDisplay(midlet).setCurrent(confirmForm);
		currentCommands = confirmCommands;
		state = 7;
	}



	public void run() {

		// Picks the first screen from state: 4 the message, 8 the menu, anything else the score
		// alert leading to the nickname box.
		if (state == 4) {
			Display.getDisplay(Oilrig.instance).setCurrent(null);
			Display.getDisplay(midlet).setCurrent(messageForm);
		}
		else if (state == 8) {
			showMenuForm();
		}
		else {			
			Display.getDisplay(Oilrig.instance).setCurrent(null);
			Display.getDisplay(midlet).setCurrent(alert, nickBox);
		}

		// Polls the three flags in turn, SMS first, without sleeping, until a command sets
		// finished.
		while (!finished) {
			
			if (smsPending) {
				smsPending = false;
				try {
					Thread.sleep(200);
					// Body lines: labels[30], the nickname after labels[19], the score with
					// labels[7], then the user's text.
					String body = labels[30] + "\n" + labels[19] + " " + HighScores.getName() + "\n" + HighScores.score + " " + labels[7] + "\n" + message;
					// Address has the form SMS:number:port; on success the menu is shown, and on
					// any exception the menu is shown under an error alert.
					Connection dCon = new Connection("SMS:" + smsNumber + ":" + smsPort);
					dCon.send(body.getBytes());					
					showMenuForm();
				} catch (Exception e) {
					showMenuForm();
					Alert alert = new Alert(labels[26],
							labels[27],
							null, AlertType.ERROR);
					alert.setTimeout(Alert.FOREVER);
					Display.getDisplay(Oilrig.instance).setCurrent(null);
					Display.getDisplay(midlet).setCurrent(alert, menuForm);
				}
			}
			
			// Submit path: a known or newly registered nick (0) submits pendingScore, a suggested
			// alternative (-2) opens the conflict form, anything else the error form.
			if (fetchPending) {
				fetchPending = false;
				int result = register(HighScores.getName());
				// Check registration result codes
				if (result == -2) {
					showConfirm();
				} else if (result == 0) {
					submitScore(pendingScore, HighScores.getName());
				} else {
					showErrorForm();
				}
			}
			
			// Upload path: after registration the ranking for the stored score is fetched and
			// parsed into a fresh detail form; a reply that does not parse leads to the error
			// form.
			if (registerPending) {
				registerPending = false;
				int result = register(HighScores.getName());
				// Check registration result codes
				if (result == 0) {  // Success
					String message = fetchHighscore(HighScores.score, HighScores.getName());
					// Now there are some received HIs, display them in a Form
					detailForm = new Form(labels[14]);
					int status = showRegistrationResult(message, detailForm);
					if (status == 0) {
						detailForm.addCommand(okCommand);
						detailForm.setCommandListener(this);
						showDetailForm();
					} else {
						showErrorForm();
					}
				} else if (result == -2) {
					showConfirm();
				} else {
					showErrorForm();
				}
				continue;
			}					

		}
		System.gc();
	}

	private void createNickBox(String defaultNick) {
		// The box accepts at most 12 characters.
		nickBox = new TextBox(labels[19], defaultNick, 12, TextField.ANY);
		nickBox.addCommand(okCommand);
		nickBox.setCommandListener(this);
	}
	
	/**
	 * Shows the upload form in state 1; case 1 breaks to the end of commandAction, where index 0
	 * submits the score.
	 */
	private void showNickForm() {
		Display.getDisplay(Oilrig.instance).setCurrent(null);
		Display.getDisplay(midlet).setCurrent(resultForm);
		currentCommands = defaultCommands;
		state = 1;
	}

	/**
	 * In state 2, index 0 goes back to the upload form to retry; otherwise the menu or the end of
	 * the flow.
	 */
	private void showErrorForm() {
		Display.getDisplay(Oilrig.instance).setCurrent(null);
		Display.getDisplay(midlet).setCurrent(errorForm);
		currentCommands = defaultCommands;
		state = 2;
	}

	private void showDetailForm() {
		Display.getDisplay(Oilrig.instance).setCurrent(null);
		Display.getDisplay(midlet).setCurrent(detailForm);
		currentCommands = defaultCommands;
		state = 3;
	}

	/**
	 * Raises fetchPending so the worker registers and then submits pendingScore.
	 */
	private void showSentFormSubmit() {
		Display.getDisplay(Oilrig.instance).setCurrent(null);
		Display.getDisplay(midlet).setCurrent(sentForm);
		currentCommands = defaultCommands;
		state = 5;
		fetchPending = true;
	}

	// Converts a string into hexadecimal string
	private static String toHexNick(String in) {
		String out = "";
		for (int i = 0; i < in.length(); i++) {
			String hex = Integer.toHexString(in.charAt(i));
			while (hex.length() < 4) {
				hex = "0" + hex;
			}
			out += hex;
		}
		return out;		
	}
	
	// Decodes four hex digits per character, using only the low byte of each
	private static String fromHexNick(String in) {
		String out = "";
		for (int i = 0; i < in.length(); i += 4) {
			char c = in.charAt(i + 2);
			char d = in.charAt(i + 3);
			int v = Character.digit(c, 16) * 16 + Character.digit(d, 16);
			out += (char) v;
		}
		return out;		
	}
	
	/**
	 * Returns 0 for a nick already in HighScores (no network use) or a server success, -2 when the
	 * server proposes another nick, -3 for a network failure or an over-long reply, and -1 for any
	 * other reply.
	 */
	private static int register(final String nick) {
		System.gc();

		if (HighScores.contains(nick)) {
			return 0;
		}
		HttpConnection connection = null;
		InputStream inputStream = null;
		StringBuffer readBuffer = new StringBuffer("");
		
		String registrationResult = "";
		String urlStr = "";
		String hex = toHexNick(nick);
		int status = 0;
		try {
			// A missing IMEI property makes getProperty return null, so trim throws and the catch
			// turns it into -3.
			String imei = System.getProperty("com.siemens.IMEI").trim();
			// The server base comes from the Oilrig-Highscore-Server application property; the
			// nick is sent in hex form.
			urlStr = Oilrig.instance.getAppProperty("Oilrig-Highscore-Server") + "/hs/user.asp?imei="
					+ imei 
					+ "&nick=" + hex
					+ "&appid=YOUR_APP_ID"
					+ "&mnc=" + System.getProperty("com.siemens.MNC")
					+ "&mcc=" + System.getProperty("com.siemens.MCC");
			
			int maxReadSize = 256;
			
	
			// Open the connection and extract the data.
			connection = (HttpConnection) Connector.open(urlStr);
	
			inputStream = connection.openInputStream();
	
			int ch;
			// Reads at most 256 bytes, each cast to a char; a 255-byte reply ends with maxReadSize
			// 1 and is accepted, while a 256-byte reply leaves it at 0 and gives -3.
			while (((ch = inputStream.read()) != -1) && (maxReadSize > 0)) {
				readBuffer.append((char) ch);
				--maxReadSize;
			}
	
			if (maxReadSize == 0) {
				status = -3;
			}
		} catch (Exception e) {
			status = -3;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
			}
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
			}
			System.gc();
		}

		if (status == -3) {
			return -3;
		}


		registrationResult = readBuffer.toString();
		String successString = "registration successful";
		String prefixString = "alternative nick:";
		// Example reply "alternative nick:0042" stores "B" in alternativeNick.
		if (registrationResult.startsWith(prefixString)) {
			String alternative = registrationResult.substring(prefixString
					.length());
			alternative = fromHexNick(alternative);
			alternativeNick = alternative;
			return -2;
		}
		// Only an exact match counts, so any extra character gives -1; success records the nick
		// locally so later calls skip the server.
		if (registrationResult.compareTo(successString) == 0) {
			HighScores.add(nick);
			HighScores.save();
			return 0;
		}
		
		return -1;
	}

	/**
	 *  Extract info from message and display a detailed registration result
	 *  to the user.
	 */
	private static int showRegistrationResult(String message, Form detailForm) {
		int status = -1;

		if (message.length() >= 2 && message.charAt(0) == '0' && message.charAt(1) == '0') {
			int highscores = parseHexInt(message, 2, 8);
			String nick1 = decodeHexText(message, 10, 48);
			int score1 = parseHexInt(message, 58, 8);
			String nick2 = decodeHexText(message, 66, 48);
			int score2 = parseHexInt(message, 114, 8);

			String nick3 = decodeHexText(message, 122, 48);
			int score3 = parseHexInt(message, 170, 8);
			String nick4 = decodeHexText(message, 178, 48);
			int score4 = parseHexInt(message, 226, 8);

			detailForm.append(labels[20] + " " + highscores + "\n\n");
			detailForm.append(labels[21]);
			detailForm.append("1: " + nick1 + " " + score1 + "\n");
			detailForm.append("2: " + nick2 + " " + score2 + "\n");
			detailForm.append("3: " + nick3 + " " + score3 + "\n");
			detailForm.append("4: " + nick4 + " " + score4 + "\n");
			status = 0;
		} else {
			status = -1;
		}
		
		System.gc();

		return status;
	}

	/**
	 * Appends to the detail form built by the entry method; on a bad reply a logged-in player sees
	 * the error form and otherwise the flow ends.
	 */
	private void submitScore(int _score, String _nick) {
		String message = fetchHighscore(_score, _nick);
		
		// Show result or error messages
		int available = showRegistrationResult(message, detailForm);
		if (available == 0) {
			showDetailForm();
		} else {
			if(loggedIn)
				showErrorForm();
			else
				finished = true;
			return;
		}
	}

	/**
	 * Returns the raw reply, or whatever was read before an exception, possibly empty, which
	 * showRegistrationResult then rejects.
	 */
	private static String fetchHighscore(int _score, String _nick) {
		System.gc();

		HttpConnection connection = null;
		InputStream inputStream = null;
		StringBuffer buf = new StringBuffer("");
		String returnString = "";
		_nick = _nick.trim();
		String hex = toHexNick(_nick);
		String score = Integer.toHexString(_score);
		// The score is sent as eight hex digits; for example 1500 becomes "000005dc".
		while (score.length() < 8) {
			score = "0" + score;
		}
		try {
			String imei = System.getProperty("com.siemens.IMEI").trim();
			String urlStr = Oilrig.instance.getAppProperty("Oilrig-Highscore-Server") + "/hs/hs.asp?appid=YOUR_APP_ID"
					+ "&imei="
					+ imei
					+ "&nick=" + hex + "&hs=" + score;

	// Open the connection and extract the data.
			connection = (HttpConnection) Connector.open(urlStr);
	
			inputStream = connection.openInputStream();
	
			int ch;
			while ((ch = inputStream.read()) != -1) {
				buf.append((char) ch);
			}
	
	
		} catch (Exception e) {
		} finally {
	
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
			}
	
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
			}
		}

		returnString = buf.toString();
		System.gc();
		return returnString;
	}

	/**
	 *  Based on the hexadecimal representation of a integer, where place denotes
	 *  the position of the lowest positioned digit of the integer (e.g. the 
	 *  beginning digit if the integer is spanned on bytes going left to right) 
	 *  and length gives the total length of the hexadecimal representation of 
	 *  the integer (e.g. 8 if storage area is 4 bytes) returns the integer
	 *  value contained in the string.
	 */
	private static int parseHexInt(String message, int place, int length) {
		String hex = "";
		try {
			for (int i = 0; i < length; ++i) {
				hex += message.charAt(place++);
			}
		} catch (Exception e) {
			return 0;
		}
		return Integer.parseInt(hex, 16);
	}

	// Decodes length hex digits starting at place, four per character; zero characters are skipped
	private static String decodeHexText(String message, int place, int length) {
		String text = "";
		try {
			for (int i = 0; i < length; i += 4) {
	
				char c1 = message.charAt(place++);
				char c2 = message.charAt(place++);
				char c3 = message.charAt(place++);
				char c4 = message.charAt(place++);
				
				byte b = (byte) (Character.digit(c1, 16) << 4 | Character.digit(c2, 16));
				byte b2 = (byte) (Character.digit(c3, 16) << 4 | Character.digit(c4, 16));
				
				int charCode = (b << 8);
				charCode |= (b2 & 0xFF);
				if (charCode != 0) {
					text += (char) charCode;
				}
			}
		} catch (Exception e) {
		}

		return text;
	}


	public void commandAction(Command command, Displayable disp) {
		int index = 0;
		if (currentCommands != null) {
			// Find the selected command
			for (; index < currentCommands.length; ++index) {
				if (currentCommands[index] == command) {
					break;
				}
			}
		}
		
		switch (state) {

//Nick screen
		case(0):
			// Saves the typed nick, cut to 15 characters, then returns to the menu or ends the
			// flow; any other command breaks to the code after the switch.
			if (command == okCommand) {
				String nick = nickBox.getString();
				if (nick.length() > 15)
					nick = nick.substring(0, 15);
				nick.trim();
				HighScores.getName().trim();
				HighScores.setName(nick);
				HighScores.save();
				if(loggedIn )
					showMenuForm();
				else
					finished = true;
				return;
			}
			break;
			
		case(1):
			break;

//Error screen
		case(2):
			if (index == 0) {
				showNickForm();
			} else  if(loggedIn)
				showMenuForm();
			else
				finished = true;
			
			return;

//List screen, HiScore presented
		case(3):
			if(loggedIn)
				showMenuForm();
			else
				finished = true;
			return;
			
		// Used both for the upload form and while an SMS is being sent; the sent form has no
		// commands, so only the upload form reaches this case.
		case(11):
			if(index == 1)
				showMenuForm();
			else
				showSentForm();
			return;
			
//Message
		case(4):
			finished = true;
			return;
			
		case(5):
			if(loggedIn)
				showMenuForm();
			else
				finished = true;
			return;
			
		case(6):
			finished = true;
			return;
			
//Confirm nick
		case(7):
			// Adopts the suggested nick and reopens the upload form in state 1, so Ok submits
			// again under the new name.
			if (index == 0) {//CHOOSE ALT NICK
				HighScores.setName(alternativeNick);
				showNickForm();
				return;
			}
			else if(index == 1){//ENTER A NEW NICK
				// A fresh empty nickname box in state 0; case 0 tests okCommand directly, so the
				// confirm commands still in currentCommands do no harm.
				createNickBox("");
				Display.getDisplay(Oilrig.instance).setCurrent(null);
				Display.getDisplay(midlet).setCurrent(nickBox);
				
				state = 0;
				return;
			}
			else if(index == 2){//CHOOSE CANCEL
				finished = true;
				return;
			}
			// falls through to the menu handling
			
		case(8):
			// Exit, or any command while the score is 0, ends the flow.
			if (index == 3 || HighScores.score == 0) {
				finished = true;
				return;
			}
			else if (index == 0) {
				showSmsForm();
				return;
			}
			else if (index == 1) {
				showResultForm();
				return;
			}
			else if (index == 2) {
				// Clear zeroes and saves the stored score, then rebuilds the menu, which now
				// offers only Exit.
				HighScores.score = 0;
				HighScores.save();
				showScoreMenu();
				showMenuForm();
				return;
			}
			// falls through to the SMS number handling
			
		case(9):
			// Any command on the number box lands here: an empty number returns to the menu,
			// otherwise the text box follows.
			smsNumber = smsNumberBox.getString();
			if (smsNumber.compareTo("") == 0) {
				showMenuForm();
				return;
			}
			showMessageForm();
			return;
			
		case(10):
			// Stores the text and raises smsPending through showSentFormAndSend; the worker does
			// the sending.
			message = messageBox.getString();
			showSentFormAndSend();
			return;

		default:
			return;
		}


		// Reached from state 1 and from state 0 with a command other than Ok: index 0 submits,
		// otherwise the menu or the end of the flow.
		if (index == 0) {
			showSentFormSubmit();
		} else if(loggedIn){
				showMenuForm();
		} else {
			finished = true;
		}
	}


	/**
	 * Draws nothing, since all content is shown on forms and text boxes.
	 */
	public void paint(Graphics g) {
	}

	private int getScore() {
		return this.score;
	}

}
