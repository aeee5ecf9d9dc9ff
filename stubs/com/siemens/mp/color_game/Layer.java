package com.siemens.mp.color_game;

/**
 * Stand-in for the Siemens phone's com.siemens.mp.color_game.Layer, with the
 * members the game calls. The layers themselves are MIDP 2.0's
 * javax.microedition.lcdui.game classes, which the Siemens ones mirror.
 */
public interface Layer
{
	public void setPosition( int x, int y);

	public void setVisible( boolean visible);
}
