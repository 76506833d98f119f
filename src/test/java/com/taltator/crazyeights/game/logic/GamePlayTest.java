package com.taltator.crazyeights.game.logic;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.taltator.crazyeights.DragImageView;
import com.taltator.crazyeights.FakeGL;
import com.taltator.crazyeights.R;
import com.taltator.crazyeights.game.GameView;
import com.taltator.crazyeights.game.RenderInfo;
import com.taltator.crazyeights.game.Renderable;
import com.taltator.crazyeights.game.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The player's jobs in the running game. Rounds are crafted as "5H KC" strings (rank 23456789TJQKA,
 * suit CDHS; lists bottom first) and loaded as a saved game with the player to move; the other
 * hands are played by the game's own AI, which drops the first legal card in hand order.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
	private static final String RANKS = "23456789TJQKA";
	private static final String SUITS = "CDHS";
	private FakeGL gl;

	@After
	public void finish() throws Exception {
		gl.finish();
	}

	@Test
	public void actionButtonDrawsThenPassesAndSortOrdersTheHand() throws Exception {
		gl = load(state("4D 3C", "5H", "KC 9S", "6D 7D", "6S 7S", "6C 7C"));
		click(gl, R.id.button_action);
		GameState s = await(gl, g -> g.turnGoal == Turn.Goal.DROP_MATCHING_CARD_OR_PASS);
		assertEquals("KC 9S 3C", str(s.hands[0]));
		assertEquals("4D", str(s.deck));
		click(gl, R.id.button_sort);
		await(gl, g -> str(g.hands[0]).equals("3C 9S KC"));
		click(gl, R.id.button_sort);
		await(gl, g -> str(g.hands[0]).equals("3C KC 9S"));
		click(gl, R.id.button_action);
		s = playersTurnAgain(gl);
		assertEquals("3C KC 9S", str(s.hands[0]));
		assertEquals("6D 7D 4D", str(s.hands[1]));
	}

	@Test
	public void newGameDealsAgainAndKeepsTheScores() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		String key = RuntimeEnvironment.getApplication().getString(R.string.game_state_key_score_player_2);
		// Without a lose-turn card, the player's turn in the new round always offers a draw.
		prefs.edit().putString(key, "42").putString(RuntimeEnvironment.getApplication().getString(R.string.setting_key_lose_turn_card), "none").commit();
		gl = load(state("", "5H", "8C KC", "2C", "3C", "4C"));
		// New game while the suit buttons are up: the new round starts without them.
		play(gl, "8C");
		View suit = gl.activity.findViewById(R.id.button_suit_hearts);
		gl.idleUntil(suit::isClickable);
		click(gl, R.id.button_new_game);
		gl.idleUntil(() -> gl.gameLogic.getGameState() != null && gl.gameLogic.getGameState().hands[0].size() == 5);
		assertEquals(52, count(gl.gameLogic.getGameState()));
		assertEquals(42, gl.gameLogic.playerScore[1]);
		assertEquals("42", prefs.getString(key, null));
		gl.idleUntil(() -> !suit.isClickable());
		await(gl, g -> g.turnCurrentHandIndex == 0 && String.valueOf(g.turnGoal).endsWith("_OR_DRAW"));
		click(gl, R.id.button_action);
		await(gl, g -> g.hands[0].size() > 5);
	}

	@Test
	public void aCardDraggedOntoThePileIsPlayedOnlyWhenItMatches() throws Exception {
		gl = load(state("4D", "5H", "KC 7H", "6D 7D", "6S 7S", "6C 7C"));
		drag(gl, "KC");
		GameState s = await(gl, g -> settled(gl));
		assertEquals(2, s.hands[0].size());
		assertEquals("5H", str(s.pile));
		assertEquals(Turn.Goal.DROP_MATCHING_CARD_OR_DRAW, s.turnGoal);
		drag(gl, "7H");
		s = await(gl, g -> g.turnGoal == Turn.Goal.END_TURN);
		assertEquals("KC", str(s.hands[0]));
		assertEquals("5H 7H", str(s.pile));
	}

	@Test
	public void theHandScrollerFlingsOnAfterALongDragIsReleased() throws Exception {
		gl = FakeGL.startDealtGame();
		DragImageView scroller = (DragImageView) gl.activity.findViewById(R.id.drag_hand);
		float x = scroller.getWidth() / 4f;
		scroller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		Thread.sleep(1100);
		scroller.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_MOVE, 2 * x, 10, 0));
		scroller.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 2 * x, 10, 0));
		float released = scroll(scroller);
		Thread.sleep(50);
		scroller.computeScroll();
		assertTrue(scroll(scroller) > released);
	}

	@Test
	public void theWishedSuitChosenAfterTheWishCardBindsTheNextPlayer() throws Exception {
		gl = load(state("4C", "5H", "8C KS", "5C KD", "6D 7S", "6S 7D"));
		play(gl, "8C");
		click(gl, R.id.button_suit_diamonds);
		// The next player holds 5C first, which follows the 8C but not the wish.
		GameState s = playersTurnAgain(gl);
		assertEquals("5C", str(s.hands[1]));
		assertEquals("5H 8C KD 6D 6S", str(s.pile));
	}

	@Test
	public void theWinnerScoresTheOtherHandsAndPlayAgainDealsAnew() throws Exception {
		gl = load(state("4D", "5H", "7H", "KD 2C", "AS 3D", "8S 4C"));
		play(gl, "7H");
		await(gl, g -> g.turnGoal == Turn.Goal.END_TURN);
		click(gl, R.id.button_action);
		gl.idleUntil(() -> gl.gameLogic.getGameState() == null);
		int score = 10 + 2 + 11 + 3 + gl.activity.getResources().getInteger(R.integer.card_score_wish_card) + 4;
		assertEquals(score, gl.gameLogic.playerScore[0]);
		assertEquals(0, gl.gameLogic.playerScore[1]);
		assertEquals(String.valueOf(score), PreferenceManager.getDefaultSharedPreferences(gl.activity)
				.getString(gl.activity.getString(R.string.game_state_key_score_player_1), null));
		assertEquals(View.VISIBLE, gl.activity.findViewById(R.id.layout_scores).getVisibility());
		click(gl, R.id.button_play_again);
		gl.idleUntil(() -> gl.gameLogic.getGameState() != null);
		assertEquals(5, gl.gameLogic.getGameState().hands[0].size());
		assertEquals(52, count(gl.gameLogic.getGameState()));
	}

	@Test
	public void pauseSavesTheRoundAndTheNextStartLoadsIt() throws Exception {
		GameState s = state("4D 3C", "9S 5H", "KC 9S", "6D 7D", "6S", "6C 7C 8H");
		load(s).finish();
		gl = FakeGL.startDealtGame();
		GameState t = gl.gameLogic.getGameState();
		assertEquals(str(s.deck), str(t.deck));
		assertEquals(str(s.pile), str(t.pile));
		for (int i = 0; i < 4; i++) {
			assertEquals(str(s.hands[i]), str(t.hands[i]));
		}
		assertEquals(Turn.Goal.DROP_MATCHING_CARD_OR_DRAW, t.turnGoal);
	}

	private static float scroll(DragImageView scroller) throws Exception {
		Field f = DragImageView.class.getDeclaredField("scroll");
		f.setAccessible(true);
		return f.getFloat(scroller);
	}

	/** A round with the player to move and nothing wished. */
	static GameState state(String deck, String pile, String... hands) {
		GameState s = new GameState();
		cards(s.deck, deck);
		cards(s.pile, pile);
		for (int i = 0; i < hands.length; i++) {
			cards(s.hands[i], hands[i]);
		}
		s.turnIsOrderClockwise = true;
		s.turnGoal = Turn.Goal.DROP_MATCHING_CARD_OR_DRAW;
		s.turnWishedSuit = CardSuit.UNDEFINED;
		return s;
	}

	private static void cards(List<CardInfo> list, String cards) {
		for (String c : cards.split(" ")) {
			if (!c.isEmpty()) {
				CardInfo info = new CardInfo();
				info.rank = CardRank.values()[RANKS.indexOf(c.charAt(0)) + 1];
				info.suit = CardSuit.values()[SUITS.indexOf(c.charAt(1)) + 1];
				info.deckNumber = CardDeckNumber.FIRST_DECK;
				list.add(info);
			}
		}
	}

	private static String name(CardRank rank, CardSuit suit) {
		return "" + RANKS.charAt(rank.ordinal() - 1) + SUITS.charAt(suit.ordinal() - 1);
	}

	static String str(List<CardInfo> cards) {
		StringBuilder s = new StringBuilder();
		for (CardInfo c : cards) {
			s.append(s.length() > 0 ? " " : "").append(name(c.rank, c.suit));
		}
		return s.toString();
	}

	static int count(GameState s) {
		int n = s.deck.size() + s.pile.size();
		for (List<CardInfo> hand : s.hands) {
			n += hand.size();
		}
		return n;
	}

	/** Starts the game screen and replaces the dealt round by the given one. */
	static FakeGL load(GameState s) throws Exception {
		FakeGL gl = FakeGL.startDealtGame();
		gl.gameLogic.requestLoadGame(s);
		gl.idleUntil(() -> gl.gameLogic.getGameState() == s);
		return gl;
	}

	/** Runs the call on the game thread, where input runs, and returns its result. */
	static <T> T onGame(FakeGL gl, Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		gl.gameLogic.runOnUpdateThread(task);
		gl.idleUntil(task::isDone);
		return task.get();
	}

	static Object field(FakeGL gl, String name) throws Exception {
		Field f = GameLogic.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(gl.gameLogic);
	}

	/** Waits until the round as it stands now meets the condition, and returns it. */
	static GameState await(FakeGL gl, Predicate<GameState> condition) throws Exception {
		Method save = GameLogic.class.getDeclaredMethod("saveGameState");
		save.setAccessible(true);
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			GameState s = onGame(gl, () -> (GameState) save.invoke(gl.gameLogic));
			if (condition.test(s)) {
				return s;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out at player " + s.turnCurrentHandIndex + " " + s.turnGoal
						+ ", pile " + str(s.pile) + ", hands " + str(s.hands[0]) + " | " + str(s.hands[1])
						+ " | " + str(s.hands[2]) + " | " + str(s.hands[3]));
			}
		}
	}

	/** Waits until the others have played and the player is to drop a card or draw. */
	static GameState playersTurnAgain(FakeGL gl) throws Exception {
		return await(gl, g -> g.turnCurrentHandIndex == 0 && g.turnGoal == Turn.Goal.DROP_MATCHING_CARD_OR_DRAW);
	}

	static boolean settled(FakeGL gl) {
		try {
			return onGame(gl, () -> ((Hand) field(gl, "playerHand")).isMoveFinished());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Card card(FakeGL gl, String name) throws Exception {
		for (Card c : ((Hand) field(gl, "playerHand")).cards) {
			if (name(c.rank, c.suit).equals(name)) {
				return c;
			}
		}
		throw new AssertionError(name + " not in hand");
	}

	/** Drops the player's card on the pile as the touch path does. */
	static void play(FakeGL gl, String name) throws Exception {
		onGame(gl, () -> {
			((Turn) field(gl, "turn")).playCard(card(gl, name));
			return null;
		});
	}

	/**
	 * Drags the player's card with a finger from its place in the hand to the top of the pile. The
	 * finger lands on the card's left part, which the next card in the fan leaves uncovered.
	 */
	private static void drag(FakeGL gl, String name) throws Exception {
		View view = gl.activity.findViewById(R.id.gameView);
		RenderInfo info = ((GameView) view).getRenderInfo();
		float[] from = onGame(gl, () -> at(info, card(gl, name).renderable));
		float[] to = onGame(gl, () -> at(info, ((DiscardPile) field(gl, "pile")).getTopCard().renderable));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to[0], to[1], 0));
	}

	private static float[] at(RenderInfo info, Renderable r) {
		float[] window = new float[4];
		r.applyTransformation();
		Utils.project(info, r.transformationMatrix, 0, -0.4f * r.mesh.meshData.getSizeX(), 0, 0, window, 0);
		return window;
	}

	/** Taps the button once the HUD offers it. */
	static void click(FakeGL gl, int id) throws InterruptedException {
		View v = gl.activity.findViewById(id);
		gl.idleUntil(() -> v.isShown() && v.isClickable());
		assertTrue(v.performClick());
	}
}
