/*
 * Animates a hand's cards one by one into their table positions, starting one card per step with
 * animFlipInterval seconds between starts. Each card's target comes from the hand's table arranger
 * for its index, held in pooled objects that are returned after the animate call. Once every card
 * has started and the hand reports its move finished, it requests removal and runs the optional
 * callback.
 */
package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.game.ObjectPool;
import com.taltator.crazyeights.game.Quaternion;
import com.taltator.crazyeights.game.Vec3;

public class ActionRevealCards extends GameObject {
	
	private Hand hand;
	private int cardIndex;
	private Runnable onActionFinished;
	private float animDuration, animBendUp, timeToNextCard, animFlipInterval;
	
	public ActionRevealCards( Hand hand, float animFlipInterval, float animDuration, float animBendUp) {
		super();
		this.hand = hand;
		cardIndex = 0;
		this.animBendUp = animBendUp;
		this.animDuration = animDuration;
		this.animFlipInterval = animFlipInterval;
	}
	
	@Override
	public void update(float elapsedSeconds) {
		if (timeToNextCard > 0f) {
			timeToNextCard -= elapsedSeconds;
			return;
		}

		final int numCardsInHand = hand.cards.size();
		if (cardIndex < numCardsInHand) {
			Vec3 targetPos = ObjectPool.vec3.acquire();
			Quaternion targetRot = ObjectPool.quaternion.acquire();
			Card turnedCard = hand.cards.get(cardIndex);
			hand.arrangerOnTable.getPositionRotationCardIndex(cardIndex, numCardsInHand, targetPos, targetRot);
			turnedCard.animate(targetPos, targetRot, 0.5f, animBendUp, animDuration);

			// No wait is set after the last card, so the next update goes straight to checking
			// whether the hand's animations are done.
			if (++cardIndex < numCardsInHand) {
				timeToNextCard = animFlipInterval;
			}
			
			ObjectPool.vec3.release(targetPos);
			ObjectPool.quaternion.release(targetRot);
		} else if (hand.isMoveFinished()) {
			// all animations finished
			gameContext.logic.requestRemoval(this);
			if (onActionFinished != null) {
				onActionFinished.run();
			}
		}
	}
	
	public void setOnActionFinished(Runnable onActionFinished) {
		this.onActionFinished = onActionFinished;
	}

}
