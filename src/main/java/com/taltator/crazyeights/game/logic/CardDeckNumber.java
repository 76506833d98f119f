package com.taltator.crazyeights.game.logic;

/**
 * Which deck a card belongs to. The two decks of a double deck have different back faces.
 */
public enum CardDeckNumber {
	FIRST_DECK,
	SECOND_DECK
}
