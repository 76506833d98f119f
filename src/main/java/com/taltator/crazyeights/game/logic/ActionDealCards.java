/*
 * Deals cards from the deck one at a time, giving each hand its full share before moving to the
 * next. It waits a speed-scaled delay between cards and plays a flip sound for each one. Hands are
 * visited once each, starting at firstHandIndex and wrapping around the list. When every hand is
 * served or the deck runs out, it stops, requests its removal from the game logic and runs the
 * optional callback.
 */
package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.R;

import java.util.List;

public final class ActionDealCards extends GameObject {
	
	private static final float DEAL_CARD_DELAY_SECONDS = 0.3f;
	private static final float NEXT_PLAYER_DELAY_SECONDS = 0f;

	private final Deck deck;
	private final List<Hand> hands;
	private final int cardsPerPlayer;
	
	private int cardIndex;
	private Hand currentHand;
	private int currentHandIndex;
	private int playersToGo;
	
	private float waitTimer;
	private boolean finished;
	
	private Runnable onActionFinished;
	
	public ActionDealCards(int firstHandIndex, int cardsPerPlayer, Deck deck, List<Hand> hands) {
		this.cardsPerPlayer = cardsPerPlayer;
		this.deck = deck;
		this.hands = hands;
		
		// Counts down as hands are chosen, so each hand is served exactly once.
		this.playersToGo = hands.size();
		// One before the first hand, since the first update moves on to the next hand.
		currentHandIndex = firstHandIndex - 1;
		waitTimer = 0f;
		cardIndex = 0;
		finished = false;
	}

	@Override
	public void update(float elapsedSeconds) {
		// The finished flag keeps any update that arrives after finishing from dealing again or
		// rerunning the callback.
		if (finished) {
			return;
		}
		// While the timer is positive a frame only counts down; the next step runs on the first
		// update after it expires.
		if (waitTimer > 0f) {
			waitTimer -= elapsedSeconds;
			return;
		}
		// currentHand starts null, so the first update takes the else branch, which moves on to
		// firstHandIndex.
		if (cardIndex < cardsPerPlayer && currentHand != null) {
			Card nextCard = deck.pickCard();
			if (nextCard != null) {
				currentHand.giveCardsInBulk(nextCard, cardIndex, cardsPerPlayer);
				gameContext.soundEffectsSystem.playEffect(R.raw.flip1);
				++cardIndex;
				waitTimer = GameLogic.globalGameSpeedMultiplier * DEAL_CARD_DELAY_SECONDS;
			} else {
				// deck is empty
				finish();
			}
		} else {
			if (playersToGo > 0) {
				// Wraps around the hand list. For example, with four hands and firstHandIndex 2,
				// the order is 2, 3, 0, 1.
				currentHandIndex = (currentHandIndex + 1) % hands.size();
				currentHand = hands.get(currentHandIndex);
				--playersToGo;
				cardIndex = 0;
				waitTimer = GameLogic.globalGameSpeedMultiplier * NEXT_PLAYER_DELAY_SECONDS;
			} else {
				finish();
			}
		}
	}

	private void finish() {
		finished = true;
		gameContext.logic.requestRemoval(this);
		 
		if (onActionFinished != null) {
			onActionFinished.run();
		}
	}

	public void setOnActionFinished(Runnable runnable) {
		onActionFinished = runnable;
		
	}


}
