package com.taltator.crazyeights.game.logic;

import java.util.Comparator;

/**
 * Holds two orderings for cards: suit first then rank, or rank first then suit. Both use
 * CardSuit.compare and CardRank.compare. Deck number is ignored, so the same suit and rank from
 * two decks compare as equal.
 */
public final class CardComparator {

	public static final Comparator<Card> suitThenRank = new Comparator<Card>() {

		@Override
		public int compare(Card lhs, Card rhs) {
			int diff = CardSuit.compare(lhs.suit, rhs.suit);
			if (diff == 0) {
				// Suits are equal, compare by rank
				diff = CardRank.compare(lhs.rank, rhs.rank);
			}
			return diff;
		}
		
	};
	
	public static final Comparator<Card> rankThenSuit = new Comparator<Card>() {

		@Override
		public int compare(Card lhs, Card rhs) {
			int diff = CardRank.compare(lhs.rank, rhs.rank);
			if (diff == 0) {
				// Ranks are equal, compare by suit
				diff = CardSuit.compare(lhs.suit, rhs.suit);
			}
			return diff;
		}
		
	};
	
}
