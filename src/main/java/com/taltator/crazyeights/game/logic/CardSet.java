/*
 * Names the deck compositions a game can use and how many cards each holds without jokers. parse
 * maps lowercase identifiers to values and throws on anything else.
 */
package com.taltator.crazyeights.game.logic;

/**
 * <p>The set of cards to use to make up a deck.</p>
 */
public enum CardSet {
	TWO_TO_ACE,
	SIX_TO_ACE,
	SEVEN_TO_ACE,
	TWO_TO_ACE_TWO_DECKS,
	SIX_TO_ACE_TWO_DECKS,
	SEVEN_TO_ACE_TWO_DECKS;

	public static CardSet parse(String s) {
		if (s.equals("two_to_ace")) return TWO_TO_ACE;
		else if (s.equals("six_to_ace")) return SIX_TO_ACE;
		else if (s.equals("seven_to_ace")) return SEVEN_TO_ACE;
		else if (s.equals("two_to_ace_two_decks")) return TWO_TO_ACE_TWO_DECKS;
		else if (s.equals("six_to_ace_two_decks")) return SIX_TO_ACE_TWO_DECKS;
		else if (s.equals("seven_to_ace_two_decks")) return SEVEN_TO_ACE_TWO_DECKS;
		else throw new RuntimeException("CardSet: parse error");
	}
	
	/**
	 * Four suits times the ranks in range: 13 * 4 = 52, 9 * 4 = 36 (six to ace), 8 * 4 = 32 (seven
	 * to ace), and each two-deck set doubles its single-deck count.
	 */
	public int getCardCountNoJokers() {
		switch (this) {
	    	case TWO_TO_ACE:
	    		return 52;
	    	case SIX_TO_ACE:
	    		return 36;
	    	case SEVEN_TO_ACE:
	    		return 32;
	    	case TWO_TO_ACE_TWO_DECKS:
	    		return 104;
	    	case SIX_TO_ACE_TWO_DECKS:
	    		return 72;
	    	case SEVEN_TO_ACE_TWO_DECKS:
	    		return 64;
	    	default:
	    		return 0;
		}
	}
}
