/*
 * Checks the main menu's Instructions, About and Options screens on the running MIDlet, and that
 * the chosen options are saved when Exit ends it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

@RunWith(Phone.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)	// options last: its Exit ends the MIDlet
public class MenuTest
{
	@Test
	public void instructionsAndAboutShowTheirTextsAndBackReturns() throws Exception
	{
		Oilrig oilrig = Phone.mainMenu();
		Phone.choose(2);
		Phone.showing(oilrig.screens.instructionsForm);
		// Text 12 opens the Instructions and text 6 is the game's name on About.
		assertTrue(text(oilrig.screens.instructionsForm).indexOf(Strings.get(12)) >= 0);
		Phone.press("Back");
		Phone.showing(oilrig.screens);
		Phone.choose(3);
		Phone.showing(oilrig.screens.aboutForm);
		assertTrue(text(oilrig.screens.aboutForm).indexOf(Strings.get(6)) >= 0);
		Phone.press("Back");
		Phone.showing(oilrig.screens);
	}

	@Test
	public void optionsAreSavedByExitForTheNextStart() throws Exception
	{
		Oilrig oilrig = Phone.mainMenu();
		assertTrue(SpriteLoader.musicOn && SpriteLoader.vibrationOn);
		Phone.choose(4);
		Phone.showing(oilrig.screens.optionsList);
		// Unselecting entry 0 turns sound off and leaves vibration on.
		oilrig.screens.optionsList.setSelectedIndex(0, false);
		Phone.press("Back");
		Phone.showing(oilrig.screens);
		assertFalse(SpriteLoader.musicOn);
		assertTrue(SpriteLoader.vibrationOn);

		// Exit is entry 5; the test waits until the emulator no longer runs this MIDlet.
		Phone.choose(5);
		Phone.waitFor(new Phone.Condition() { public boolean holds() { return org.microemu.MIDletBridge.getCurrentMIDlet() != Oilrig.instance; } });
		Settings.values = null;	// as the next start reads them
		// Each default is the opposite of the expected value, so both results come from the saved
		// settings: sound 1 is off, vibration 0 is on.
		assertEquals(1, Settings.getInt("oilrig.setup.sound", 0));
		assertEquals(0, Settings.getInt("oilrig.setup.vibration", 1));
	}

	static String text(Form form)
	{
		String text = "";
		// Every item must be a StringItem, or the cast fails.
		for (int i = 0; i < form.size(); i++)
			text += ((StringItem) form.get(i)).getText();
		return text;
	}
}
