package com.taltator.crazyeights.game.logic;

/**
 * Anything that holds cards: a hand, the deck or the discard pile.
 */
public interface CardHolder {
	/**
	 * Position of the card within this holder, or -1 if it is not held here.
	 */
	int getCardIndex(Card card);

	boolean isPlayer();
}
