/*
 * Checks the start sequence on the phone, splash logos, intro, skipping it and the main menu's six
 * entries, and that SpriteLoader reads palette indexes above 127.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.app.util.MIDletResourceLoader;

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
		// The support logo must replace the splash logo before the intro.
		Phone.waitFor(new Phone.Condition() { public boolean holds()
		{
			return splash.supportLogo.isVisible() && !splash.splashLogo.isVisible();
		} });
		Phone.waitFor(new Phone.Condition() { public boolean holds() { return Phone.current() instanceof IntroScreen; } });
		// Key -4 skips the intro; the main menu must follow in under 2 seconds.
		long skipped = System.currentTimeMillis();
		Phone.key(-4);
		Oilrig oilrig = Phone.mainMenu();
		assertTrue(System.currentTimeMillis() - skipped < 2000);
		String[] entries = { "Start", "Highscore", "Instructions", "About", "Options", "Exit" };
		assertEquals(entries.length, oilrig.screens.size());
		for (int i = 0; i < entries.length; i++)
			assertEquals(entries[i], oilrig.screens.getString(i));
	}

	@Test
	public void spritesOfMoreThan128ColoursLoad() throws Exception
	{
		// Waits for the MIDlet's own loader, so the swapped class loader below reaches only the
		// loader this test makes.
		Phone.waitFor(new Phone.Condition() { public boolean holds() { return Oilrig.instance != null && Oilrig.instance.loader != null; } });
		// a new SpriteLoader reads res1.dat as ten sprites of 1 x 1 pixel: colour 150 of 200, pure red
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < 10; i++)
		{
			out.writeInt(16);
			out.writeShort(1);
			out.writeShort(1);
			// 200 colours, more than 128, and below pixel index 150, which as a signed byte is
			// -106, so only an unsigned read picks the red entry.
			out.write(200);
			out.writeShort(0);
			for (int c = 0; c < 200; c++)
				out.write(c == 150 ? new byte[] { -1, 0, 0 } : new byte[3]);
			out.write(150);
		}
		final byte[] res1 = bytes.toByteArray();
		final ClassLoader phone = MIDletResourceLoader.classLoader;
		// Only spr/res1.dat is replaced; other resources still come from the phone's loader, which
		// the finally block restores.
		MIDletResourceLoader.classLoader = new ClassLoader(phone) { public InputStream getResourceAsStream(String name)
		{
			return name.equals("spr/res1.dat") ? new ByteArrayInputStream(res1) : phone.getResourceAsStream(name);
		} };
		SpriteLoader loader;
		try
		{
			loader = new SpriteLoader();
		}
		finally
		{
			MIDletResourceLoader.classLoader = phone;
		}
		int[] pixel = new int[1];
		loader.sprites[0][9].image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		// The tenth sprite of the first set must read as opaque red.
		assertEquals(0xffff0000, pixel[0]);
	}
}
