/*
 * Lays out a hand lying on the table as a fan, at either an AI seat or the human player's seat.
 * The two factories differ only in seat index, radius multiplier and the sign of the fan angle,
 * and all layout numbers come from the same fixed-point resources as the AI hand. arrange gets
 * each card's pose from getPositionRotationCardIndex and either animates the card to it or snaps
 * it there. The pose is the seat matrix times a per-card fan matrix; scrolling is ignored.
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

public final class CardArrangerHandOnTable implements CardArranger {
	
	private final float cardsFanAngle;
	private final float cardsFanRadius;
	private final float cardsStackingDistance;
	/**
	 * Sign applied to the fan rotation; makeForPlayer sets -1 to mirror the fan.
	 */
	private float cardsFanAngleMultiplier = 1f;

	private final float[] transformationMatrix;

	public static CardArrangerHandOnTable makeForAi(int aiIndex, int numberOfPlayers) {
		return new CardArrangerHandOnTable(aiIndex, numberOfPlayers, 1f /* radiusMultiplier */);
	}
	
	public static CardArrangerHandOnTable makeForPlayer() {
		// Index 0 out of 1 player means no seat rotation, and the 1.2 radius multiplier places the
		// player's hand 20% farther out than an AI seat.
		CardArrangerHandOnTable instance = new CardArrangerHandOnTable(0, 1, 1.2f /* radiusMultiplier */);
		instance.cardsFanAngleMultiplier = -1f; // Invert angle for player's hand
		return instance;
	}
	
	private CardArrangerHandOnTable(int index, int numberOfPlayers, float radiusMultiplier) {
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
		// Turns about Y by -index * 360 / numberOfPlayers, pushes out by the scaled table radius,
		// then tilts -90 degrees about X, the opposite tilt to CardArrangerAiHand.
		Matrix.rotateM(transformationMatrix, 0, -index * (360f / numberOfPlayers), 0f, 1f, 0f);
		Matrix.translateM(transformationMatrix, 0, 0f, 0f, tableRadius * radiusMultiplier);
		Matrix.rotateM(transformationMatrix, 0, -90f, 1f, 0f, 0f);
	}
	
	@Override
	public void arrangeWithoutAnimation(List<Card> cardList, int alreadyInHandCardNum) {
		arrange(cardList, alreadyInHandCardNum, false, 0f);
	}

	@Override
	public void arrange(List<Card> cardList, int alreadyInHandCardNum, float duration) {
		arrange(cardList, alreadyInHandCardNum, true, duration);
	}

	private void arrange(List<Card> cardList, int alreadyInHandCardNum, boolean animCards, float duration) {
		final Vec3 posWorld = ObjectPool.vec3.acquire();
		final Quaternion rotWorld = ObjectPool.quaternion.acquire();
		
		int cardInd = 0;
		// The count includes cards already in hand, so the listed cards fill the first slots of a
		// fan sized for the whole hand.
		int cardCount = alreadyInHandCardNum + cardList.size();

		for (Card card: cardList) {
			getPositionRotationCardIndex(cardInd, cardCount, posWorld, rotWorld);

			// Animate card
			if (animCards) {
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
		// Centred offset: cardCount 3 gives -1, 0, 1, and cardCount 0 gives 0.
		float angleOffset = cardCount > 0 ? (cardInd - (cardCount - 1) / 2f) : 0;
		
		// Result matrix generation
		float[] resultMatrix = ObjectPool.float16.acquire();
		
		// Card transformation matrix
		float[] cardTransMatrix = ObjectPool.float16.acquire();
		Matrix.setIdentityM(cardTransMatrix, 0);
		// The pivot lies one radius below the card, and each later card is raised along local +Z
		// by the stacking distance.
		Matrix.translateM(cardTransMatrix, 0, 0f, -cardsFanRadius, 0f);
		// For the player, the -1 multiplier reverses the fan direction, so index 0 ends up on the
		// other side.
		Matrix.rotateM(cardTransMatrix, 0, cardsFanAngleMultiplier * cardsFanAngle * angleOffset, 0f, 0f, 1f);
		Matrix.translateM(cardTransMatrix, 0, 0f, cardsFanRadius, cardInd * cardsStackingDistance);
      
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
