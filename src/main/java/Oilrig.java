import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
* The MIDlet: loads the sprites, shows the splash and the intro,
* then runs the main menu, the game and the highscores on a
* thread of its own, since the screens sleep and wait
*/

public class Oilrig extends MIDlet implements Runnable
{

	/**
	 * Set by the constructor, so it holds the last MIDlet built; the tests reach the running game
	 * through it.
	 */
	public static Oilrig instance;

	public Thread thread;
	public SpriteLoader loader;
	public MainMenu screens;
	public GameCanvas game;
	public RegistrationScreen registration;

	public Oilrig()
	{
		instance = this;
	}

	public void startApp()
	{
		// startApp runs again after every pause; the null check keeps one game thread for the life
		// of the MIDlet.
		if (thread == null)
		{
			thread = new Thread(this);
			thread.start();
		}
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}

	public void run()
	{
		// Options: 0 = on
		SpriteLoader.musicOn = Settings.getInt("oilrig.setup.sound", 0) == 0;
		SpriteLoader.vibrationOn = Settings.getInt("oilrig.setup.vibration", 0) == 0;

		loader = new SpriteLoader();

		SplashScreen splash = new SplashScreen(loader);
		Display.getDisplay(this).setCurrent(splash);
		splash.blink();

		IntroScreen intro = new IntroScreen(loader);
		Display.getDisplay(this).setCurrent(intro);
		intro.run();

		screens = new MainMenu();
		game = new GameCanvas(loader);
		registration = new RegistrationScreen(this, Strings.labels, 0, "0");

		while (true)
		{
			Display.getDisplay(this).setCurrent(screens);
			screens.waitForStart();
			if (screens.selectedMode == 1)
			{
				Display.getDisplay(this).setCurrent(game);
				game.restartGame();
				game.run();
				// Only a score above the one kept on the phone opens the registration.
				if (game.score > HighScores.score) registration.startWithScore(game.score);
			}
			else if (screens.selectedMode == 2)
			{
				registration.showMenu();
			}
		}
	}

}
