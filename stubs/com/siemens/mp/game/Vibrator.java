package com.siemens.mp.game;

/**
 * Stand-in for the phone's vibrator (com.siemens.mp.game.Vibrator): it says on
 * System.out what it was asked.
 */
public class Vibrator
{
	public static void triggerVibrator( int duration)
	{
		System.out.println( "Vibrator: on for " + duration + " ms");
	}

	public static void stopVibrator()
	{
		System.out.println( "Vibrator: off");
	}
}
