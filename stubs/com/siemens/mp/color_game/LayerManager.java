package com.siemens.mp.color_game;

/**
 * Stand-in for the Siemens phone's com.siemens.mp.color_game.LayerManager:
 * hands on to MIDP 2.0's javax.microedition.lcdui.game.LayerManager.
 */
public class LayerManager extends javax.microedition.lcdui.game.LayerManager
{
}
