/*
 * Card suits, each carrying a short display symbol, with parsing from lowercase names and ordering
 * by declaration position.
 */
package com.taltator.crazyeights.game.logic;

public enum CardSuit {
	UNDEFINED("?"),
	CLUBS("\u2663"),
	DIAMONDS("\u2666"),
	HEARTS("\u2665"),
	SPADES("\u2660");
	
	private String shortName;
	
	private CardSuit(String shortName) {
		this.shortName = shortName;
	}
	
	/**
	 * Matches exact lowercase names only; UNDEFINED cannot be parsed and any other string throws.
	 */
	public static CardSuit parse(String str) {
		if (str.equals("clubs")) return CardSuit.CLUBS;
		if (str.equals("diamonds")) return CardSuit.DIAMONDS;
		if (str.equals("hearts")) return CardSuit.HEARTS;
		if (str.equals("spades")) return CardSuit.SPADES;
		throw new RuntimeException("CardSuit: parse error");
	}
	
	public static int compare(CardSuit s1, CardSuit s2) {
		return s1.ordinal() - s2.ordinal();
	}
	
	public String toShortString() {
		return shortName;
	}
}
