/*
 * Holds the draw pile as a list whose last element is the top card, builds it from rank ranges or
 * saved card info, and lays the cards out as a vertical stack at the scene's deck transform.
 * shuffle() adds a one-shot object that waits until no card is animating, shuffles, then hands off
 * to ActionShuffleDeck, whose finish callback clears the flags. reshuffle() brings discarded cards
 * back through staggered DeferredActions and queues the shuffle after the last one.
 */
package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.R;
import com.taltator.crazyeights.game.ObjectPool;
import com.taltator.crazyeights.game.Quaternion;
import com.taltator.crazyeights.game.Renderable;
import com.taltator.crazyeights.game.Utils;
import com.taltator.crazyeights.game.Vec3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class Deck extends GameObject implements CardHolder {
	private static final int MAX_JOKERS_PER_DECK = 2;
	private static final int JOKER_UNIQUE_GRAPHICS_CARDS_COUNT = 3;
	
	private final LinkedList<Card> cards = new LinkedList<Card>();
	
	private boolean isShuffling;
	private boolean isShuffleScheduled;
	private Runnable onShuffleFinished;
	
	private Deck() { }
	
	public Card pickCard() {
		// Top is the list tail; returns null on an empty deck rather than throwing.
		if (!cards.isEmpty()) return cards.removeLast();
		return null;
	}
	
	public Card getTopCard() {
		if (!cards.isEmpty()) return cards.getLast();
		return null;
	}
	
	public void putCard(Card card) {
		float stackingDistance = gameContext.resources.getFloatFromFixedPoint(R.integer.scene_deck_stacking_distance_z_fp);
		float[] deckTrf = gameContext.resources.getFloatArrayFromFixedPoint(R.array.scene_deck_transformation_fp);
		
		Vec3 position = ObjectPool.vec3.acquire();
		Quaternion rotation = ObjectPool.quaternion.acquire();
		
		// The new card goes one stacking step above the current top, e.g. with 10 cards it sits at
		// base height plus 10 * stackingDistance, matching stackCardsOnTable.
		int cardIdx = cards.size();
		position.x = deckTrf[0];
		position.y = deckTrf[1] + cardIdx*stackingDistance;
		position.z = deckTrf[2];
		rotation.setRotationEuler(deckTrf[3], deckTrf[4], deckTrf[5]);
		
		card.animate(position, rotation, 0.5f, 2.4f, 0.5f);
		
		cards.add(card);
		card.setHolder(this);
		
		ObjectPool.vec3.release(position);
		ObjectPool.quaternion.release(rotation);
	}
	
	private static void putInCards(Deck deck, CardRank minRank, CardRank maxRank, CardDeckNumber deckNumber, boolean putJokers) {
		for(CardSuit suit : CardSuit.values()) {
			if(suit == CardSuit.UNDEFINED) continue;
			
			for(CardRank rank : CardRank.values()) {
				if(rank == CardRank.UNDEFINED) continue;
				if(rank == CardRank.JOKER) continue;
				
				// Ranks are walked in declaration order, so ranks below minRank are skipped and
				// the loop stops at the first rank past maxRank; JOKER and UNDEFINED are skipped
				// wherever they sit.
				if(rank.ordinal() < minRank.ordinal()) continue;
				if(rank.ordinal() > maxRank.ordinal()) break;
				
				Card card = new Card(suit, rank, deckNumber, deck);
				card.makeRenderable(0);
				deck.cards.add(card);
			}
		}
			
		// Each call adds MAX_JOKERS_PER_DECK jokers, so makeDouble with jokers gets twice that
		// many.
		if(putJokers) {
			putInJokers(deck, MAX_JOKERS_PER_DECK, deckNumber);
		}
	}
	
	private static void putInJokers(Deck deck, int jokerCount, CardDeckNumber deckNumber) {
		// Jokers take consecutive renderable indices from a random start, e.g. start 2 with two
		// jokers gives 2 and 3.
		int firstJokerIndex = Utils.randomInt(JOKER_UNIQUE_GRAPHICS_CARDS_COUNT);
		int limit = firstJokerIndex + jokerCount;
		for(int renderableJokerIndex = firstJokerIndex; renderableJokerIndex < limit; ++renderableJokerIndex) {
			Card card = new Card(CardSuit.UNDEFINED, CardRank.JOKER, deckNumber, deck);
			card.makeRenderable(renderableJokerIndex);
			deck.cards.add(card);
		}
	}
	
	public static Deck makeSingle(CardRank minRank, CardRank maxRank, boolean putJokers) {
		Deck deck = new Deck();
		
		putInCards(deck, minRank, maxRank, CardDeckNumber.FIRST_DECK, putJokers);
		
		deck.stackCardsOnTable();
		
		return deck;
	}
	
	public static Deck makeDouble(CardRank minRank, CardRank maxRank, boolean putJokers) {
		Deck deck = new Deck();
		
		putInCards(deck, minRank, maxRank, CardDeckNumber.FIRST_DECK, putJokers);
		putInCards(deck, minRank, maxRank, CardDeckNumber.SECOND_DECK, putJokers);
		
		deck.stackCardsOnTable();
		
		return deck;
	}
	
	public static Deck make(List<CardInfo> cardsInfo) {
		Deck deck = new Deck();
		
		for(CardInfo cardInfo : cardsInfo) {
			Card card = new Card(cardInfo, deck);
			card.makeRenderable(cardInfo.renderableJokerIndex);
			deck.cards.add(card);
		}
		
		deck.stackCardsOnTable();
		
		return deck;
	}
	
	public void shuffle() {
		// Ignores repeated calls while a shuffle is pending or playing, and does nothing on an
		// empty deck.
		if (isShuffling) return;
		if (cards.size() <= 0) return;
		isShuffling = true;
		
		GameObject mediator = new GameObject () {
			@Override
			public void update(float deltaSecond) {
				// Runs every frame until all cards have stopped moving, so cards still flying in
				// from reshuffle land before the order changes.
				if (!areCardAnimationsFinished()) return;
				
				Collections.shuffle(cards);
				// Only the bottom card (list head) draws a shadow during the shuffle animation;
				// the flag is cleared when the action finishes.
				final Card shadowCard = cards.getFirst();
				shadowCard.renderable.drawShadow = true;
				ActionShuffleDeck action = ActionShuffleDeck.makeDefault(cards);
				
				action.setOnActionFinished(new Runnable () {
					@Override
					public void run() {
						isShuffling = false;
						isShuffleScheduled = false;
						shadowCard.renderable.drawShadow = false;
						if (onShuffleFinished != null) {
							onShuffleFinished.run();
							onShuffleFinished = null;
						}
					}
				});
				
				gameContext.logic.requestRemoval(this);
				gameContext.logic.requestAddition(action);
				
				gameContext.soundEffectsSystem.playEffect(R.raw.shuffling);
			}
		};
	
		gameContext.logic.requestAddition(mediator);
	}
	
	private void stackCardsOnTable() {
		float stackingDistance = gameContext.resources.getFloatFromFixedPoint(R.integer.scene_deck_stacking_distance_z_fp);
		float[] deckTrf = gameContext.resources.getFloatArrayFromFixedPoint(R.array.scene_deck_transformation_fp);
		
		// Positions are set directly without animation; each card sits one stackingDistance above
		// the previous, e.g. the third card at base y + 2 * stackingDistance.
		float dz = 0;
		for(Card card : cards) {
			Renderable r = card.renderable;
			r.position.x = deckTrf[0];
			r.position.y = deckTrf[1] + dz;
			r.position.z = deckTrf[2];
			r.rotation.setRotationEuler(deckTrf[3], deckTrf[4], deckTrf[5]);
			
			dz += stackingDistance;
		}
	}
	
	public void setOnShuffleFinished(Runnable runnable) {
		onShuffleFinished = runnable;
	}
	
	public boolean isMoveFinished() {
		// A pending reshuffle counts as unfinished even when no card is moving yet, because its
		// cards are added with a delay.
		if (isShuffleScheduled) return false;
		return areCardAnimationsFinished();
	}
	
	private boolean areCardAnimationsFinished() {
		boolean isFinished = true;
		for(Card card : cards) {
			if (!isFinished) break;
			isFinished = !card.isAnimating();
		}
		return isFinished;
	}
	
	public boolean isEmpty() {
		return cards.size() == 0;
	}
	
	public int getSize() {
		return cards.size();
	}
	
	/**
	 * Each card is put back 0.03 s after the previous one and the shuffle is queued at the
	 * accumulated delay, e.g. 20 cards land from 0 to 0.57 s and the shuffle action fires at 0.6
	 * s.
	 */
	public void reshuffle(List<Card> cards) {
		// we need to restore transform of discarded cards
		// and clear their transfer indexes in order to put them back in deck and shuffle it
		isShuffleScheduled = true;
		float delay = 0;
		final Deck deck = this;
		for(final Card card : cards) {
			DeferredAction action = new DeferredAction(delay) {
				@Override
				public void onAction() {
					deck.putCard(card);
					// Clearing transferIndex makes depth sorting fall back to height ordering for
					// this card.
					card.transferIndex = 0;
				}
			};
			delay += 0.03f;
			gameContext.logic.requestAddition(action);
		}
		
		DeferredAction shuffleAction = new DeferredAction(delay) {
			@Override
			public void onAction() {
				deck.shuffle();
			}
		};
		gameContext.logic.requestAddition(shuffleAction);
	}

	@Override
	public int getCardIndex(Card card) {
		return cards.indexOf(card);
	}
	
	public void addCardsToRenderer(List<Renderable> list) {
		for(Card card : cards) {
			if (list.contains(card.renderable)) throw new RuntimeException("Deck: card was already added to the renderer");
			list.add(card.renderable);
		}
	}
	
	@Override
	public boolean isPlayer() {
		return false;
	}
	
	public List<CardInfo> toCardInfoList() {
		List<CardInfo> cardsInfo = new ArrayList<CardInfo>(this.cards.size());
		for(Card card : this.cards) {
			cardsInfo.add(card.toCardInfo());
		}
		return cardsInfo;	
	}
}
