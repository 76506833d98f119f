package com.taltator.crazyeights;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import com.taltator.crazyeights.game.Game;
import com.taltator.crazyeights.game.logic.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

	@Test
	public void thePaidBuildCreatesNoAdPlacements() throws Exception {
		CrazyEightsApplication paid = new CrazyEightsApplication() {
			@Override
			public String getPackageName() {
				return "com.taltator.crazyeights";
			}

			@Override
			public Context getApplicationContext() {
				return this;
			}
		};
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(paid, RuntimeEnvironment.getApplication().getBaseContext());
		paid.onCreate();
		assertFalse(CrazyEightsApplication.ADS_ENABLED);
		assertEquals(-1, paid.getBannerPlacementId());
	}

	@Test
	public void theSplashShowsAtOnceAndLeavingItEndsTheGameThread() throws Exception {
		// No GL thread: the game thread waits for a surface that never comes.
		ActivityController<CrazyEightsActivity> controller = Robolectric.buildActivity(CrazyEightsActivity.class).setup();
		// The first layout already scales the splash image to the screen.
		float[] matrix = new float[9];
		((ImageView) controller.get().findViewById(R.id.image_splash_screen)).getImageMatrix().getValues(matrix);
		assertTrue(matrix[Matrix.MSCALE_X] > 0);
		controller.pause();
		Field field = CrazyEightsActivity.class.getDeclaredField("game");
		field.setAccessible(true);
		Game game = (Game) field.get(controller.get());
		// What onDestroy calls, on a thread of its own so that a hang fails the test.
		Thread stop = new Thread(game::stop);
		stop.start();
		stop.join(10000);
		assertFalse(stop.isAlive());
		controller.stop().destroy();
	}
}
