package com.siemens.mp.game;

/**
 * Stand-in for the Siemens phone's com.siemens.mp.game.MelodyComposer: collects
 * the notes of a melody for the speaker stand-in, Melody.
 */
public class MelodyComposer
{
	private int bpm;
	private int notes;

	public void setBPM( int bpm)
	{
		this.bpm = bpm;
	}

	public void appendNote( int note, int length)
	{
		// Only counts, unlike Siemens.
		notes++;
	}

	public Melody getMelody()
	{
		return new Melody( notes, bpm);
	}
}
