package com.siemens.mp.color_game;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Siemens phone's com.siemens.mp.color_game.TiledLayer: hands
 * on to MIDP 2.0's javax.microedition.lcdui.game.TiledLayer.
 */
public class TiledLayer extends javax.microedition.lcdui.game.TiledLayer
{
	public TiledLayer( int columns, int rows, Image image, int tileWidth, int tileHeight)
	{
		super( columns, rows, image, tileWidth, tileHeight);
	}
}
