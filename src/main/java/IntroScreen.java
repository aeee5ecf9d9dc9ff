/*
 * Animated intro canvas: the constructor layers four sprites from the loader and builds a melody
 * from the note and duration tables, then run() counts ticks of roughly 10 ms each. On those ticks
 * it slides the back layer and character upward, starts the tune, reveals the logo, and ends at
 * tick 300 or when keyPressed clears the shared running flag. run() blocks until then, so it needs
 * its own thread.
 */
import com.siemens.mp.color_game.LayerManager;
import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class IntroScreen extends Canvas
{
	
	public SpriteHandle back;
	public SpriteHandle logo;
	public SpriteHandle character;
	public SpriteHandle background;

	public int time;
	public boolean running;
	public LayerManager layers;

	/**
	 * Paired by index with durations, which the constructor's loop reads at each note index, so
	 * both arrays must keep the same length, now 40.
	 */
	public int[] notes = new int[] { 19,24,58,19,26,58,19,29,28,26,28,19,24,33,31,28,29,26,58,58,19,24,58,19,26,58,19,29,28,26,28,24,29,28,29,31,19,24,58,58 };
	public int[] durations = new int[] { 3,2,3,3,2,3,3,2,3,3,2,2,2,2,2,3,3,1,2,3,3,2,3,3,2,3,3,2,3,3,2,2,2,3,3,2,2,1,3,2 };
	public MelodyComposer composer;
	public Melody melody;

	public IntroScreen( SpriteLoader loader)
	{
		layers = new LayerManager();
		
		// load sprites
		background = loader.getSprite( "intro_bg.spr");
		background.setPosition(0,0);
		background.setVisible(true);

		back = loader.getSprite( "intro_back.spr");
		back.setPosition(0,200);
		back.setVisible(true);

		logo = loader.getSprite( "intro_logo.spr");
		logo.setVisible(false);
		logo.setPosition(0,2);

		character = loader.getSprite( "intro_char.spr");
		character.setPosition(0,200);
		character.setVisible(true);

		layers.append( logo.getSprite());
		layers.append( character.getSprite());
		layers.append( back.getSprite());
		layers.append( background.getSprite());

		try
		{
			composer =  new MelodyComposer();
			composer.setBPM(120);
			
			for ( int i=0 ; i<notes.length ; i++ )
			{
				composer.appendNote( notes[i], durations[i] );
			}
			melody = composer.getMelody();
		} catch (Exception ex) {}
	}

    public void keyPressed(int keyCode)
    {
        switch (keyCode)
        {
            case -4:
                running = false;
                Melody.stop();
                break;
        }
    }
	

	public void run()
    {
		running = true;
		time = 0;
		while ( running )
    	{
			try
    		{
    			Thread.sleep( 10 );
			} catch ( Exception ex ) {}
    		time++;
    		if ( time==45 && SpriteLoader.musicOn ) melody.play();

    		// back layer
    		back.setPosition( 101-back.sourceWidth, 80-(time/2));
    		// The back layer rises half a pixel per tick with its right edge at x 101, e.g. tick
    		// 40 gives y 60; this stops it once y would pass 80 minus its height.
    		if ( back.getY()<80-back.sourceHeight) back.setPosition( 101-back.sourceWidth, 80-back.sourceHeight);
    		
    		// chap
    		character.setPosition( 0, 80-time+10);
    		// The character rises a pixel per tick, e.g. tick 40 gives y 50, and this holds it at
    		// 90 minus its height.
    		if ( character.getY()<80-character.sourceHeight+10) character.setPosition( 0, 80-character.sourceHeight+10);
    		
    		if ( time>106 ) logo.setVisible(true);
    		
    		if ( time>=300) running = false;
    		repaint();
    	}
    }
	
	
	public void paint( Graphics g )
	{
        layers.paint(g,0,0);
	}

}
