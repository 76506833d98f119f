package com.taltator.crazyeights;

import android.view.View;

import com.taltator.crazyeights.game.logic.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void startDealsAGameAfterTheSplash() throws Exception {
		FakeGL gl = FakeGL.startDealtGame();
		GameState state = gl.gameLogic.getGameState();
		// Default rules: four players, five cards each from one 52-card deck. The player's hand
		// stays as dealt until the player acts; the others may already have played or drawn.
		assertEquals(5, state.hands[0].size());
		int inHands = 0;
		for (int i = 0; i < 4; i++) {
			assertTrue(state.hands[i].size() > 0);
			inHands += state.hands[i].size();
		}
		assertTrue(state.pile.size() >= 1);
		assertEquals(52, inHands + state.pile.size() + state.deck.size());
		assertEquals(View.INVISIBLE, gl.activity.findViewById(R.id.splash_frame).getVisibility());
		gl.finish();
	}
}
