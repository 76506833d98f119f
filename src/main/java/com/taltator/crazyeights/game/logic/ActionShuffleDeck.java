/*
 * Animates a shuffle by sending each card's y position along a rise-and-fall curve with a random
 * wobble and landing it at its stacked height. Later cards rise higher and take slightly longer,
 * so lower cards settle first. Once elapsed time reaches timeEnd, every card is snapped to exactly
 * index * stackingDistance, and the action requests its removal and runs the optional callback.
 */
package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.R;
import com.taltator.crazyeights.game.Renderable;
import com.taltator.crazyeights.game.Utils;

import java.util.List;

public final class ActionShuffleDeck extends GameObject {
	
	private final List<Card> cards;
	private final float stackingDistance;
	private final float duration;
	private final float maxPosition;
	private final float timeOffset;
	private final float timeEnd;
	
	private float[] cardRandomization;
	private float timeElapsed;
	private boolean animationFinished;
	
	private Runnable onActionFinished;
	
	public ActionShuffleDeck(List<Card> cards, float stackingDistance, float maxPositionMultiplier, float duration) {
		super();
		this.cards = cards;
		final int numCards = cards.size();
		this.stackingDistance = stackingDistance;
		// Peak scale of the curve. For example, with 52 cards, distance d and multiplier 1.5, it
		// is 78d, and each card adds another 0.5d times its index.
		this.maxPosition = numCards * stackingDistance * maxPositionMultiplier;
		this.duration = duration;
		this.animationFinished = false;
		this.timeElapsed = 0f;
		this.timeOffset = duration / 100f;
		// Each card's duration grows by 1% of the base per index, so the last card ends exactly at
		// timeEnd. For example, with a duration of 1.5 and 52 cards, the offset is 0.015 and
		// timeEnd is 1.5 + 0.765 = 2.265.
		this.timeEnd = duration + timeOffset * (numCards-1);
		
		this.cardRandomization = new float[numCards];
		for (int i=0; i<numCards; ++i) {
			this.cardRandomization[i] = Utils.random();
		}
	}
	
	public static ActionShuffleDeck makeDefault(List<Card> cards) {
		float stackingDistance = gameContext.resources.getFloatFromFixedPoint(R.integer.scene_deck_stacking_distance_z_fp);
		return new ActionShuffleDeck(cards, stackingDistance, 1.5f, 1.5f);
	}

	@Override
	public void update(float elapsedSeconds) {
		
		if (!animationFinished) {
			
			final float randomness = 15f * stackingDistance;
			int cardIndex = 0;
			for (Card card: cards) {
				Renderable renderable = card.renderable;
				
				float from = maxPosition + (stackingDistance*0.5f) * cardIndex;
				float to = stackingDistance * cardIndex;
				float duration = this.duration + timeOffset * cardIndex; 
				
				// t runs from 0 to 1 over this card's own duration. timeElapsed is advanced only
				// after this pass, so the first update renders t = 0.
				float t = timeElapsed / duration;
				
				if (t >= 1f) {
					renderable.position.y = to;
				} else if (t >= 0f) {
					float sinHalf = (float)Math.sin(Utils.PI * t);
					float sinFull = (float)Math.sin(2f*Utils.PI * t);
					float offs = sinHalf * randomness * (float)Math.sin(t * (10f * Utils.PI) * cardRandomization[cardIndex]);
					// The curve is zero at t = 0 and t = 1. It reaches 0.75 * from at t = 0.5, and
					// about 0.78 * from at t = 0.25, where sinFull peaks. The wobble is scaled by
					// sinHalf, so it also vanishes at both ends.
					float trajectory = from * (0.75f*sinHalf + 0.25f*sinFull*sinFull);
					renderable.position.y = to + trajectory + offs;
				}
				
				++cardIndex;
			}			
		}
		
		// Final pass that places every card exactly, so rounding in the curve never leaves a card
		// off its stacked height.
		if (timeElapsed >= timeEnd) {
			int cardIndex = 0;
			for (Card card: cards) {
				card.renderable.position.y = cardIndex * stackingDistance;
				++cardIndex;
			}
			animationFinished = true;
			
			gameContext.logic.requestRemoval(this);
			if (onActionFinished != null) {
				onActionFinished.run();
			}
		}
		
		timeElapsed += elapsedSeconds;		
	}

	public void setOnActionFinished(Runnable onActionFinished) {
		this.onActionFinished = onActionFinished;
	}

}
