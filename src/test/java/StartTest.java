import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class StartTest
{
	@Test
	public void startShowsTheLogosTheIntroAndTheMainMenu() throws Exception
	{
		Phone.waitFor(new Phone.Condition() { public boolean holds()
		{
			return Phone.current() instanceof SplashScreen && ((SplashScreen) Phone.current()).splashLogo.isVisible();
		} });
		final SplashScreen splash = (SplashScreen) Phone.current();
		Phone.waitFor(new Phone.Condition() { public boolean holds()
		{
			return splash.supportLogo.isVisible() && !splash.splashLogo.isVisible();
		} });
		Phone.waitFor(new Phone.Condition() { public boolean holds() { return Phone.current() instanceof IntroScreen; } });
		long skipped = System.currentTimeMillis();
		Phone.key(-4);
		Oilrig oilrig = Phone.mainMenu();
		assertTrue(System.currentTimeMillis() - skipped < 2000);
		String[] entries = { "Start", "Highscore", "Instructions", "About", "Options", "Exit" };
		assertEquals(entries.length, oilrig.screens.size());
		for (int i = 0; i < entries.length; i++)
			assertEquals(entries[i], oilrig.screens.getString(i));
	}
}
