/*
 * Main menu shown as an implicit list. commandAction maps the selected index to an action. The
 * first two entries set startRequested with mode 1 or 2. The next three switch to the
 * instructions, about and options screens. The last entry saves settings and destroys the MIDlet.
 * Each sub-screen's Back command returns to this list. waitForStart blocks its caller until a
 * start entry is chosen.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class MainMenu extends List implements CommandListener {
	
	public Form highscoreForm, instructionsForm, aboutForm;
	public List optionsList;
	public MIDlet midlet;

	public boolean startRequested = false;
	public int selectedMode;
	
	public void commandAction(Command aCommand, Displayable aDisplay) {
		if (aDisplay==this) {
			// Cases follow the order of the append calls in the constructor, so reordering entries
			// means renumbering these cases.
			switch (getSelectedIndex()) {
				case 0:
					// Runs garbage collection before the game loads its resources.
					System.gc();
					startRequested = true;
					selectedMode = 1;
					break;
				case 1:
					System.gc();
					startRequested = true;
					selectedMode = 2;
					break;
				case 2:

               		Display.getDisplay(midlet).setCurrent(instructionsForm);
					break;
				case 3:
               		Display.getDisplay(midlet).setCurrent(aboutForm);
					break;
				case 4:
					Display.getDisplay(midlet).setCurrent(optionsList);
					break;
				case 5:
					Settings.save();
					Display.getDisplay(midlet).setCurrent(null);
					Oilrig.instance.destroyApp(true);
					break;
			}
			
		} else if (aDisplay==highscoreForm) {
               Display.getDisplay(midlet).setCurrent(this);
		} else if (aDisplay==instructionsForm) {
               Display.getDisplay(midlet).setCurrent(this);
		} else if (aDisplay==aboutForm) {
               Display.getDisplay(midlet).setCurrent(this);
		} else if (aDisplay==optionsList) {
			// Options are applied when Back is pressed on the list.
			SpriteLoader.musicOn = optionsList.isSelected(0);
			SpriteLoader.vibrationOn = optionsList.isSelected(1);
			// Stores 0 when a feature is enabled and 1 when it is disabled.
			Settings.putInt("oilrig.setup.sound", SpriteLoader.musicOn?0:1);
			Settings.putInt("oilrig.setup.vibration", SpriteLoader.vibrationOn?0:1);
               Display.getDisplay(midlet).setCurrent(this);
		}
	} 

	public void waitForStart()
	{
		// Clears the flag first, so a start chosen before this call is ignored. The loop then
		// polls every 50 ms on the calling thread.
		startRequested = false;
		while (!startRequested) 
		{
			try {
				Thread.sleep(50);
			} catch (Exception e) {};
		}
	}
	
	public MainMenu() {
		super("Oil Rig", IMPLICIT);

		// Oilrig.instance must already be set when the menu is built.
		midlet = Oilrig.instance;

		//append (Menu elements);
		append(Strings.get("Start"), null);
		append(Strings.get("Highscore"), null);
		append(Strings.get("Instructions"), null);
		append(Strings.get("About"), null);
		append(Strings.get("Options"), null);
		append(Strings.get("Exit"), null);

		aboutForm = new Form(Strings.get("About"));
		aboutForm.append(Strings.get(6) + "\n");
		aboutForm.append(Strings.get(7) + "\n");
		aboutForm.append(Strings.get(8) + "\n");
		
		aboutForm.addCommand(new Command(Strings.get("Back"), Command.BACK, 1));
		aboutForm.setCommandListener(this);
		
		optionsList = new List(Strings.get("Options"), Choice.MULTIPLE);
		optionsList.append(Strings.get("Sounds"), null);
		optionsList.append(Strings.get("Vibration"), null);

		// Checkboxes start from the current SpriteLoader flags, which must therefore be loaded
		// before construction.
		boolean flags[] = new boolean[] { SpriteLoader.musicOn, SpriteLoader.vibrationOn };

		optionsList.setSelectedFlags(flags);
		
		optionsList.addCommand(new Command(Strings.get("Back"), Command.BACK, 1));
		optionsList.setCommandListener(this);
		
		instructionsForm = createInstructionsForm();

		setCommandListener(this);	
	}

	private Form createInstructionsForm()
	{
		Form form = new Form(Strings.get("Instructions"));
		form.append("Oil Rig\n\n");
		form.append(Strings.get(12) + "\n");
		form.append(Strings.get(13) + "\n\n");
		form.append(Strings.get(14) + "\n");
		
		form.addCommand(new Command(Strings.get("Back"), Command.BACK, 1));
		form.setCommandListener(this);
		
		return form;
	}
}
