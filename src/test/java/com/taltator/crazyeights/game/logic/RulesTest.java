/*
 * Plays crafted rounds through the running game and checks the special cards, the empty-deck draw
 * and the rules read from the settings. Each test loads a state with GamePlayTest.load and makes
 * the player's move with play or the action button. The AI hands then run until await or
 * playersTurnAgain returns a snapshot saved on the game thread, and the test asserts on that
 * snapshot. Decks are drawn from their last-listed card, so a crafted deck string fixes which card
 * each draw yields.
 */
package com.taltator.crazyeights.game.logic;

import android.content.Context;
import android.preference.PreferenceManager;

import com.taltator.crazyeights.FakeGL;
import com.taltator.crazyeights.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.taltator.crazyeights.game.logic.GamePlayTest.await;
import static com.taltator.crazyeights.game.logic.GamePlayTest.click;
import static com.taltator.crazyeights.game.logic.GamePlayTest.count;
import static com.taltator.crazyeights.game.logic.GamePlayTest.load;
import static com.taltator.crazyeights.game.logic.GamePlayTest.play;
import static com.taltator.crazyeights.game.logic.GamePlayTest.playersTurnAgain;
import static com.taltator.crazyeights.game.logic.GamePlayTest.state;
import static com.taltator.crazyeights.game.logic.GamePlayTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The default rules (eight wish, two draw-two, queen lose-turn, ace change-direction) as crafted
 * rounds play out in the running game; see GamePlayTest for the notation and the helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private FakeGL gl;

	@After
	public void finish() throws Exception {
		gl.finish();
	}

	@Test
	public void drawTwoStacksAndAfterThePenaltyTheNextPlayerMayDraw() throws Exception {
		gl = load(state("4D 3D 9C 7C JD", "5H", "2H KC", "2S 6C", "TC 9D", "KH 4H"));
		play(gl, "2H");
		// Dropping the card leaves the player at END_TURN, and the action button then hands the
		// turn on to the AI players.
		await(gl, g -> g.turnGoal == Turn.Goal.END_TURN);
		click(gl, R.id.button_action);
		// Player 1 stacks 2S, player 2 draws four, player 3 may draw for want of a match.
		GameState s = playersTurnAgain(gl);
		assertEquals("5H 2H 2S", str(s.pile));
		assertEquals("6C", str(s.hands[1]));
		// Player 2 has no two, so they take the four penalty cards from the deck's end in the
		// order JD, 7C, 9C, 3D, which leaves 4D for player 3.
		assertEquals("TC 9D JD 7C 9C 3D", str(s.hands[2]));
		assertEquals("KH 4H 4D", str(s.hands[3]));
		// Zero shows that the stacked penalty of four was paid off by player 2 and not passed on
		// to player 3.
		assertEquals(0, s.turnNumOfCardsToDraw);
	}

	@Test
	public void loseTurnSkipsTheNextPlayerAndChangeDirectionReversesTheOrder() throws Exception {
		gl = load(state("3S 3C", "5H", "QH KC", "6C 9H", "AH 4C", "7C 7D"));
		play(gl, "QH");
		await(gl, g -> g.turnGoal == Turn.Goal.END_TURN);
		click(gl, R.id.button_action);
		// Player 1 loses the turn, player 2 turns the order round, so player 1 plays and player 3
		// never does.
		GameState s = playersTurnAgain(gl);
		// QH follows 5H by suit and AH follows QH by suit, then reverses the order. Player 1's 9H
		// follows the ace by suit, which its 6C does not.
		assertEquals("5H QH AH 9H", str(s.pile));
		assertEquals("6C", str(s.hands[1]));
		assertEquals("4C", str(s.hands[2]));
		assertEquals("7C 7D", str(s.hands[3]));
		assertFalse(s.turnIsOrderClockwise);
	}

	@Test
	public void aLoadedWishAdmitsOnlyTheWishedSuit() throws Exception {
		GameState wish = state("3S", "8C", "5S 9H", "6C 9S", "4C 5C", "7C 7D");
		wish.turnGoal = Turn.Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW;
		wish.turnWishedSuit = CardSuit.HEARTS;
		gl = load(wish);
		play(gl, "5S");
		// 9H matches 8C by neither suit nor rank, so it goes down only because hearts is wished.
		// The wish is cleared once it is met.
		play(gl, "9H");
		GameState s = await(gl, g -> g.turnGoal == Turn.Goal.END_TURN);
		assertEquals("8C 9H", str(s.pile));
		assertEquals("5S", str(s.hands[0]));
		assertEquals(CardSuit.UNDEFINED, s.turnWishedSuit);
	}

	@Test
	public void anEmptyDeckTakesBackThePileButItsTopCard() throws Exception {
		gl = load(state("", "9C 3D 7S 5H", "KC", "6C 9S", "4C 5C", "7C 7D"));
		click(gl, R.id.button_action);
		GameState s = await(gl, g -> g.turnGoal == Turn.Goal.DROP_MATCHING_CARD_OR_PASS);
		assertEquals("5H", str(s.pile));
		assertEquals(2, s.hands[0].size());
		// The three cards under the old top go back into the deck and one of them comes out to the
		// player. Sorting makes the check hold whatever their order.
		String[] cards = (str(s.deck) + " " + str(s.hands[0].subList(1, 2))).split(" ");
		Arrays.sort(cards);
		assertEquals("[3D, 7S, 9C]", Arrays.toString(cards));
		// With only the top card on the pile there is nothing to draw: the draw is spent.
		GameState bare = state("", "5H", "KC", "6C 9S", "4C 5C", "7C 7D");
		// A second round loaded into the same running game replaces the first; idleUntil waits for
		// this exact instance.
		gl.gameLogic.requestLoadGame(bare);
		gl.idleUntil(() -> gl.gameLogic.getGameState() == bare);
		click(gl, R.id.button_action);
		s = await(gl, g -> g.turnGoal == Turn.Goal.DROP_MATCHING_CARD_OR_PASS);
		assertEquals("KC", str(s.hands[0]));
	}

	@Test
	public void rulesComeFromTheSettings() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Written before startDealtGame, so the dealt round already uses three players, seven
		// cards each, no wish card and the jack as the lose-turn card.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putString(ctx.getString(R.string.setting_key_number_of_players), "3")
				.putString(ctx.getString(R.string.setting_key_deal_cards), "7")
				.putString(ctx.getString(R.string.setting_key_wish_card), "none")
				.putString(ctx.getString(R.string.setting_key_lose_turn_card), "jack")
				.commit();
		gl = FakeGL.startDealtGame();
		GameState s = gl.gameLogic.getGameState();
		assertEquals(7, s.hands[0].size());
		// Three hands of seven hold 21 cards and the fourth hand stays empty, so the deck and the
		// pile hold the other 31.
		assertEquals(0, s.hands[3].size());
		assertEquals(52, count(s));
		Rules rules = GameObject.gameContext.rules;
		assertEquals(3, rules.numberOfPlayers);
		assertFalse(rules.useWishCard);
		assertNull(rules.wishCard);
		assertEquals(CardRank.JACK, rules.loseTurnCard);
	}
}
