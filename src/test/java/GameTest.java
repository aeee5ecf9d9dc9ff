/*
 * Drives the game through the phone's keys and menus, and through its fields where keys would be
 * too slow: most tests start at the main menu, force a situation, then quit back to it for the
 * next test. The last two tests call restartGame, update and startLevel themselves, so no game
 * thread moves anything under them. The explore helper searches every place the hero reaches with
 * the four movement keys, proving each of the ten levels can be finished.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class GameTest
{
	// Main menu > Start, until the first level runs
	static GameCanvas start() throws Exception
	{
		final Oilrig oilrig = Phone.mainMenu();
		Phone.choose(0);
		Phone.showing(oilrig.game);
		// The game counts as started once its running flag is set, not merely when its canvas is
		// shown.
		Phone.waitFor(new Phone.Condition() { public boolean holds() { return oilrig.game.running; } });
		return oilrig.game;
	}

	// In-game menu > Quit, back to the main menu (a new highscore asks for the nick)
	static void quit(GameCanvas game) throws Exception
	{
		// Read before quitting, with the same comparison Oilrig.run makes after the game returns,
		// since only a score above the kept one brings the alert and the nick box.
		boolean highscore = game.score > HighScores.score;
		// Key -4 opens the in-game menu, whose entry 3 is Quit.
		Phone.key(-4);
		Phone.showing(game.menu);
		Phone.choose(3);
		if (highscore)
		{
			Phone.waitFor(new Phone.Condition() { public boolean holds() { return Phone.current() instanceof Alert; } });
			Phone.press("OK");
			Phone.showing(Oilrig.instance.registration.nickBox);
			Phone.press("Ok");
		}
		Phone.showing(Oilrig.instance.screens);
	}

	static void waitForState(final GameCanvas game, final int state) throws Exception
	{
		Phone.waitFor(new Phone.Condition() { public boolean holds() { return game.state == state; } });
	}

	@Test
	public void startPlaysTheFirstLevel() throws Exception
	{
		final GameCanvas game = start();
		assertEquals(0, game.level);
		assertEquals(3, game.player.livesLeft);
		assertEquals(165, game.player.heroX);
		for (int i = 0; i < game.tools.length; i++)
			assertTrue(game.tools[i].isVisible());
		final int x = game.player.heroX;
		// Key 52, the digit 4, walks left; it is held only until heroX drops below the start value
		// of 165.
		Phone.hold(52, new Phone.Condition() { public boolean holds() { return game.player.heroX < x; } });
		quit(game);
	}

	@Test
	public void zeroPausesAndResumesAndUpEndsAPausedGame() throws Exception
	{
		final GameCanvas game = start();
		Phone.key(48);
		Phone.waitFor(new Phone.Condition() { public boolean holds() { return game.paused; } });
		// Unchanged after 200 ms shows the drones are frozen while paused; a change after the
		// second 0 shows they move again.
		final int x = game.drones[1].posX;
		Thread.sleep(200);
		assertEquals(x, game.drones[1].posX);
		Phone.key(48);
		Phone.waitFor(new Phone.Condition() { public boolean holds() { return game.drones[1].posX != x; } });
		// Up (-1) does nothing while the game runs and ends it only after 0 has paused it.
		Phone.key(-1);
		assertTrue(game.running);
		Phone.key(48);
		Phone.key(-1);
		Phone.showing(Oilrig.instance.screens);
		assertFalse(game.running);
	}

	@Test
	public void theMenuKeyOffersResumeInstructionsOptionsAndQuit() throws Exception
	{
		GameCanvas game = start();
		MainMenu screens = Oilrig.instance.screens;
		Phone.key(-4);
		Phone.showing(game.menu);
		Phone.choose(1);
		Phone.showing(screens.instructionsForm);
		Phone.press("Back");
		Phone.showing(game.menu);
		Phone.choose(2);
		Phone.showing(screens.optionsList);
		// Unselecting entry 1 turns vibration off, which takes effect on Back.
		screens.optionsList.setSelectedIndex(1, false);
		Phone.press("Back");
		Phone.showing(game.menu);
		assertFalse(SpriteLoader.vibrationOn);
		Phone.choose(0);
		Phone.showing(game);
		assertFalse(game.paused);
		quit(game);
	}

	@Test
	public void aHitCostsALifeAndTheLastOneEndsTheGame() throws Exception
	{
		final GameCanvas game = start();
		// Moving drone 1 onto the hero's x is enough to hit him; after dying he is back at the
		// start x of 165 with one life fewer.
		game.drones[1].posX = game.player.heroX;
		Phone.waitFor(new Phone.Condition() { public boolean holds() { return game.player.dying; } });
		assertEquals(2, game.player.livesLeft);
		Phone.waitFor(new Phone.Condition() { public boolean holds() { return !game.player.dying; } });
		assertEquals(165, game.player.heroX);
		// With one life left the next hit ends the game, which then returns to the main menu by
		// itself.
		game.player.livesLeft = 1;
		game.drones[1].posX = game.player.heroX;
		waitForState(game, GameCanvas.STATE_GAME_OVER);
		assertTrue(game.gameOverSprite.isVisible());
		Phone.showing(Oilrig.instance.screens);
	}

	@Test
	public void fireStunsTheDroneInFrontAndBehindTheHeroGetsHit() throws Exception
	{
		final GameCanvas game = start();
		Hero hero = game.player;
		// A drone ten pixels to the hero's left is in front and is stunned by 5 (key 53) without a
		// life lost; one at his height twelve pixels to the right is behind, stays unstunned and
		// still costs a life.
		game.drones[1].posX = hero.heroX - 10;
		Phone.key(53);
		Phone.waitFor(new Phone.Condition() { public boolean holds() { return game.drones[1].isStunned(); } });
		assertEquals(3, hero.livesLeft);
		game.drones[0].posY = hero.heroY;
		game.drones[0].posX = hero.heroX + 12;
		Phone.key(53);
		Phone.waitFor(new Phone.Condition() { public boolean holds() { return game.player.dying; } });
		assertFalse(game.drones[0].isStunned());
		assertEquals(2, hero.livesLeft);
		Phone.waitFor(new Phone.Condition() { public boolean holds() { return !game.player.dying; } });
		quit(game);
	}

	@Test
	public void toolsScoreTheTimeLeftAndTheLeakEndsTheLevel() throws Exception
	{
		final GameCanvas game = start();
		Hero hero = game.player;
		for (int i = 0; i < game.drones.length; i++)
			game.drones[i].spawn(-1, -1);
		for (int i = 0; i < game.tools.length; i++)
		{
			final Bonus tool = game.tools[i];
			assertEquals(0, game.state);
			// Placing the hero on a tool's position lets the game thread take it, which hides the
			// tool.
			hero.heroX = tool.posX;
			hero.heroY = tool.posY;
			Phone.waitFor(new Phone.Condition() { public boolean holds() { return !tool.isVisible(); } });
		}
		// Each of the three tools must give more than 70 and at most 80 points, so the total lies
		// between 211 and 240.
		assertTrue(game.score > 3 * 70 && game.score <= 3 * 80);
		// Four pixels left of the goal reaches the leak; the level then passes on to level 1 with
		// the hero at its start x of 168.
		hero.heroX = game.goalX - 4;
		hero.heroY = game.goalY;
		waitForState(game, GameCanvas.STATE_LEVEL_COMPLETE);
		assertTrue(game.levelCompleteSprite.isVisible());
		waitForState(game, GameCanvas.STATE_PLAYING);
		assertEquals(1, game.map.level);
		assertEquals(168, hero.heroX);
		quit(game);
	}

	@Test
	public void bombsExplodeAndHitTheHeroNearBy() throws Exception
	{
		GameCanvas game = Phone.mainMenu().game;
		game.restartGame();
		Hero hero = game.player;
		Bomb bomb = game.drones[2].bomb;
		bomb.state = Bomb.STATE_IDLE;	// a bomb that an earlier game left falling
		// Dropped three pixels below the hero, the bomb explodes within 30 updates and one hero
		// update finds him in range; 30 more updates end the explosion and set the bomb idle.
		bomb.drop(hero.heroX, hero.heroY + 3, true);
		assertTrue(bomb.sprite.isVisible());
		for (int i = 0; i < 30 && !bomb.isExploding(); i++)
			bomb.update();
		assertTrue(bomb.isExploding());
		hero.update();
		assertTrue(hero.dying);
		assertEquals(2, hero.livesLeft);
		for (int i = 0; i < 30; i++)
			bomb.update();
		assertFalse(bomb.sprite.isVisible());
		assertEquals(Bomb.STATE_IDLE, bomb.state);
	}

	// Hero's rules over the ten maps, the drones left out: from the start of
	// each level, all places reached by walking and ladders take the three
	// tools and one of them finishes the level at the leak
	@Test
	public void everyLevelCanBeFinishedAndTheTenthCompletesTheGame() throws Exception
	{
		final GameCanvas game = Phone.mainMenu().game;
		game.restartGame();
		for (int level = 0; level < 10; level++)
		{
			// Level 0 comes from restartGame; later levels are started directly, and newLevel is
			// cleared by hand because no game thread does it.
			if (level > 0) game.startLevel(true);
			for (int i = 0; i < game.drones.length; i++)
				game.drones[i].spawn(-1, -1);
			int score = game.score;
			// The second pass starts from where the first left the hero, with an empty seen set,
			// so places visited before the last tool was taken are tried again.
			explore(game);
			explore(game);
			for (int i = 0; i < game.tools.length; i++)
				assertFalse("level " + (level + 1), game.tools[i].isVisible());
			assertTrue(game.score >= score + 30);
			assertTrue("level " + (level + 1), game.newLevel);
			assertEquals(level + 1, game.level);
			game.newLevel = false;
		}
		game.running = true;
		// Run on a thread of its own so the test can watch for the game-complete state and then
		// for running to go false.
		new Thread() { public void run() { game.startLevel(false); } }.start();
		waitForState(game, GameCanvas.STATE_GAME_COMPLETE);
		assertTrue(game.gameCompleteSprite.isVisible());
		Phone.waitFor(new Phone.Condition() { public boolean holds() { return !game.running; } });
	}

	/**
	 * Breadth-first search: from each queued place it tries walking (52, 54) and climbing (50,
	 * 56), keys the end place as an "x,y" string and queues places not seen before, stopping once
	 * newLevel is set.
	 */
	static void explore(GameCanvas game)
	{
		Hero hero = game.player;
		int[] keys = { 52, 54, 50, 56 };
		Hashtable seen = new Hashtable();
		Vector todo = new Vector();
		todo.addElement(new int[] { hero.heroX, hero.heroY });
		while (!todo.isEmpty() && !game.newLevel)
		{
			int[] at = (int[]) todo.elementAt(0);
			todo.removeElementAt(0);
			for (int k = 0; k < keys.length && !game.newLevel; k++)
			{
				hero.heroX = at[0];
				hero.heroY = at[1];
				hero.climbing = hero.moving = false;
				hero.state = Hero.DIR_RIGHT;
				hero.keyPressed(keys[k]);
				// At least one update, then more while climbing or goalReached is set, capped at
				// 200 so a move that never settles still ends.
				for (int steps = 0; (steps == 0 || hero.climbing || hero.goalReached) && steps < 200 && !game.newLevel; steps++)
					hero.update();
				hero.keyReleased(keys[k]);
				String place = hero.heroX + "," + hero.heroY;
				if (seen.get(place) == null)
				{
					seen.put(place, place);
					todo.addElement(new int[] { hero.heroX, hero.heroY });
				}
			}
		}
	}
}
