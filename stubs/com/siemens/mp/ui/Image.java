package com.siemens.mp.ui;

/**
 * Stand-in for the Siemens phone's com.siemens.mp.ui.Image: decodes images of
 * one byte a pixel, blue<<5 | green<<2 | red (3, 3 and 2 bits), where 192 is
 * transparent, into MIDP images.
 */
public class Image
{
	public static final int TRANSPARENT = 192;

	public static javax.microedition.lcdui.Image createRGBImage( byte[] data, int width, int height, int bitsPerPixel)
	{
		int[] argb = new int[width*height];
		for ( int i=0 ; i<argb.length ; i++ )
		{
			int pixel = data[i] & 0xff;
			if ( pixel==TRANSPARENT ) continue;
			int blue = (pixel >> 5) * 255 / 7;
			int green = ((pixel >> 2) & 7) * 255 / 7;
			int red = (pixel & 3) * 255 / 3;
			argb[i] = 0xff000000 | (red << 16) | (green << 8) | blue;
		}
		return javax.microedition.lcdui.Image.createRGBImage( argb, width, height, true);
	}
}
