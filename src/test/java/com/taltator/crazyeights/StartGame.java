package com.taltator.crazyeights;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.taltator.crazyeights.game.logic.CardInfo;
import com.taltator.crazyeights.game.logic.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The start: launches the app as Android would, waits until the splash is gone and the cards are
 * dealt, prints what the player sees and saves a picture of the screen to target/start-screen.png.
 * Run with: mvn -B test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

	@Test
	public void start() throws Exception {
		FakeGL gl = FakeGL.startDealtGame();
		CrazyEightsActivity activity = gl.activity;
		GameState state = gl.gameLogic.getGameState();
		int players = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity).getString(
				activity.getString(R.string.setting_key_number_of_players),
				activity.getString(R.string.setting_default_number_of_players)));
		String[] names = activity.getResources().getStringArray(R.array.game_players_names);

		System.out.println("=== Crazy Eights ===");
		System.out.println("Your hand: " + cards(state.hands[0]));
		System.out.println("Pile top:  " + cards(state.pile.subList(state.pile.size() - 1, state.pile.size())));
		System.out.println("Deck:      " + state.deck.size() + " cards");
		for (int i = 1; i < players; i++) {
			System.out.println(names[i] + ": " + state.hands[i].size() + " cards");
		}
		StringBuilder scores = new StringBuilder("Scores:");
		for (int i = 0; i < players; i++) {
			scores.append(' ').append(names[i]).append('=').append(gl.gameLogic.playerScore[i]);
		}
		System.out.println(scores);
		ViewGroup ads = (ViewGroup) activity.findViewById(R.id.layout_ads);
		boolean banner = ads.getChildCount() > 0 && ((ViewGroup) ads.getChildAt(0)).getChildCount() > 0;
		System.out.println("Banner in layout_ads: " + (banner ? "yes" : "no"));

		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// A view drawn by hand reads its drawing time from the window, which no frame has set: the
		// animations started by the first draw are run to their end before the picture is taken.
		Field attachInfo = View.class.getDeclaredField("mAttachInfo");
		attachInfo.setAccessible(true);
		Object info = attachInfo.get(decor);
		Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
		drawingTime.setAccessible(true);
		drawingTime.setLong(info, 10000);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + png.getPath());
		gl.finish();
	}

	private static String cards(List<CardInfo> cards) {
		StringBuilder s = new StringBuilder();
		for (CardInfo card : cards) {
			s.append(s.length() > 0 ? ", " : "").append(card.rank).append(' ').append(card.suit);
		}
		return s.toString();
	}
}
