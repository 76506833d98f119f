/*
 * Holds the current game's rules as public fields, and fills all of them from GameSettings in
 * load. Every field is overwritten on each call, so load can be run again after the settings
 * change. Before the first call the fields keep Java defaults of 0, false and null. Each special
 * card's use flag is set right after its rank and derived from it.
 */
package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.R;
import com.taltator.crazyeights.game.GameSettings;

/**
 * The rules of the current game, read from the settings by load. List preferences are stored as
 * strings and parsed here; check boxes are booleans. A special card set to "none" leaves its rank
 * null and its use flag false.
 */
public final class Rules {
	// Table
	public int numberOfPlayers;	// total, including the player
	public int dealCards;
	public CardSet cardSet;
	public boolean useJoker;
	public int winningScore;
	
	// Play
	public boolean autopass;
	public boolean easymode;
	public boolean followNeed;
	public boolean discardAfterDraw;
	public boolean multidrop;
	public boolean pairs;
	public boolean wishOnWish;
	public boolean loseTurnOnLoseTurn;
	public boolean discardAfterDrawTwo;
	public boolean drawOneAfterDrawTwo;
	
	// Special cards
	public boolean useWishCard;
	public CardRank wishCard;
	public boolean useLoseTurnCard;
	public CardRank loseTurnCard;
	public boolean useDrawTwoCard;
	public CardRank drawTwoCard;
	public boolean useFollowCard;
	public CardRank followCard;
	public boolean useChangeDirectionCard;
	public CardRank changeDirectionCard;
	
	/**
	 * Reads the table, play and special-card groups in that order. Keys and default values are
	 * passed as resource ids for GameSettings to resolve.
	 */
	public void load(GameSettings s) {
		// If a stored string is not an integer, Integer.parseInt throws NumberFormatException and
		// load stops there. Fields set before that point keep their new values and the rest keep
		// their old ones.
		numberOfPlayers = Integer.parseInt(s.getString(R.string.setting_key_number_of_players, R.string.setting_default_number_of_players));
		// Parsed the same way as the player count, with the same failure on a non-numeric string.
		dealCards = Integer.parseInt(s.getString(R.string.setting_key_deal_cards, R.string.setting_default_deal_cards));
		cardSet = CardSet.parse(s.getString(R.string.setting_key_card_set, R.string.setting_default_card_set));
		useJoker = s.getBoolean(R.string.setting_key_use_joker, R.bool.setting_default_use_joker);
		// The last integer parse. A failure here leaves the play rules and special cards as they
		// were before the call.
		winningScore = Integer.parseInt(s.getString(R.string.setting_key_winning_score, R.string.setting_default_winning_score));
		
		// The play rules are plain booleans, so no parsing step can fail among them.
		autopass = s.getBoolean(R.string.setting_key_autopass, R.bool.setting_default_autopass);
		easymode = s.getBoolean(R.string.setting_key_easy_mode, R.bool.setting_default_easy_mode);
		followNeed = s.getBoolean(R.string.setting_key_follow_need, R.bool.setting_default_follow_need);
		discardAfterDraw = s.getBoolean(R.string.setting_key_discard_after_draw, R.bool.setting_default_discard_after_draw);
		multidrop = s.getBoolean(R.string.setting_key_multidrop, R.bool.setting_default_multidrop);
		pairs = s.getBoolean(R.string.setting_key_pairs, R.bool.setting_default_pairs);
		wishOnWish = s.getBoolean(R.string.setting_key_wish_on_wish, R.bool.setting_default_wish_on_wish);
		loseTurnOnLoseTurn = s.getBoolean(R.string.setting_key_lose_turn_on_lose_turn, R.bool.setting_default_lose_turn_on_lose_turn);
		discardAfterDrawTwo = s.getBoolean(R.string.setting_key_discard_after_draw_two, R.bool.setting_default_discard_after_draw_two);
		drawOneAfterDrawTwo = s.getBoolean(R.string.setting_key_draw_one_after_draw_two, R.bool.setting_default_draw_one_after_draw_two);
		
		// The flag is derived rather than stored separately, so the rank and its flag cannot
		// disagree. For example, a wish setting that parses to CardRank.UNDEFINED gives a null
		// wishCard and a false useWishCard.
		wishCard = loadSpecialCard(s, R.string.setting_key_wish_card, R.string.setting_default_wish_card);
		useWishCard = wishCard != null;
		loseTurnCard = loadSpecialCard(s, R.string.setting_key_lose_turn_card, R.string.setting_default_lose_turn_card);
		useLoseTurnCard = loseTurnCard != null;
		drawTwoCard = loadSpecialCard(s, R.string.setting_key_draw_two_card, R.string.setting_default_draw_two_card);
		useDrawTwoCard = drawTwoCard != null;
		followCard = loadSpecialCard(s, R.string.setting_key_follow_card, R.string.setting_default_follow_card);
		useFollowCard = followCard != null;
		changeDirectionCard = loadSpecialCard(s, R.string.setting_key_change_direction_card, R.string.setting_default_change_direction_card);
		useChangeDirectionCard = changeDirectionCard != null;
	}
	
	/**
	 * Returns null for "none", since scoring tests only the wish rank, not its use flag.
	 */
	private static CardRank loadSpecialCard(GameSettings s, int keyResource, int defaultValueResource) {
		// One helper serves all five special cards; only the key and default resources differ.
		CardRank rank = CardRank.parse(s.getString(keyResource, defaultValueResource));
		// Every rank other than UNDEFINED is returned unchanged.
		return rank == CardRank.UNDEFINED ? null : rank;
	}
}
