package com.taltator.crazyeights.game.logic;

import java.io.Serializable;

/**
 * What is saved of a card. See Card.toCardInfo and the Card(CardInfo, CardHolder) constructor.
 */
public final class CardInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public CardSuit suit;
	public CardRank rank;
	public CardDeckNumber deckNumber;
	public int renderableJokerIndex;

	public CardInfo() {
	}
}
