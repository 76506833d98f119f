package com.taltator.crazyeights.game.logic;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A round as saved between sessions. Lists hold the bottom card first. There are always five hand
 * lists, with the player at index 0; only the first numberOfPlayers are used.
 */
public final class GameState implements Serializable {
	private static final long serialVersionUID = 1L;

	public final ArrayList<CardInfo> deck = new ArrayList<CardInfo>();
	public final ArrayList<CardInfo> pile = new ArrayList<CardInfo>();
	public final ArrayList<CardInfo>[] hands;

	public int turnCurrentHandIndex;
	public boolean turnIsOrderClockwise;
	Turn.Goal turnGoal;
	public CardSuit turnWishedSuit;
	public int turnNumOfCardsToDraw;

	@SuppressWarnings("unchecked")
	public GameState() {
		hands = new ArrayList[5];
		for (int i = 0; i < hands.length; i++) {
			hands[i] = new ArrayList<CardInfo>();
		}
	}
}
