package com.siemens.mp.game;

/**
 * Stand-in for the phone's speaker (com.siemens.mp.game.Melody): plays
 * nothing, it says on System.out what it was asked.
 */
public class Melody
{
	private int notes;
	private int bpm;

	Melody( int notes, int bpm)
	{
		this.notes = notes;
		this.bpm = bpm;
	}

	public void play()
	{
		System.out.println( "Melody: play " + notes + " notes at " + bpm + " bpm");
	}

	public static void stop()
	{
		System.out.println( "Melody: stop");
	}
}
