/*
 * Holds the discarded cards as a list whose last element is the top, placing each new card at the
 * pile's base transform, raised one stacking step per card below it and jittered by a random
 * offset and rotation. The jitter factors are drawn once per top slot and reused until a card is
 * put, so a query for the next top position and the later animation agree. pickAllCardsExceptTop
 * hands the lower cards back for reshuffling while re-seating the top card at the base.
 */
package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.R;
import com.taltator.crazyeights.game.ObjectPool;
import com.taltator.crazyeights.game.Quaternion;
import com.taltator.crazyeights.game.Renderable;
import com.taltator.crazyeights.game.Utils;
import com.taltator.crazyeights.game.Vec3;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class DiscardPile extends GameObject implements CardHolder {
	private final LinkedList<Card> cards;
	
	private Vec3 basePosition;
	private Vec3 baseRotation;
	
	private float[] randomPositionRotationFactors;
	
	private final float stackingDistance;
	private final float randomAngle;
	private final float randomOffset;
	
	private boolean generateNewRandomPositionRotation;
	
	public DiscardPile() {
		cards = new LinkedList<Card>();
		
		basePosition = new Vec3();
		baseRotation = new Vec3();
		
		randomPositionRotationFactors = new float[3];
		
		// Reads resources in the constructor, so gameContext.resources must be ready before any
		// pile is built.
		stackingDistance = gameContext.resources.getFloatFromFixedPoint(R.integer.scene_deck_stacking_distance_z_fp);
		randomAngle = gameContext.resources.getFloatFromFixedPoint(R.integer.scene_discard_pile_random_angle_fp);
		randomOffset = gameContext.resources.getFloatFromFixedPoint(R.integer.scene_discard_pile_random_offset_fp);
		
		float[] discardPileTrf = gameContext.resources.getFloatArrayFromFixedPoint(R.array.scene_discard_pile_transformation_fp);
		basePosition.set(discardPileTrf, 0);
		baseRotation.set(discardPileTrf, 3);
	}
	
	public static DiscardPile make(List<CardInfo> cardsInfo) {
		DiscardPile pile = new DiscardPile();
		
		for(CardInfo cardInfo : cardsInfo) {
			Card card = new Card(cardInfo, pile);
			card.makeRenderable(cardInfo.renderableJokerIndex);
			// Forcing fresh factors per card gives each restored card its own jitter, at a height
			// equal to the number of cards already added.
			pile.generateNewRandomPositionRotation = true;
			pile.getPositionRotationNextTopCard(card.renderable.position, card.renderable.rotation);
			pile.cards.add(card);
		}
		
		return pile;
	}
	
	public void putCard(Card card) {
		putCard(card, 0.5f, 2.4f, 1);
	}
	
	public void putCard(Card card, float midPosBias, float liftHeight, float duration) {
		animateCard(card, midPosBias, liftHeight, duration);
		
		cards.add(card);
		card.setHolder(this);
		
		generateNewRandomPositionRotation = true;
	}
	
	public Card pickTopCard() {
		Card card = null;
		if (cards.size() > 0) {
			// Taking the top card keeps the current factors, so the next
			// getPositionRotationNextTopCard reuses them instead of drawing new ones.
			generateNewRandomPositionRotation = false;
			card = cards.removeLast();
		}
		return card;
	}
	
	public void getPositionRotationNextTopCard(Vec3 outPosition, Quaternion outRotation) {
		// randomizing the next top position and rotation
		if (generateNewRandomPositionRotation) {
			randomPositionRotationFactors[0] = Utils.randomRange(1);
			randomPositionRotationFactors[1] = Utils.randomRange(1);
			randomPositionRotationFactors[2] = Utils.randomRange(1);
			generateNewRandomPositionRotation = false;
		}
		
		// Height depends on the count, e.g. with 5 cards the next top sits 5 * stackingDistance
		// above base; x and z shift by randomOffset times the first two factors.
		int nextCardIndex = cards.size();
		
		float dx = randomOffset*randomPositionRotationFactors[0];
		float dy = nextCardIndex*stackingDistance;
		float dz = randomOffset*randomPositionRotationFactors[1];
		float drot = randomAngle*randomPositionRotationFactors[2];
		
		outPosition.set(basePosition);
		outPosition.add(dx, dy, dz);
		
		// Only the second Euler angle is jittered; the other two come straight from the base
		// rotation.
		outRotation.setRotationEuler(baseRotation.x, baseRotation.y+drot, baseRotation.z);
	}
	
	private void animateCard(Card card, float midPosBias, float liftHeight, float duration) {
		Vec3 targetPosition = ObjectPool.vec3.acquire();
		Quaternion targetRotation = ObjectPool.quaternion.acquire();
		
		getPositionRotationNextTopCard(targetPosition, targetRotation);
		card.animate(targetPosition, targetRotation, midPosBias, liftHeight, duration);
		
		ObjectPool.vec3.release(targetPosition);
		ObjectPool.quaternion.release(targetRotation);
	}
	
	public boolean isMoveFinished() {
		// Only the top card's animation is checked; an empty pile counts as finished.
		if (cards.size() == 0) return true;
		return !cards.getLast().isAnimating();
	}
	
	public Card getTopCard() {
		if (!cards.isEmpty()) return cards.getLast();
		return null;
	}
	
	/**
	 * With zero or one card an empty list is returned; otherwise the top card is removed, the rest
	 * are copied out bottom to top and cleared, and the top card is animated back to base height
	 * (list empty, lift 0, duration 0) before being re-added.
	 */
	public List<Card> pickAllCardsExceptTop() {
		if (cards.size() > 1) {
			Card topCard = cards.removeLast();
			List<Card> copy = new LinkedList<Card>(cards);
			cards.clear();
			
			animateCard(topCard, 0.5f, 0, 0);
			cards.add(topCard);
			
			generateNewRandomPositionRotation = true;
			
			return copy;
		} else {
			return new LinkedList<Card>();
		}
	}
	
	public int getSize() {
		return cards.size();
	}

	@Override
	public int getCardIndex(Card card) {
		return cards.indexOf(card);
	}
	
	public List<CardInfo> toCardInfoList() {
		List<CardInfo> cardsInfo = new ArrayList<CardInfo>(this.cards.size());
		for(Card card : this.cards) {
			cardsInfo.add(card.toCardInfo());
		}
		return cardsInfo;
	}
	
	public void addCardsToRenderer(List<Renderable> list) {
		for(Card card : cards) {
			if (list.contains(card.renderable)) throw new RuntimeException("DiscardPile: card was already added to the renderer");
			list.add(card.renderable);
		}
	}
	
	@Override
	public boolean isPlayer() {
		return false;
	}
}
