/*
 * Runs one game of turn-based card play as a goal-driven state machine that decides what the
 * current hand may do and moves play from hand to hand. Player input (playCard, drawCardOrPass,
 * wishASuit) and aiPlay both build a Move and pass it to performMove, which turns the move into an
 * event bit mask, applies it to deck, pile and hand, then looks up the first Transition for the
 * current goal whose mask the event covers to stage the next goal. update() commits staged goals
 * only once every card animation has finished, then advances to the next hand when the transition
 * asked for it. Goal, move and wished-suit histories are kept per turn, so undo works only on
 * drops made during the current hand's turn.
 */
package com.taltator.crazyeights.game.logic;

import android.util.Log;

import com.taltator.crazyeights.R;
import com.taltator.crazyeights.game.ObjectPool;
import com.taltator.crazyeights.game.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class Turn extends GameObject {
	/**
	 * Tag used for every Log call in this class.
	 */
	private static final String TAG = "Turn";
	/**
	 * When true, each drop, draw, wish, goal change and turn start is written to the debug log.
	 */
	private static final boolean DEBUG = true;

	/**
	 * States of the turn machine; each value decides which moves have a Transition and which HUD
	 * action icon updateHud shows.
	 */
	enum Goal {
		DROP_MATCHING_CARD_OR_DRAW,
		DROP_MATCHING_CARD_OR_PASS,
		END_TURN,
		CHOOSE_WISH_SUIT,
		DROP_CARD_WITH_WISHED_SUIT_OR_DRAW,
		DROP_CARD_WITH_WISHED_SUIT_OR_PASS,
		DROP_NEXT_LOSE_TURN_OR_PASS,
		DROP_NEXT_DRAW_TWO_CARD_OR_DRAW
	}
	
	/**
	 * Phases that processGoal runs for a goal: INIT and DEINIT update the HUD, MOVE applies a move
	 * and requests the next goal.
	 */
	enum SubGoal {
		INIT,
		MOVE,
		DEINIT
	}
	
	/**
	 * Event bits that determineMoveEvent combines into one mask per move; a Transition fires when
	 * every bit of its eventMask is present in that event.
	 */
	private final static int EVENT_DROPPED_CARD = 1 << 0;
	private final static int EVENT_DREW_CARD = 1 << 1;
	private final static int EVENT_PASSED = 1 << 2;
	private final static int EVENT_CHOSE_WISH_SUIT = 1 << 3;
	private final static int EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK = 1 << 4;
	/**
	 * Matching suit reuses bit 4, so a suit match alone already satisfies transitions that need
	 * EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK.
	 */
	private final static int EVENT_DROPPED_CARD_WITH_MATCHING_SUIT = 1 << 4;
	private final static int EVENT_DROPPED_CARD_WITH_MATCHING_RANK = 1 << 5;
	private final static int EVENT_DROPPED_WISH_CARD = 1 << 6;
	private final static int EVENT_DROPPED_LOSE_TURN_CARD = 1 << 7;
	private final static int EVENT_DROPPED_DRAW_TWO_CARD = 1 << 8;
	private final static int EVENT_DROPPED_FOLLOW_CARD = 1 << 9;
	private final static int EVENT_DROPPED_CHANGE_DIRECTION_CARD = 1 << 10;
	private final static int EVENT_DROPPED_JOKER = 1 << 11;
	private final static int EVENT_DROPPED_NORMAL_CARD = 1 << 12;
	private final static int EVENT_DROPPED_CARD_WITH_WISHED_SUIT = 1 << 13;
	private final static int EVENT_DROPPED_CARD_TO_A_PAIR = 1 << 14;
	
	/**
	 * Percent chance in easy mode that the AI skips dropping and draws or passes instead, used
	 * with Utils.randomInt(100).
	 */
	private final static int AI_EASYMODE_DRAW_PASS_PROBABILITY = 20;
	
	/**
	 * Entry i names bit 1 << i, which eventToString relies on; 15 entries cover bits 0 to 14.
	 */
	private final static String[] eventFlagsNames = {
			"EVENT_DROPPED_CARD",
			"EVENT_DREW_CARD",
			"EVENT_PASSED",
			"EVENT_CHOSE_WISH_SUIT",
			// Both names share bit 4.
			"EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK/" +
			"EVENT_DROPPED_CARD_WITH_MATCHING_SUIT",
			"EVENT_DROPPED_CARD_WITH_MATCHING_RANK",
			"EVENT_DROPPED_WISH_CARD",
			"EVENT_DROPPED_LOSE_TURN_CARD",
			"EVENT_DROPPED_DRAW_TWO_CARD",
			"EVENT_DROPPED_FOLLOW_CARD",
			"EVENT_DROPPED_CHANGE_DIRECTION_CARD",
			"EVENT_DROPPED_JOKER",
			"EVENT_DROPPED_NORMAL_CARD",
			"EVENT_DROPPED_CARD_WITH_WISHED_SUIT",
			"EVENT_DROPPED_CARD_TO_A_PAIR",
	};
	
	/**
	 * One edge of the goal graph: from currentGoal, an event containing all of eventMask leads to
	 * nextGoal, optionally handing the turn to the next hand.
	 */
	static final class Transition {
		Goal currentGoal;
		int eventMask;
		Goal nextGoal;
		boolean proceedToNextPlayer;
		/**
		 * Goal saved for the next hand; it is used later when a transition with a null nextGoal
		 * fires, as END_TURN on pass does.
		 */
		Goal goalToSetWhenNextGoalIsNull;
		
		public Transition(Goal currentGoal, int eventMask, Goal nextGoal, boolean proceedToNextPlayer,
				Goal goalToSetWhenNextGoalIsNull) {
			super();
			this.currentGoal = currentGoal;
			this.eventMask = eventMask;
			this.nextGoal = nextGoal;
			this.proceedToNextPlayer = proceedToNextPlayer;
			this.goalToSetWhenNextGoalIsNull = goalToSetWhenNextGoalIsNull;
		}
	}
	
	enum MoveType {
		DROP_CARD,
		DRAW_CARD,
		PASS,
		SET_WISH_SUIT
	}
	
	/**
	 * A single action; card is read only for DROP_CARD and wishedSuit only for SET_WISH_SUIT.
	 */
	static final class Move {
		MoveType type;
		Card card;
		CardSuit wishedSuit;
	}

	/**
	 * Built once in the constructor from the rules at that time; list order matters because the
	 * first matching entry wins.
	 */
	private final List<Transition> transitions;
	
	/**
	 * goal is the active state; setGoal only stages newGoal and raises goalChanged, and update()
	 * commits the change after animations finish.
	 */
	private Goal goal;
	private Goal newGoal;
	private boolean goalChanged;
	/**
	 * Carried over from the last transition that set it, so a pass from END_TURN knows where the
	 * next hand starts.
	 */
	private Goal goalToSetWhenNextGoalIsNull;
	/**
	 * Goals left behind during this turn, newest first; performUndoMove pops one per undone move
	 * and beginTurn clears it.
	 */
	private LinkedList<Goal> goalHistory;
	
	/**
	 * Set by performMove and performUndoMove; while true no new move is accepted, and update()
	 * clears it once animations are done.
	 */
	private boolean wait;
	/**
	 * Set when a draw could not finish in one go (deck ran out), making update() run lastMove
	 * again instead of changing goal.
	 */
	private boolean requestToRepeatMove;
	private Move lastMove;
	private LinkedList<Move> moveHistory;
	private Move moveToUndo;
	private boolean undoMove;
	
	/**
	 * Raised by a transition with proceedToNextPlayer; update() throws if this is set without a
	 * staged goal change.
	 */
	private boolean nextTurnRequested;
	private List<Hand> hands;
	private Hand hand;
	private int currentHandIndex;
	
	private CardSuit wishedSuit;
	/**
	 * Pending cards the next draw must take; draw-two cards and, in a running draw chain, jokers
	 * each add 2.
	 */
	private int numOfCardsToDraw;
	/**
	 * Counted per turn; finishTurn flips direction once whenever the count is above zero, whatever
	 * its value.
	 */
	private int numOfDroppedChangeDirectionCards;
	private int numOfCardsCurrentlyBeingDrawn;	// when > 0, logic is waiting for cards to arrive
	/**
	 * Wished suit before each DROP_CARD or SET_WISH_SUIT move, newest first, popped by undoMove to
	 * restore the wish.
	 */
	private LinkedList<CardSuit> wishedSuitHistory;
	
	private boolean orderIsClockwise;
	
	private DiscardPile pile;
	private Deck deck;
	
	private Runnable onNextHand;

	/**
	 * startHandIndex wraps by the number of hands, so 5 with 4 hands starts at hand 1; an empty
	 * hands list throws on the modulo.
	 */
	public Turn(final List<Hand> hands, int startHandIndex, Deck deck, DiscardPile pile) {
		this.wishedSuit = CardSuit.UNDEFINED;
		this.goalHistory = new LinkedList<Goal>();
		this.moveHistory = new LinkedList<Move>();
		this.wishedSuitHistory = new LinkedList<CardSuit>();
		this.hands = hands;
		this.deck = deck;
		this.pile = pile;
		this.orderIsClockwise = true;
		this.nextTurnRequested = false;
		this.currentHandIndex = startHandIndex % hands.size(); 
		this.hand = hands.get(this.currentHandIndex);
		this.goal = Goal.DROP_MATCHING_CARD_OR_DRAW;
		// Rules are read here, so changing gameContext.rules later does not alter the transition
		// table of this Turn.
		this.transitions = prepareTransitions();
	}
	
	/**
	 * Initializes the HUD for the current goal, so calling loadState first makes play resume at
	 * the saved goal, hand and wish.
	 */
	public void start(boolean showDirectionIcon) {
		initializeGoals(goal);
		if (showDirectionIcon) {
			gameContext.hud.showDirectionIcon(orderIsClockwise);
		}
		if (wishedSuit != CardSuit.UNDEFINED) {
			gameContext.hud.showSuitIcon(wishedSuit);
		}
		beginTurn();
	}
	
	/**
	 * Runs the DEINIT step for the last goal and clears the wish icon; used on the game-over path
	 * in update().
	 */
	private void end() {
		deinitializeGoals();
		gameContext.hud.hideSuitIcon();
	}
	
	/**
	 * Each frame does nothing until hand, pile and deck animations and bulk draws are done; then
	 * it finishes the pending move, commits a staged goal, moves to the next hand if requested,
	 * and lets the AI act.
	 */
	@Override
	public void update(float timeStep) {
		// Goal changes and turn hand-over wait for animations, so a move's visuals always finish
		// before the next state starts.
		if (pendingMovesFinished()) {
			if (wait) {
				if (!undoMove) {
					postMove(goal, lastMove);
				} else {
					postUndoMove(newGoal, moveToUndo);
				}
				wait = false;
			}
			
			// Every transition that hands over the turn also sets a goal, so a request without a
			// goal change means the table is inconsistent.
			if (!goalChanged && nextTurnRequested) {
				throw new RuntimeException("Requested turn change without proceeding to new goal.");
			}
			
			if (goalChanged) {
				if(!undoMove) {
					performGoalDeinit();
					if (nextTurnRequested) {
						// The hand that just finished its turn with no cards left ends the game
						// before the turn passes on.
						if (hand.cards.size() == 0) {
							// pathway to end of game
							this.end();
							gameContext.logic.onGameOver();
							return;
						}
						finishTurn();
					}
					// The old goal is saved before switching so undo can return to it; a new turn
					// clears this history right after in beginTurn.
					goalHistory.addFirst(goal);
					performGoalChange();
					if (nextTurnRequested) {
						proceedToNextTurn();
						nextTurnRequested = false;
						beginTurn();
					}
					// INIT runs after the hand switch so HUD icons are shown for the hand that now
					// owns the goal.
					performGoalInit();
					if (hand.isPlayer) {
						// Autopass only applies to human hands and, per shouldTryAutopass, only in
						// END_TURN.
						if (gameContext.rules.autopass && shouldTryAutopass(goal)) {
							tryAutopass();
						}
					}
				} else {
					// undoing move
					performGoalChange();
					performGoalInit();
					undoMove = false;
					moveToUndo = null;
				}
			} else if (requestToRepeatMove) {
				performMove(lastMove);
				return;
			}
			
			// The AI moves on every finished frame when the current hand is not the player;
			// performMove sets wait, so it acts at most once per settled state.
			if (!hand.isPlayer) {
				aiPlay();
			}
		}
	}
	
	private boolean pendingMovesFinished() {
		return hand.isMoveFinished() 
				&& pile.isMoveFinished()
				&& deck.isMoveFinished()
				&& (numOfCardsCurrentlyBeingDrawn <= 0);
	}
	
	/**
	 * Picks the first card in hand order that isMovePossible accepts and drops it; if none is
	 * found, or easy mode skips dropping, it draws or passes depending on the goal. In
	 * CHOOSE_WISH_SUIT it wishes a random suit.
	 */
	private void aiPlay() {
		Move move = new Move();
		boolean actionPerformed = false;
		
		switch (goal) {
			case DROP_MATCHING_CARD_OR_DRAW:
			case DROP_CARD_WITH_WISHED_SUIT_OR_DRAW:
			case DROP_NEXT_DRAW_TWO_CARD_OR_DRAW: {
				// try dropping a card or draw
				boolean allowDrop = true;
				if (gameContext.rules.easymode) {
					// Easy-mode roll: a value below 20 from Utils.randomInt(100) blocks dropping
					// for this move.
					allowDrop = !(Utils.randomInt(100) < AI_EASYMODE_DRAW_PASS_PROBABILITY);
				}
				if (allowDrop) {
					for (Card card : hand.cards) {
						move.type = MoveType.DROP_CARD;
						move.card = card;
						if (isMovePossible(move)) {
							performMove(move);
							actionPerformed = true;
							break;
						}
					}
				}
				if (!actionPerformed) {
					// no card dropped
					move.type = MoveType.DRAW_CARD;
					performMove(move);
				}
				break;
			}
			case DROP_MATCHING_CARD_OR_PASS:
			case DROP_CARD_WITH_WISHED_SUIT_OR_PASS:
			case DROP_NEXT_LOSE_TURN_OR_PASS:
			// In END_TURN the AI keeps dropping while a multidrop or pair transition accepts a
			// card, then passes.
			case END_TURN:
				// try dropping a card or do pass
				boolean allowDrop = true;
				if (gameContext.rules.easymode) {
					allowDrop = !(Utils.randomInt(100) < AI_EASYMODE_DRAW_PASS_PROBABILITY);
				}
				if (allowDrop) {
					for (Card card : hand.cards) {
						move.type = MoveType.DROP_CARD;
						move.card = card;
						if (isMovePossible(move)) {
							performMove(move);
							actionPerformed = true;
							break;
						}
					}
				}
				if (!actionPerformed) {
					// no card dropped
					move.type = MoveType.PASS;
					performMove(move);
				}
				break;
			case CHOOSE_WISH_SUIT:
				// choose random suit
				move.type = MoveType.SET_WISH_SUIT;
				move.wishedSuit = randomSuit();
				performMove(move);
				break;
		}
	}
	
	/**
	 * Impossible drops are silently ignored, so the caller gets no signal that the card was
	 * rejected.
	 */
	public void playCard(Card card) {
		Move move = new Move();
		move.type = MoveType.DROP_CARD;
		move.card = card;
		if (isMovePossible(move)) {
			performMove(move);
		}
	}

	/**
	 * True only when the current goal has a transition for EVENT_DREW_CARD and no move is still
	 * animating.
	 */
	public boolean canDrawCard() {
		Move move = new Move();
		move.type = MoveType.DRAW_CARD;
		return isMovePossible(move);
	}
	
	/**
	 * Picks DRAW_CARD or PASS from the goal without checking isMovePossible; each goal listed here
	 * has a matching draw or pass transition in the table. CHOOSE_WISH_SUIT does nothing here.
	 */
	public void drawCardOrPass() {
		Move move = new Move();
		switch (goal) {
			case DROP_MATCHING_CARD_OR_DRAW:
				move.type = MoveType.DRAW_CARD;
				performMove(move);
				break;
			case DROP_CARD_WITH_WISHED_SUIT_OR_DRAW:
				move.type = MoveType.DRAW_CARD;
				performMove(move);
				break;
			case DROP_NEXT_DRAW_TWO_CARD_OR_DRAW:
				move.type = MoveType.DRAW_CARD;
				performMove(move);
				break;
			case DROP_MATCHING_CARD_OR_PASS:
				move.type = MoveType.PASS;
				performMove(move);
				break;
			case DROP_CARD_WITH_WISHED_SUIT_OR_PASS:
				move.type = MoveType.PASS;
				performMove(move);
				break;
			case DROP_NEXT_LOSE_TURN_OR_PASS:
				move.type = MoveType.PASS;
				performMove(move);
				break;
			case END_TURN:
				move.type = MoveType.PASS;
				performMove(move);
				break;
		}
	}
	
	/**
	 * Passes for the player when no card in hand can be dropped; if any drop is possible the
	 * player must choose.
	 */
	private void tryAutopass() {
		Move move = new Move();
		boolean possibleDropFound = false;
		for (Card card : hand.cards) {
			move.type = MoveType.DROP_CARD;
			move.card = card;
			if (isMovePossible(move)) {
				possibleDropFound = true;
				break;
			}
		}
		if (!possibleDropFound) {
			move.type = MoveType.PASS;
			if (isMovePossible(move)) {
				performMove(move);
			}
		}
	}
	
	private boolean shouldTryAutopass(Goal goal) {
		boolean result = false;
		switch (goal) {
			case END_TURN:
				result = true;
				break;
		}
		return result;
	}
	
	/**
	 * Applied without isMovePossible, so it should only be called while the goal is
	 * CHOOSE_WISH_SUIT; in other goals requestGoalChange finds no transition and throws.
	 */
	public void wishASuit(CardSuit suit) {
		Move move = new Move();
		move.type = MoveType.SET_WISH_SUIT;
		move.wishedSuit = suit;
		performMove(move);
	}
	
	/**
	 * Builds the goal graph; within a goal, specific card effects come before the generic
	 * matching-drop entry, because matching takes the first entry whose mask the event covers.
	 */
	private List<Transition> prepareTransitions() {
		List<Transition> transitions = new ArrayList<Transition>();
		Rules rules = gameContext.rules;
		
		/*
		 * goal: DROP_MATCHING_CARD_OR_DRAW
		 */
		transitions.add(new Transition(Goal.DROP_MATCHING_CARD_OR_DRAW,
				EVENT_DROPPED_CARD | EVENT_DROPPED_WISH_CARD,
				Goal.CHOOSE_WISH_SUIT, false, null));
		// Example: a lose-turn card of the top card's suit gives DROPPED_CARD, bit 4 and
		// LOSE_TURN, skips the wish entry and lands here, ending the turn and making the next hand
		// start in DROP_NEXT_LOSE_TURN_OR_PASS.
		transitions.add(new Transition(Goal.DROP_MATCHING_CARD_OR_DRAW,
				EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK | EVENT_DROPPED_LOSE_TURN_CARD,
				Goal.END_TURN, false, Goal.DROP_NEXT_LOSE_TURN_OR_PASS));
		transitions.add(new Transition(Goal.DROP_MATCHING_CARD_OR_DRAW,
				EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK | EVENT_DROPPED_DRAW_TWO_CARD,
				Goal.END_TURN, false, Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW));
		if (rules.followNeed) {
			transitions.add(new Transition(Goal.DROP_MATCHING_CARD_OR_DRAW,
					EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK | EVENT_DROPPED_FOLLOW_CARD,
					Goal.DROP_MATCHING_CARD_OR_DRAW, false, null));
		} else {
			transitions.add(new Transition(Goal.DROP_MATCHING_CARD_OR_DRAW,
					EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK | EVENT_DROPPED_FOLLOW_CARD,
					Goal.DROP_MATCHING_CARD_OR_PASS, false, null));
		}
		transitions.add(new Transition(Goal.DROP_MATCHING_CARD_OR_DRAW,
				EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK | EVENT_DROPPED_CHANGE_DIRECTION_CARD,
				Goal.END_TURN, false, Goal.DROP_MATCHING_CARD_OR_DRAW));
		// Generic matching drop; kept after the special-card entries so those win when their bit
		// is set.
		transitions.add(new Transition(Goal.DROP_MATCHING_CARD_OR_DRAW,
				EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK,
				Goal.END_TURN, false, Goal.DROP_MATCHING_CARD_OR_DRAW));
		// With discardAfterDraw the same hand may still drop after drawing; otherwise the draw
		// ends the turn with the next hand starting in DROP_MATCHING_CARD_OR_DRAW.
		if (rules.discardAfterDraw) {
			transitions.add(new Transition(Goal.DROP_MATCHING_CARD_OR_DRAW,
					EVENT_DREW_CARD,
					Goal.DROP_MATCHING_CARD_OR_PASS, false, null));
		} else {
			transitions.add(new Transition(Goal.DROP_MATCHING_CARD_OR_DRAW,
					EVENT_DREW_CARD,
					Goal.DROP_MATCHING_CARD_OR_DRAW, true, null));
		}
		
		/*
		 * goal: DROP_MATCHING_CARD_OR_PASS
		 */
		transitions.add(new Transition(Goal.DROP_MATCHING_CARD_OR_PASS,
				EVENT_DROPPED_CARD | EVENT_DROPPED_WISH_CARD,
				Goal.CHOOSE_WISH_SUIT, false, null));
		transitions.add(new Transition(Goal.DROP_MATCHING_CARD_OR_PASS,
				EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK | EVENT_DROPPED_LOSE_TURN_CARD,
				Goal.END_TURN, false, Goal.DROP_NEXT_LOSE_TURN_OR_PASS));
		transitions.add(new Transition(Goal.DROP_MATCHING_CARD_OR_PASS,
				EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK | EVENT_DROPPED_DRAW_TWO_CARD,
				Goal.END_TURN, false, Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW));
		if (rules.followNeed) {
			transitions.add(new Transition(Goal.DROP_MATCHING_CARD_OR_PASS,
					EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK | EVENT_DROPPED_FOLLOW_CARD,
					Goal.DROP_MATCHING_CARD_OR_DRAW, false, null));
		} else {
			transitions.add(new Transition(Goal.DROP_MATCHING_CARD_OR_PASS,
					EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK | EVENT_DROPPED_FOLLOW_CARD,
					Goal.DROP_MATCHING_CARD_OR_PASS, false, null));
		}
		transitions.add(new Transition(Goal.DROP_MATCHING_CARD_OR_PASS,
				EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK | EVENT_DROPPED_CHANGE_DIRECTION_CARD,
				Goal.END_TURN, false, Goal.DROP_MATCHING_CARD_OR_DRAW));
		transitions.add(new Transition(Goal.DROP_MATCHING_CARD_OR_PASS,
				EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK,
				Goal.END_TURN, false, Goal.DROP_MATCHING_CARD_OR_DRAW));
		transitions.add(new Transition(Goal.DROP_MATCHING_CARD_OR_PASS,
				EVENT_PASSED,
				Goal.DROP_MATCHING_CARD_OR_DRAW, true, null));
		
		/*
		 * goal: END_TURN
		 */
		transitions.add(new Transition(Goal.END_TURN,
				EVENT_PASSED,
				null, true, null));
		// Multidrop allows further cards of the same rank, and jokers of matching rank, while
		// staying in END_TURN.
		if (rules.multidrop) {
			transitions.add(new Transition(Goal.END_TURN,
					EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_RANK | EVENT_DROPPED_NORMAL_CARD,
					Goal.END_TURN, false, null));
			transitions.add(new Transition(Goal.END_TURN,
					EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_MATCHING_RANK | EVENT_DROPPED_JOKER,
					Goal.END_TURN, false, null));
		}
		if (rules.pairs) {
			transitions.add(new Transition(Goal.END_TURN,
					EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_TO_A_PAIR,
					Goal.END_TURN, false, null));
		}
		
		/*
		 * goal: CHOOSE_WISH_SUIT
		 */
		transitions.add(new Transition(Goal.CHOOSE_WISH_SUIT,
				EVENT_CHOSE_WISH_SUIT,
				Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW, true, null));
		
		/*
		 * goal: DROP_CARD_WITH_WISHED_SUIT_OR_DRAW
		 */
		if (rules.wishOnWish) {
			transitions.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW,
					EVENT_DROPPED_CARD | EVENT_DROPPED_WISH_CARD,
					Goal.CHOOSE_WISH_SUIT, false, null));
		}
		// A joker is accepted on a wish without needing the wished suit.
		transitions.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW,
				EVENT_DROPPED_CARD | EVENT_DROPPED_JOKER,
				Goal.END_TURN, false, Goal.DROP_MATCHING_CARD_OR_DRAW));
		transitions.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW,
				EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_LOSE_TURN_CARD,
				Goal.END_TURN, false, Goal.DROP_NEXT_LOSE_TURN_OR_PASS));
		transitions.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW,
				EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_DRAW_TWO_CARD,
				Goal.END_TURN, false, Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW));
		if (rules.followNeed) {
			transitions.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW,
					EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_FOLLOW_CARD,
					Goal.DROP_MATCHING_CARD_OR_DRAW, false, null));
		} else {
			transitions.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW,
					EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_FOLLOW_CARD,
					Goal.DROP_MATCHING_CARD_OR_PASS, false, null));
		}
		transitions.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW,
				EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_CHANGE_DIRECTION_CARD,
				Goal.END_TURN, false, Goal.DROP_MATCHING_CARD_OR_DRAW));
		transitions.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW,
				EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_NORMAL_CARD,
				Goal.END_TURN, false, Goal.DROP_MATCHING_CARD_OR_DRAW));
		if (rules.discardAfterDraw) {
			transitions.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW,
					EVENT_DREW_CARD,
					Goal.DROP_CARD_WITH_WISHED_SUIT_OR_PASS, false, null));
		} else {
			transitions.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW,
					EVENT_DREW_CARD,
					Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW, true, null));
		}
		
		/*
		 * goal: DROP_CARD_WITH_WISHED_SUIT_OR_PASS
		 */
		if (rules.wishOnWish) {
			transitions.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_PASS,
					EVENT_DROPPED_CARD | EVENT_DROPPED_WISH_CARD,
					Goal.CHOOSE_WISH_SUIT, false, null));
		}
		transitions.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_PASS,
				EVENT_DROPPED_CARD | EVENT_DROPPED_JOKER,
				Goal.END_TURN, false, Goal.DROP_MATCHING_CARD_OR_DRAW));
		transitions.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_PASS,
				EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_LOSE_TURN_CARD,
				Goal.END_TURN, false, Goal.DROP_NEXT_LOSE_TURN_OR_PASS));
		transitions.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_PASS,
				EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_DRAW_TWO_CARD,
				Goal.END_TURN, false, Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW));
		if (rules.followNeed) {
			transitions.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_PASS,
					EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_FOLLOW_CARD,
					Goal.DROP_MATCHING_CARD_OR_DRAW, false, null));
		} else {
			transitions.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_PASS,
					EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_FOLLOW_CARD,
					Goal.DROP_MATCHING_CARD_OR_PASS, false, null));
		}
		transitions.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_PASS,
				EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_CHANGE_DIRECTION_CARD,
				Goal.END_TURN, false, Goal.DROP_MATCHING_CARD_OR_DRAW));
		transitions.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_PASS,
				EVENT_DROPPED_CARD | EVENT_DROPPED_CARD_WITH_WISHED_SUIT | EVENT_DROPPED_NORMAL_CARD,
				Goal.END_TURN, false, Goal.DROP_MATCHING_CARD_OR_DRAW));
		transitions.add(new Transition(Goal.DROP_CARD_WITH_WISHED_SUIT_OR_PASS,
				EVENT_PASSED,
				Goal.DROP_CARD_WITH_WISHED_SUIT_OR_DRAW, true, null));
		
		/*
		 * goal: DROP_NEXT_LOSE_TURN_OR_PASS
		 */
		if (rules.loseTurnOnLoseTurn) {
			transitions.add(new Transition(Goal.DROP_NEXT_LOSE_TURN_OR_PASS,
					EVENT_DROPPED_CARD | EVENT_DROPPED_LOSE_TURN_CARD,
					Goal.END_TURN, false, Goal.DROP_NEXT_LOSE_TURN_OR_PASS));
			transitions.add(new Transition(Goal.DROP_NEXT_LOSE_TURN_OR_PASS,
					EVENT_DROPPED_CARD | EVENT_DROPPED_JOKER,
					Goal.END_TURN, false, Goal.DROP_NEXT_LOSE_TURN_OR_PASS));
			
		}
		transitions.add(new Transition(Goal.DROP_NEXT_LOSE_TURN_OR_PASS,
				EVENT_PASSED,
				Goal.DROP_MATCHING_CARD_OR_DRAW, true, null));
		
		/*
		 * goal: DROP_NEXT_DRAW_TWO_CARD_OR_DRAW
		 */
		transitions.add(new Transition(Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW,
				EVENT_DROPPED_CARD | EVENT_DROPPED_DRAW_TWO_CARD,
				Goal.END_TURN, false, Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW));
		transitions.add(new Transition(Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW,
				EVENT_DROPPED_CARD | EVENT_DROPPED_JOKER,
				Goal.END_TURN, false, Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW));
		// After taking the drawn cards: with discardAfterDrawTwo the same hand continues, either
		// still able to draw once (drawOneAfterDrawTwo) or only to drop or pass; otherwise the
		// turn passes.
		if (rules.discardAfterDrawTwo) {
			if (rules.drawOneAfterDrawTwo) {
				transitions.add(new Transition(Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW,
						EVENT_DREW_CARD,
						Goal.DROP_MATCHING_CARD_OR_DRAW, false, null));
			} else {
				transitions.add(new Transition(Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW,
						EVENT_DREW_CARD,
						Goal.DROP_MATCHING_CARD_OR_PASS, false, null));
			}
		} else {
			transitions.add(new Transition(Goal.DROP_NEXT_DRAW_TWO_CARD_OR_DRAW,
					EVENT_DREW_CARD,
					Goal.DROP_MATCHING_CARD_OR_DRAW, true, null));
		}
		
		return transitions;
	}
	
	/**
	 * Uses the same first-match rule as requestGoalChange, so any move accepted here is sure to
	 * find a transition there.
	 */
	private boolean isMovePossible(Move move) {
		if (wait) {
			return false;	// can't make move now, wait with your job
		}

		int event = determineMoveEvent(move);
		
		boolean isPossible = false;
		
		for (Transition transition : transitions) {
			if (transition.currentGoal == goal) {
				if ((transition.eventMask & event) == transition.eventMask) {
					isPossible = true;
					break;
				}
			}
		}
		
		return isPossible;
	}
	
	/**
	 * Applies the move at once, saves it for repeat and undo, and sets wait so nothing else runs
	 * until update() sees animations done.
	 */
	private void performMove(Move move) {
		if (wait) {
			return;
		}
		
		processGoal(goal, SubGoal.MOVE, move);
		
		lastMove = move;
		moveHistory.addFirst(move);
		wait = true;
		
		// Called after processGoal so nextTurnRequested already reflects this move.
		showMauMauIconIfNeeded();
	}
	
	/**
	 * Only the latest move can be undone and only if it was a drop; draws, passes and wishes block
	 * undo.
	 */
	public boolean isUndoMovePossible() {
		if (wait) {
			return false;
		}
		
		Move lastMove = moveHistory.peek();
		if (lastMove == null) {
			return false;
		}
		
		boolean result = false;
		switch (lastMove.type) {
			case DROP_CARD:
				result = true;
				break;
		}
		
		return result;
	}

	/**
	 * Callers should check isUndoMovePossible first: with empty histories removeFirst throws
	 * NoSuchElementException. The steps run in order: stage the earlier goal, deinit the current
	 * one, fix the HUD while the wish history still holds the old suit, then reverse the move.
	 */
	public void performUndoMove() {
		if (wait) {
			return;
		}
		
		Goal goal = goalHistory.removeFirst();
		Move move = moveHistory.removeFirst();
		
		if (goal != null) {
			setGoal(goal);
			
			performGoalDeinit();
			preUndoMove(goal, move);
			undoMove(move);
			
			wait = true;
			undoMove = true;
			moveToUndo = move;
		}
	}
	
	/**
	 * Called at each turn start so undo can never reach into another hand's moves.
	 */
	private void beginTurn() {
		goalHistory.clear();
		moveHistory.clear();
		wishedSuitHistory.clear();
		if (DEBUG) { Log.d(TAG, "Player " + hands.indexOf(hand) + " starts its turn. goal: " + goal); }
	}
	
	/**
	 * Runs before the hand switch, so a direction change takes effect for choosing the next hand.
	 */
	private void finishTurn() {
		if (numOfDroppedChangeDirectionCards > 0) {
			changeDirection();
			gameContext.hud.showDirectionIcon(orderIsClockwise);
			numOfDroppedChangeDirectionCards = 0;
		}
		
		if (hand.isPlayer) {
			gameContext.hud.hideActionIcon();
		}
	}
	
	public boolean isPlayerTurn() {
		return hand.isPlayer;
	}
	
	private void requestNextTurn() {
		nextTurnRequested = true;
	}
	
	/**
	 * Steps one seat in the current direction with wrap-around: with 4 hands, clockwise from 3
	 * goes to 0 and counterclockwise from 0 goes to 3.
	 */
	private void proceedToNextTurn() {
		int handsCount = hands.size();
		if (orderIsClockwise) {
			if (++currentHandIndex >= handsCount) {
				currentHandIndex = 0;
			}
		} else {
			if (--currentHandIndex < 0) {
				currentHandIndex = handsCount - 1;
			}
		}
		hand = hands.get(currentHandIndex);
		if (onNextHand != null) {
			onNextHand.run();
		}
	}
	
	private void changeDirection() {
		orderIsClockwise = !orderIsClockwise;
	}
	
	/*
	 * goals
	 */
	private void initializeGoals(Goal initialGoal) {
		this.goal = initialGoal;
		goalChanged = false;
		performGoalInit();
	}
	
	/**
	 * Deinit uses the current goal, then clears it so no later step acts on it.
	 */
	private void deinitializeGoals() {
		performGoalDeinit();
		goal = null;
	}
	
	private void performGoalDeinit() {
		processGoal(goal, SubGoal.DEINIT, null);
	}
	
	/**
	 * Commits the goal staged by setGoal and clears the flag so update() does not commit it twice.
	 */
	private void performGoalChange() {
		goal = newGoal;
		goalChanged = false;
		
		if (DEBUG) { Log.d(TAG, "Player " + hands.indexOf(hand) + " changes goal. newGoal: " + newGoal); }
	}
	
	private void performGoalInit() {
		processGoal(goal, SubGoal.INIT, null);
	}

	/**
	 * For MOVE, the event is computed before applyMove because dropping changes the pile top and
	 * clears the wish, which would make the card seem to match itself.
	 */
	private void processGoal(Goal goalToProcess, SubGoal subGoal, Move move) {
			if (subGoal == SubGoal.INIT) {
				updateHud(goalToProcess, subGoal);
			} else if (subGoal == SubGoal.MOVE) {
				int event = determineMoveEvent(move);
				preMove(goalToProcess, move);
				applyMove(move);
				// A draw that must be repeated keeps the current goal until its last part is
				// applied.
				if (!requestToRepeatMove) {
					requestGoalChange(goalToProcess, event);
				}
			} else if (subGoal == SubGoal.DEINIT) {
				updateHud(goalToProcess, subGoal);
			}
	}
	
	/**
	 * Only stages the goal; update() commits it after animations through performGoalChange.
	 */
	private void setGoal(Goal newGoal) {
		if (newGoal == null) {
			throw new RuntimeException("Requested change to null goal.");
		}
		goalChanged = true;
		this.newGoal = newGoal;
	}
	
	/**
	 * Scans the table in order for the first transition of this goal whose mask is fully contained
	 * in the event, flags a turn change if needed, stores any goal for the next hand, and stages
	 * either nextGoal or that stored goal.
	 */
	private void requestGoalChange(Goal goal, int event) {
		Transition transition = null;
		for (Transition t : transitions) {
			if (t.currentGoal == goal) {
				if ((t.eventMask & event) == t.eventMask) {
					transition = t;
					break;
				}
			}
		}
		// Reached only when a move was applied without isMovePossible and no transition fits, such
		// as a wish outside CHOOSE_WISH_SUIT.
		if (transition == null) {
			throw new RuntimeException("Can't find matching transition. currentGoal: "
					+ goal + ", event: " + eventToString(event));
		}
		if(transition.proceedToNextPlayer) {
			requestNextTurn();
		}
		if (transition.goalToSetWhenNextGoalIsNull != null) {
			goalToSetWhenNextGoalIsNull = transition.goalToSetWhenNextGoalIsNull;
		}
		if (transition.nextGoal != null) {
			setGoal(transition.nextGoal);
		} else {
			setGoal(goalToSetWhenNextGoalIsNull);
		}
	}
	
	/*
	 * moves
	 */
	private int determineMoveEvent(Move move) {
		int result = 0;
		
		switch (move.type) {
			case DROP_CARD: {
				boolean haveMatchingRank = cardHasSameRankAsTopCard(move.card);
				boolean haveMatchingSuit = cardHasSameSuitAsTopCard(move.card);
				
				int event = EVENT_DROPPED_CARD;
				if (haveMatchingRank) {
					event |= EVENT_DROPPED_CARD_WITH_MATCHING_RANK;
				}
				if (haveMatchingSuit) {
					event |= EVENT_DROPPED_CARD_WITH_MATCHING_SUIT;
				}
				// This bit is the same bit 4 set just above for a suit match, so it adds something
				// only for a rank-only match.
				if (haveMatchingRank || haveMatchingSuit) {
					event |= EVENT_DROPPED_CARD_WITH_MATCHING_SUIT_OR_RANK;
				}
				// Card kinds are tested in a fixed order, so a rank configured for two roles
				// counts only as the first; a joker is only tagged JOKER when no role rank matches
				// it.
				if (cardIsWishCard(move.card)) {
					event |= EVENT_DROPPED_WISH_CARD;
				} else if(cardIsLoseturnCard(move.card)) {
					event |= EVENT_DROPPED_LOSE_TURN_CARD;
				} else if (cardIsDrawTwoCard(move.card)) {
					event |= EVENT_DROPPED_DRAW_TWO_CARD;
				} else if (cardIsFollowCard(move.card)) {
					event |= EVENT_DROPPED_FOLLOW_CARD;
				} else if (cardIsChangeDirectionCard(move.card)) {
					event |= EVENT_DROPPED_CHANGE_DIRECTION_CARD;
				} else if (cardIsJoker(move.card)) {
					event |= EVENT_DROPPED_JOKER;
				} else {
					event |= EVENT_DROPPED_NORMAL_CARD;
				}
				if (cardHasWishedSuit(move.card)) {
					event |= EVENT_DROPPED_CARD_WITH_WISHED_SUIT;
				}
				if (cardCreatesPairWithTopCard(move.card)) {
					event |= EVENT_DROPPED_CARD_TO_A_PAIR;
				}
				result = event;
				break;
			}
			case DRAW_CARD: {
				result = EVENT_DREW_CARD;
				break;
			}
			case PASS: {
				result = EVENT_PASSED;
				break;
			}
			case SET_WISH_SUIT: {
				result = EVENT_CHOSE_WISH_SUIT;
				break;
			}
		}
		
		// Every move type sets a nonzero mask; zero would mean an unknown type.
		if (result == 0) {
			throw new RuntimeException("Event is 0.");
		}
		
		return result;
	}
	
	/**
	 * Performs the move on deck, pile, hand and counters; a draw may leave requestToRepeatMove set
	 * when it could not take all pending cards.
	 */
	private void applyMove(Move move) {
		boolean moveCompleted = true;
		switch (move.type) {
			case DROP_CARD: {
				dropCard(move.card);
				if (cardIsDrawTwoCard(move.card)) {
					numOfCardsToDraw += NUM_OF_CARDS_TO_DRAW_FOR_ONE_DRAW_TWO_CARD;
				} else if (cardIsJoker(move.card) && numOfCardsToDraw >= NUM_OF_CARDS_TO_DRAW_FOR_ONE_DRAW_TWO_CARD) {
					numOfCardsToDraw += NUM_OF_CARDS_TO_DRAW_FOR_ONE_DRAW_TWO_CARD;
				} else if (cardIsChangeDirectionCard(move.card)) {
					++numOfDroppedChangeDirectionCards;
				}
				// The wish in force before this drop is saved so undo can restore it; any drop
				// ends the wish.
				wishedSuitHistory.addFirst(wishedSuit);
				if (wishedSuit != CardSuit.UNDEFINED) {
					wishedSuit = CardSuit.UNDEFINED;
				}
				break;
			}
			case DRAW_CARD:
				// A plain draw takes one card; on a repeat the remaining count is kept and not
				// reset.
				if (numOfCardsToDraw == 0 && !requestToRepeatMove) {
					numOfCardsToDraw = 1;
				}
				if (numOfCardsToDraw > 0) {
					if (deck.isEmpty()) {
						// With the deck empty and at most the top card on the pile nothing can be
						// drawn, so the pending count is dropped and the move completes.
						if (pile.getSize() <= 1) {
							numOfCardsToDraw = 0;
						} else {
							// The pile, minus its top card, becomes the new deck and the same draw
							// runs again on the next settled update.
							reshuffleDeck();
							moveCompleted = false;
							requestToRepeatMove = true;
						}
					} else {
						// Example: 4 pending with 3 cards in the deck draws 3, leaves 1 pending
						// and repeats; the repeat finds the deck empty, reshuffles and repeats
						// again to draw the last card.
						int cardsOnDeck = deck.getSize();
						int amountToPick = numOfCardsToDraw;
						int cardsLeftAfterPick = cardsOnDeck - amountToPick;
						if (cardsLeftAfterPick >= 0) {
							drawCards(amountToPick);
							numOfCardsToDraw = 0;
						} else {
							drawCards(cardsOnDeck);
							numOfCardsToDraw -= cardsOnDeck;
							moveCompleted = false;
							requestToRepeatMove = true;
						}
					}
				}
				if (moveCompleted) {
					requestToRepeatMove = false;
				}
				break;
			case SET_WISH_SUIT: {
				wishedSuitHistory.addFirst(wishedSuit);
				wishedSuit = move.wishedSuit;
				if (DEBUG) { Log.d(TAG, "Player " + hands.indexOf(hand) + " wishes a card with suit. wishedSuit: " + wishedSuit.toShortString()); }
				break;
			}
			case PASS:
				break;
		}
	}
	
	/**
	 * Shows a floating icon over the hand for a skipped turn or for taking a draw-two stack, once
	 * per draw even when it is split into repeats.
	 */
	private void preMove(Goal goal, Move move) {
		switch (goal) {
			case DROP_NEXT_LOSE_TURN_OR_PASS:
				switch (move.type) {
					case PASS:
						showFloatingIcon(R.drawable.hud_icon_lose_turn);
						break;
				}
				break;
			case DROP_NEXT_DRAW_TWO_CARD_OR_DRAW:
				switch (move.type) {
					case DRAW_CARD:
						if (!requestToRepeatMove) {
							showFloatingIcon(iconResidForDrawTwo(numOfCardsToDraw));
						}
						break;
				}
				break;
		}
	}
	
	private void postUndoMove(Goal goal, Move move) {
	}
	
	/**
	 * Runs after the move's animations: hides the suit icon when a drop just ended a wish, shows
	 * it when a suit was wished.
	 */
	private void postMove(Goal goal, Move move) {
		switch (move.type) {
			case DROP_CARD: {
				if (wishedSuitHistory.peek() != CardSuit.UNDEFINED
						&& wishedSuit == CardSuit.UNDEFINED) {
					gameContext.hud.hideSuitIcon();
				}
				break;
			}
			case SET_WISH_SUIT:
				gameContext.hud.showSuitIcon(wishedSuit);
				break;
		}
	}
	
	/**
	 * Reverses a drop or wish, including the draw-stack and direction counters; the joker test
	 * still sees the raised count, so 4 pending goes back to 2.
	 */
	private void undoMove(Move move) {
		switch (move.type) {
			case DROP_CARD: {
				undoDropCard();
				if (cardIsDrawTwoCard(move.card)) {
					numOfCardsToDraw -= NUM_OF_CARDS_TO_DRAW_FOR_ONE_DRAW_TWO_CARD;
				} else if (cardIsJoker(move.card) && numOfCardsToDraw >= NUM_OF_CARDS_TO_DRAW_FOR_ONE_DRAW_TWO_CARD) {
					numOfCardsToDraw -= NUM_OF_CARDS_TO_DRAW_FOR_ONE_DRAW_TWO_CARD;
				} else if (cardIsChangeDirectionCard(move.card)) {
					--numOfDroppedChangeDirectionCards;
				}
				wishedSuit = wishedSuitHistory.removeFirst();
				break;
			}
			case DRAW_CARD:
				Log.w(TAG, "Attempt to undo draw card.");
				break;
			case SET_WISH_SUIT:
				wishedSuit = wishedSuitHistory.removeFirst();
				break;
		}
	}
	
	/**
	 * Runs before undoMove, so the history top still holds the suit that undoMove will restore.
	 */
	private void preUndoMove(Goal goal, Move move) {
		switch (move.type) {
			case DROP_CARD: {
				if (wishedSuit == CardSuit.UNDEFINED
						&& wishedSuitHistory.peek() != CardSuit.UNDEFINED) {
					gameContext.hud.showSuitIcon(wishedSuitHistory.peek());
				}
				break;
			}
			case SET_WISH_SUIT:
				gameContext.hud.hideSuitIcon();
				break;
		}
	}
	
	/*
	 * Ui
	 */
	private void updateHud(Goal goal, SubGoal subGoal) {
		switch (goal) {
			case DROP_MATCHING_CARD_OR_DRAW:
				switch (subGoal) {
				case INIT:
						if (hand.isPlayer) {
							gameContext.hud.showActionIcon(R.drawable.hud_icon_draw_1);
						}
					break;
				}
				break;
			case DROP_CARD_WITH_WISHED_SUIT_OR_DRAW:
				switch (subGoal) {
					case INIT:
						if (hand.isPlayer) {
							gameContext.hud.showActionIcon(R.drawable.hud_icon_draw_1);
						}
						break;
					}
				break;
			case DROP_NEXT_DRAW_TWO_CARD_OR_DRAW:
				switch (subGoal) {
					case INIT:
						if (hand.isPlayer) {
							gameContext.hud.showActionIcon(iconResidForDrawTwo(numOfCardsToDraw));
						}
						break;
				}
				break;
			case DROP_MATCHING_CARD_OR_PASS:
				switch (subGoal) {
					case INIT:
						if (hand.isPlayer) {
							gameContext.hud.showActionIcon(R.drawable.hud_icon_done);
						}
						break;
				}
				break;
			case DROP_CARD_WITH_WISHED_SUIT_OR_PASS:
				switch (subGoal) {
					case INIT:
						if (hand.isPlayer) {
							gameContext.hud.showActionIcon(R.drawable.hud_icon_done);
						}
						break;
					}
				break;
			case DROP_NEXT_LOSE_TURN_OR_PASS:
				switch (subGoal) {
					case INIT:
						if (hand.isPlayer) {
							gameContext.hud.showActionIcon(R.drawable.hud_icon_lose_turn);
						}
						break;
				}
				break;
			case END_TURN:
				switch (subGoal) {
					case INIT:
						if (hand.isPlayer) {
							gameContext.hud.showActionIcon(R.drawable.hud_icon_done);
						}
						break;
				}
				break;
			case CHOOSE_WISH_SUIT:
				switch (subGoal) {
				case INIT:
					if (hand.isPlayer) {
						gameContext.hud.hideActionIcon();
						gameContext.hud.showSuitSelectionLayout();
					}
					break;
				case DEINIT:
					if (hand.isPlayer) {
						gameContext.hud.hideSuitSelectionLayout();
					}
					break;
				}
				break;
		}
	}
	
	/**
	 * Human drops animate from the grabbed card's position using 1 minus the snap phase; for
	 * example phase 0.4 gives 0.6 and arguments 0.7, 0.9, 0.6.
	 */
	private void dropCard(Card card) {
		hand.pickCard(card);
		if (hand.isPlayer) {
			float invPhase = 1.0f - gameContext.grabber.getSnapToPhase(); 
			pile.putCard(card, 0.7f, 1.0f * 1.5f * invPhase, 1.0f * invPhase);
		} else {
			pile.putCard(card);
		}
		gameContext.soundEffectsSystem.playEffect(R.raw.flip1);
		if (DEBUG) { Log.d(TAG, "Player " + hands.indexOf(hand) + " drops a card. card: " + card.toShortString()); }
	}
	
	private void undoDropCard() {
		Card card = pile.pickTopCard();
		if (hand.isPlayer) {
			hand.addCard(card);
		} else {
			hand.giveCard(card);
		}
		gameContext.soundEffectsSystem.playEffect(R.raw.flip2);
		if (DEBUG) { Log.d(TAG, "Player " + hands.indexOf(hand) + " un-drops a card. card: " + card.toShortString()); }
	}
	
	/**
	 * Gives one card at once, with no deferred animation counting.
	 */
	private void drawCard() {
		Card card = deck.pickCard();
		hand.giveCard(card);
		gameContext.soundEffectsSystem.playEffect(R.raw.flip1);
		if (DEBUG) { Log.d(TAG, "Player " + hands.indexOf(hand) + " draws a card. card: " + card.toShortString()); }
	}
	
	/**
	 * Several cards are taken from the deck now but reach the hand through staged deferred
	 * actions; numOfCardsCurrentlyBeingDrawn keeps pendingMovesFinished false until each has
	 * arrived.
	 */
	private void drawCards(int amountToPick) {
		if (amountToPick == 1) {
			drawCard();
			return;
		} else if (amountToPick < 1) {
			throw new RuntimeException("Draw card with count <1.");
		}
		// Example: 3 cards into a hand of 5 fill indices 5, 6 and 7 with a final count of 8.
		final int finalCardCount = hand.cards.size() + amountToPick; 
		final int firstCardIndex = hand.cards.size();
		final int cardIndexBound = firstCardIndex + amountToPick; 
		float startTime = 0.0f;
		numOfCardsCurrentlyBeingDrawn = amountToPick;
		hand.arrangeCards(amountToPick);
		for (int i = firstCardIndex; i < cardIndexBound; ++i) {
			final Card card = deck.pickCard();
			final int cardIndex = i;
			DeferredAction deferredAction = 
					new DeferredAction(startTime) {
							@Override
							public void onAction() {
								Turn.this.hand.giveCardsInBulk(card, cardIndex, finalCardCount);
								gameContext.soundEffectsSystem.playEffect(R.raw.flip1);
								--Turn.this.numOfCardsCurrentlyBeingDrawn;
								if (DEBUG) { Log.d(TAG, "Player " + Turn.this.hands.indexOf(Turn.this.hand) + " draws a card. card: " + card.toShortString()); }
							}
						};
			gameContext.logic.requestAddition(deferredAction);
			// Each following card starts 0.3 seconds later, scaled by the global game speed.
			startTime += 0.3f * GameLogic.globalGameSpeedMultiplier;
		}
	}
	
	private void reshuffleDeck() {
		List<Card> cards = pile.pickAllCardsExceptTop();
		deck.reshuffle(cards);
		if (DEBUG) { Log.d(TAG, "Player " + hands.indexOf(hand) + " reshuffles deck."); }
	}
	
	/**
	 * When this move ends the turn and the hand dropped at least once this turn, shows a floating
	 * icon for one card left or none left.
	 */
	private void showMauMauIconIfNeeded() {
		if (!nextTurnRequested) {
			return;
		}
		boolean shouldShowMauMauIcon = false;
		for (Move m : moveHistory) {
			if (m.type == MoveType.DROP_CARD) {
				shouldShowMauMauIcon = true;
				break;
			}
		}
		
		if (shouldShowMauMauIcon) {
			if (hand.cards.size() == 1) {
				showFloatingIcon(R.drawable.hud_icon_mau);
			} else if (hand.cards.size() == 0) {
				showFloatingIcon(R.drawable.hud_icon_maumau);
			}
		}
	}
	
	/**
	 * The array comes from a shared pool and is returned right after use.
	 */
	private void showFloatingIcon(int icon) {
		float [] pos = ObjectPool.float4.acquire();
		gameContext.logic.getHandWindowPosition(hand, pos, 0);
		gameContext.hud.showFloatingIcon(icon, (int)pos[0], (int)pos[1]);
		ObjectPool.float4.release(pos);
	}
	
	/*
	 * Helper methods
	 */
	private boolean cardHasSameRankAsTopCard(Card card) {
		Card topCard = pile.getTopCard();
		return card.rank == topCard.rank;
	}
	
	/**
	 * Jokers match any suit, either as the dropped card or as the top card.
	 */
	private boolean cardHasSameSuitAsTopCard(Card card) {
		Card topCard = pile.getTopCard();
		return cardIsJoker(card) || cardIsJoker(topCard) || (card.suit == topCard.suit);
	}
	
	/**
	 * Only a king on a queen or a queen on a king of the same suit counts, and only when the pairs
	 * rule is on.
	 */
	private boolean cardCreatesPairWithTopCard(Card card) {
		Card topCard = pile.getTopCard();
		return (gameContext.rules.pairs)
				&& ((card.suit == topCard.suit)
						&& (((card.rank == CardRank.KING) && (topCard.rank == CardRank.QUEEN))
							|| ((card.rank == CardRank.QUEEN) && (topCard.rank == CardRank.KING))));
	}
	
	/**
	 * Always false while no suit is wished.
	 */
	private boolean cardHasWishedSuit(Card card) {
		return (wishedSuit != CardSuit.UNDEFINED) && (wishedSuit == card.suit);
	}
	
	private boolean cardIsJoker(Card card) {
		return card.rank == CardRank.JOKER;
	}
	
	/**
	 * The wish, lose-turn, draw-two, follow and change-direction checks each require the rule to
	 * be enabled and the card's rank to equal the configured rank.
	 */
	private boolean cardIsWishCard(Card card) {
		return gameContext.rules.useWishCard
				&& (card.rank == gameContext.rules.wishCard); 
	}
	
	private boolean cardIsLoseturnCard(Card card) {
		return gameContext.rules.useLoseTurnCard
				&& (card.rank == gameContext.rules.loseTurnCard); 
	}
	
	private boolean cardIsDrawTwoCard(Card card) {
		return gameContext.rules.useDrawTwoCard
				&& (card.rank == gameContext.rules.drawTwoCard); 
	}
	
	private boolean cardIsFollowCard(Card card) {
		return gameContext.rules.useFollowCard
				&& (card.rank == gameContext.rules.followCard); 
	}
	
	private boolean cardIsChangeDirectionCard(Card card) {
		return gameContext.rules.useChangeDirectionCard
				&& (card.rank == gameContext.rules.changeDirectionCard); 
	}
	
	/**
	 * Maps Utils.randomInt(4) to one of four suits; any other value keeps SPADES.
	 */
	private CardSuit randomSuit() {
		CardSuit suit = CardSuit.SPADES;
		switch (Utils.randomInt(4)) {
			case 0: suit = CardSuit.SPADES;
					break;
			case 1: suit = CardSuit.HEARTS;
					break;
			case 2: suit = CardSuit.DIAMONDS;
					break;
			case 3: suit = CardSuit.CLUBS;
					break;
		}
		return suit;
	}
	
	/**
	 * Joins names of set bits with " | " in bit order; bits beyond the name table are left out.
	 */
	private String eventToString(int event) {
		String result = "";
		boolean needsPipe = false; 
		for (int i = 0; i < eventFlagsNames.length; ++i) {
			int mask = 1 << i;
			if ((event & mask) == mask) {
				if (needsPipe) {
					result += " | ";
				}
				result += eventFlagsNames[i];
				needsPipe = true; 
			}
		}
		return result;
	}
	
	/**
	 * The callback runs each time proceedToNextTurn switches to another hand.
	 */
	public void setOnNextHand(Runnable runnable){
		onNextHand = runnable;
	}
	
	/**
	 * Saves hand index, direction, goal, wish and pending draw count; move, goal and wish
	 * histories are not part of the state.
	 */
	public void saveState(GameState state) {
		state.turnCurrentHandIndex = currentHandIndex;
		state.turnIsOrderClockwise = orderIsClockwise;
		state.turnGoal = goal;
		state.turnWishedSuit = wishedSuit;
		state.turnNumOfCardsToDraw = numOfCardsToDraw;
	}

	/**
	 * Replaces the current hand from the saved index; call before start so the HUD reflects the
	 * restored goal.
	 */
	public void loadState(GameState state) {
		currentHandIndex = state.turnCurrentHandIndex;
		hand = hands.get(currentHandIndex);
		orderIsClockwise = state.turnIsOrderClockwise;
		goal = state.turnGoal;
		wishedSuit = state.turnWishedSuit;
		numOfCardsToDraw = state.turnNumOfCardsToDraw;
	}
	
	/**
	 * Picks the icon for a pending draw count; even counts 4 to 28 have their own icon and any
	 * other count uses the draw-two icon.
	 */
	private int iconResidForDrawTwo(int numOfCardsToDraw) {
		int result = R.drawable.hud_icon_draw_2;
		switch (numOfCardsToDraw) {
			case 4:
				result = R.drawable.hud_icon_draw_4;
				break;
			case 6:
				result = R.drawable.hud_icon_draw_6;
				break;
			case 8:
				result = R.drawable.hud_icon_draw_8;
				break;
			case 10:
				result = R.drawable.hud_icon_draw_10;
				break;
			case 12:
				result = R.drawable.hud_icon_draw_12;
				break;
			case 14:
				result = R.drawable.hud_icon_draw_14;
				break;
			case 16:
				result = R.drawable.hud_icon_draw_16;
				break;
			case 18:
				result = R.drawable.hud_icon_draw_18;
				break;
			case 20:
				result = R.drawable.hud_icon_draw_20;
				break;
			case 22:
				result = R.drawable.hud_icon_draw_22;
				break;
			case 24:
				result = R.drawable.hud_icon_draw_24;
				break;
			case 26:
				result = R.drawable.hud_icon_draw_26;
				break;
			case 28:
				result = R.drawable.hud_icon_draw_28;
				break;
		}
		return result;
	}
	
	/**
	 * Cards added to the draw stack by each draw-two card, or by a joker in a running chain.
	 */
	private final static int NUM_OF_CARDS_TO_DRAW_FOR_ONE_DRAW_TWO_CARD = 2;
}
