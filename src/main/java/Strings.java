/**
* The game's English texts: the menus, About and Instructions
* by number, and the labels of the highscore screens
*/

public class Strings
{

	public static final String[] texts = new String[]
	{
		"Start", "Highscore", "Instructions", "About", "Options", "Exit",	// 0-5 main menu
		"Oil Rig", "(c) Kiloo", "Version 1.0",	// 6-8 About
		"Resume", "", "",	// 9 in-game menu
		"Stop the leak on the oil rig: collect the three tools, the sooner the more points, then reach the leak.",	// 12-14 Instructions
		"4 and 6 walk, 2 and 8 climb the ladders, 5 fires and stuns the drones. Mind the pirates' bombs.",
		"0 pauses the game, Up ends a paused game, the right key opens the menu.",
	};

	// RegistrationScreen's labels, by the index it uses
	public static final String[] labels = new String[]
	{
		"Ok", "Back",	// 0-1 commands
		"Accept", "New nick", "Exit",	// 2-4 alternative nick commands
		"Ok",	// 5
		"Highscore", "points",	// 6-7 score
		"Upload", "Upload your score to the highscore server?",	// 8-9
		"Please wait", "Connecting...",	// 10-11
		"Error", "The highscore server could not be reached.",	// 12-13
		"Highscores",	// 14
		"Message",	// 15
		"Nick taken", "The nick is taken. Use ", "instead?",	// 16-18
		"Nick",	// 19
		"Players:", "Top four:\n",	// 20-21
		"", "", "", "",	// 22-25 not used
		"SMS", "The SMS could not be sent.",	// 26-27
		"Phone number", "Message",	// 28-29
		"Oil Rig highscore",	// 30 SMS heading
	};

	public static String get(int n)
	{
		return texts[n];
	}

	// The English texts are their own names
	public static String get(String name)
	{
		return name;
	}

}
