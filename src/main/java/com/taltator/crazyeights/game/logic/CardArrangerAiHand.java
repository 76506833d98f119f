/*
 * Lays out an AI player's hand as a fan of cards at that player's seat around the table. The
 * constructor bakes a seat matrix from the AI index and player count, using values read from
 * fixed-point resources. arrange walks the given cards and gets each pose from
 * getPositionRotationCardIndex, which multiplies the seat matrix by a per-card fan matrix. It then
 * animates each card to that pose or snaps it there; scrolling is ignored.
 */
package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.R;
import com.taltator.crazyeights.game.GameResources;
import com.taltator.crazyeights.game.Matrix;
import com.taltator.crazyeights.game.ObjectPool;
import com.taltator.crazyeights.game.Quaternion;
import com.taltator.crazyeights.game.Utils;
import com.taltator.crazyeights.game.Vec3;

import java.util.List;

public final class CardArrangerAiHand implements CardArranger {
	
	private final float cardsFanAngle;
	private final float cardsFanRadius;
	private final float cardsStackingDistance;

	private final float[] transformationMatrix;

	public CardArrangerAiHand(int aiIndex, int numberOfPlayers) {
		// aiIndex = 1 -> first AI, etc.
		if (aiIndex < 1) {
			throw new IllegalArgumentException("AI player index must be greater than 0");
		}
		
		this.transformationMatrix = new float[16];
		
		// Get configuration
		GameResources resources = GameObject.gameContext.resources;
		this.cardsFanRadius = resources.getFloatFromFixedPoint(R.integer.scene_player_ai_cards_fan_radius_fp);
		this.cardsFanAngle = resources.getFloatFromFixedPoint(R.integer.scene_player_ai_cards_fan_angle_fp);
		this.cardsStackingDistance = resources.getFloatFromFixedPoint(R.integer.scene_player_ai_cards_stacking_distance_fp);
		
		float tableOffsetZ = resources.getFloatFromFixedPoint(R.integer.scene_player_ai_table_offset_z_fp);
		float tableRadius = resources.getFloatFromFixedPoint(R.integer.scene_player_ai_table_radius_fp);
		
		float[] transformationMatrix = this.transformationMatrix;
		Matrix.setIdentityM(transformationMatrix, 0);
		Matrix.translateM(transformationMatrix, 0, 0f, 0f, tableOffsetZ);
		// The seat matrix moves to the table centre, turns about Y by -aiIndex * 360 /
		// numberOfPlayers (4 players, aiIndex 1 gives -90 degrees), pushes out by the table
		// radius, then tilts 90 degrees about X.
		Matrix.rotateM(transformationMatrix, 0, -aiIndex * (360f / numberOfPlayers), 0f, 1f, 0f);
		Matrix.translateM(transformationMatrix, 0, 0f, 0f, tableRadius);
		Matrix.rotateM(transformationMatrix, 0, 90f, 1f, 0f, 0f);
	}
	
	@Override
	public void arrange(List<Card> cardList, int alreadyInHandCardNum, float duration) {
		arrange(cardList, alreadyInHandCardNum, true, duration);
	}

	@Override
	public void arrangeWithoutAnimation(List<Card> cardList, int alreadyInHandCardNum) {
		arrange(cardList, alreadyInHandCardNum, false, 0f);
	}

	private void arrange(List<Card> cardList, int alreadyInHandCardNum, boolean animateCards, float duration) {
		final Vec3 posWorld = ObjectPool.vec3.acquire();
		final Quaternion rotWorld = ObjectPool.quaternion.acquire();
		
		// Arrange cards
		int cardInd = 0;
		// The fan is sized for all cards, including those already in hand, but the listed cards
		// take indexes from 0; for example, 3 already in hand and 2 listed gives cardCount 5, with
		// the listed cards at slots 0 and 1.
		int cardCount = alreadyInHandCardNum + cardList.size();

		for (Card card: cardList) {
			getPositionRotationCardIndex(cardInd, cardCount, posWorld, rotWorld);

			// Animate card
			if (animateCards) {
				// A bias of 0.5 with no lift puts the path midpoint exactly halfway between start
				// and end.
				card.animate(posWorld, rotWorld, 0.5f, 0f, duration);
			} else {
				card.renderable.position.set(posWorld);
				card.renderable.rotation.set(rotWorld);
			}
			
			// Next card
			++cardInd;
		}
		
		ObjectPool.vec3.release(posWorld);
		ObjectPool.quaternion.release(rotWorld);
	}

	@Override
	public void getPositionRotationCardIndex(final int cardInd, final int cardCount, final Vec3 cardPos, final Quaternion cardRot) {
		// Centres the fan on slot 0: cardCount 5 gives offsets -2 to 2, cardCount 4 gives -1.5,
		// -0.5, 0.5, 1.5, and an empty count gives 0.
		float angOffset = cardCount > 0 ? (cardInd - (cardCount - 1) / 2f) : 0;

		// Result matrix generation
		float[] resultMatrix = ObjectPool.float16.acquire();
		
		// Card transformation matrix
		float[] cardTransMatrix = ObjectPool.float16.acquire();
		Matrix.setIdentityM(cardTransMatrix, 0);
		// Moving up by the radius, rotating about Z, then moving back makes each card swing around
		// a pivot one radius above it, and later cards are pushed along local -Z by the stacking
		// distance.
		Matrix.translateM(cardTransMatrix, 0, 0f, cardsFanRadius, 0f);
		Matrix.rotateM(cardTransMatrix, 0, cardsFanAngle * angOffset, 0f, 0f, 1f);
		Matrix.translateM(cardTransMatrix, 0, 0f, -cardsFanRadius, -cardInd * cardsStackingDistance);
		
		// Build the final matrix
		Matrix.multiplyMM(resultMatrix, 0, transformationMatrix, 0, cardTransMatrix, 0);

		// Convert matrix to position & rotation
		float[] translation = ObjectPool.float4.acquire();
		Utils.matrixToTranslation(translation, 0, resultMatrix, 0);
		cardPos.set(translation, 0);
		cardRot.setRotationMatrix(resultMatrix, 0);
		
		// Cleanup
		ObjectPool.float16.release(cardTransMatrix);
		ObjectPool.float16.release(resultMatrix);
		ObjectPool.float4.release(translation);
	}

	@Override
	public void setScroll(float scrollAmount) {
		// Do nothing
	}

	@Override
	public float[] getTransformationMatrix() {
		return transformationMatrix;
	}

	@Override
	public float getAngleBetweenCards() {
		return cardsFanAngle;
	}
}
