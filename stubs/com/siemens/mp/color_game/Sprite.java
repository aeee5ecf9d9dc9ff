package com.siemens.mp.color_game;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Siemens phone's com.siemens.mp.color_game.Sprite: hands on
 * to MIDP 2.0's javax.microedition.lcdui.game.Sprite.
 */
public class Sprite extends javax.microedition.lcdui.game.Sprite
{
	public Sprite( Image image)
	{
		super( image);
	}

	public Sprite( Image image, int frameWidth, int frameHeight)
	{
		super( image, frameWidth, frameHeight);
	}
}
