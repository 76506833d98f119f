/*
 * Lists the card ranks in the order used for sorting, each with a score and a one-character short
 * name. parse maps lowercase words to ranks, and compare orders ranks by declaration.
 */
package com.taltator.crazyeights.game.logic;

public enum CardRank {
	UNDEFINED (0, "?"),
	TWO (2, "2"),
	THREE (3, "3"),
	FOUR (4, "4"),
	FIVE (5, "5"),
	SIX (6, "6"),
	SEVEN (7, "7"),
	EIGHT (8, "8"),
	NINE (9, "9"),
	TEN (10, "T"),
	/**
	 * Ten through King all score 10, Ace scores 11, and Joker and UNDEFINED score 0.
	 */
	JACK (10, "J"),
	QUEEN (10, "Q"),
	KING (10, "K"),
	ACE (11, "A"),
	JOKER (0, "@");

	private int score;
	private String shortName;

	private CardRank(int score, String shortName) {
		this.score = score;
		this.shortName = shortName;
	}

	/**
	 * Matching is exact and case-sensitive; any other string throws, and a null string throws
	 * NullPointerException from equals.
	 */
	public static CardRank parse(String s) {
		if (s.equals("ace")) return CardRank.ACE;
		else if (s.equals("two")) return CardRank.TWO;
		else if (s.equals("three")) return CardRank.THREE;
		else if (s.equals("four")) return CardRank.FOUR;
		else if (s.equals("five")) return CardRank.FIVE;
		else if (s.equals("six")) return CardRank.SIX;
		else if (s.equals("seven")) return CardRank.SEVEN;
		else if (s.equals("eight")) return CardRank.EIGHT;
		else if (s.equals("nine")) return CardRank.NINE;
		else if (s.equals("ten")) return CardRank.TEN;
		else if (s.equals("jack")) return CardRank.JACK;
		else if (s.equals("queen")) return CardRank.QUEEN;
		else if (s.equals("king")) return CardRank.KING;
		else if (s.equals("joker")) return CardRank.JOKER;
		else if (s.equals("none")) return CardRank.UNDEFINED;
		else throw new RuntimeException("CardRank: parse error");
	}

	/**
	 * Uses ordinal order, so UNDEFINED is lowest and JOKER highest; compare(ACE, TWO) gives 13 - 1
	 * = 12.
	 */
	public static int compare(final CardRank a, final CardRank b) {
		// Compares by declaration order
		return a.ordinal() - b.ordinal();
	}

	public int score() {
		return score;
	}

	public String toShortString() {
		return shortName;
	}
}
