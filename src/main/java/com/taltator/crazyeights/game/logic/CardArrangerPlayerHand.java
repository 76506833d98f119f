/*
 * Arranges the human player's hand as a scrollable fan in front of them. The constructor reads a
 * six-value resource (translation, then Euler angles) and combines it into one hand matrix.
 * arrange walks the cards and skips any whose canAnimate is false; the rest get a pose from
 * getPositionRotationCardIndex and are animated or snapped there. setScroll stores an offset that
 * later pose calculations add to every card's fan angle.
 */
package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.R;
import com.taltator.crazyeights.game.Matrix;
import com.taltator.crazyeights.game.ObjectPool;
import com.taltator.crazyeights.game.Quaternion;
import com.taltator.crazyeights.game.Utils;
import com.taltator.crazyeights.game.Vec3;

import java.util.List;

/**
 * <p>Takes care of arranging the player's hand cards as they appear in front of them.</p>
 */
public final class CardArrangerPlayerHand implements CardArranger {

	// Configuration
	private final float cardsFanAngle;

	/**
	 * Set only through setScroll; a value of 1 rotates the whole fan by half its total angle.
	 */
	private float scrollAmount;

	private final float[] transformationMatrix;

	public CardArrangerPlayerHand() {
		// Get configuration
		this.cardsFanAngle = GameObject.gameContext.resources.getFloatFromFixedPoint(R.integer.scene_player_human_cards_fan_angle_fp);
		this.scrollAmount = 0f;
		
		float[] handConf = GameObject.gameContext.resources.getFloatArrayFromFixedPoint(R.array.scene_player_hand_transformation_fp);
		float[] mTrans = ObjectPool.float16.acquire();
		float[] mRot = ObjectPool.float16.acquire();
		Matrix.setIdentityM(mTrans, 0);
		Matrix.translateM(mTrans, 0, handConf[0], handConf[1], handConf[2]);
		// handConf[0..2] give the translation and handConf[3..5] give the Euler angles; the matrix
		// is translation times rotation, so the rotation is applied in local space.
		Matrix.setRotateEulerM(mRot, 0, handConf[3], handConf[4], handConf[5]);

		this.transformationMatrix = new float[16];
		Matrix.multiplyMM(this.transformationMatrix, 0, mTrans, 0, mRot, 0);

		// Cleanup
		ObjectPool.float16.release(mTrans);
		ObjectPool.float16.release(mRot);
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
		int cardCount = alreadyInHandCardNum + cardList.size();

		for (Card card: cardList) {
			// Cards that cannot animate are left untouched but still use up their slot, so the
			// cards around them do not shift into the gap.
			if(card.canAnimate) {
	    		getPositionRotationCardIndex(cardInd, cardCount, posWorld, rotWorld);

	    		// Animate card
				if (animCards) {
					card.animate(posWorld, rotWorld, 0.5f, 0f, duration);
				} else {
					card.renderable.position.set(posWorld);
					card.renderable.rotation.set(rotWorld);
				}
			}

			// Next card
			++cardInd;
		}
		
		ObjectPool.vec3.release(posWorld);
		ObjectPool.quaternion.release(rotWorld);
	}

	@Override
	public void getPositionRotationCardIndex(final int cardInd, final int cardCount, final Vec3 cardPos, final Quaternion cardRot) {
    	// The whole fan spans cardCount * cardsFanAngle, and half of that is the largest shift
    	// scrolling can apply.
    	final float cardContentAngle = cardCount * cardsFanAngle;
    	final float maxCardPosOffset = 0.5f * cardContentAngle;
    	
    	// Reversing the index puts list index 0 at the far end of the fan; with cardCount 3,
    	// cardInd 0 becomes inverted 2 and gets offset +1.
    	final int invertedCardInd = cardCount - cardInd - 1;
    	final float angOffset = cardCount > 0 ? (invertedCardInd - (cardCount - 1) / 2f) : 0;

		// For example, a fan angle of 10, cardCount 4 and cardInd 0 give offset 1.5, which is 15
		// degrees; a scroll of 0.5 adds 0.5 * 20 for 25 degrees in total.
		final float ang = cardsFanAngle * angOffset + scrollAmount * maxCardPosOffset; // Shift the whole fan by the scroll amount
		
		// Result matrix generation
		final float[] resultMatrix = ObjectPool.float16.acquire();
		
		// Card transformation matrix
		final float[] cardTransMatrix = ObjectPool.float16.acquire();
		Matrix.setRotateM(cardTransMatrix, 0, ang, 0f, 0f, 1f);
		// Each card sits 6.28 out from the rotation pivot, and local z falls by 0.01 per inverted
		// index, so higher list indexes get larger z.
		Matrix.translateM(cardTransMatrix, 0, 0f, 6.28f, 1.5f - invertedCardInd * 0.01f);
		
		// Build the final matrix
		Matrix.multiplyMM(resultMatrix, 0, transformationMatrix, 0, cardTransMatrix, 0);

		// Convert matrix to position & rotation
		final float[] translation = ObjectPool.float4.acquire();
		Utils.matrixToTranslation(translation, 0, resultMatrix, 0);
		cardPos.set(translation, 0);
		cardRot.setRotationMatrix(resultMatrix, 0);
		
		// Cleanup
		ObjectPool.float16.release(cardTransMatrix);
		ObjectPool.float16.release(resultMatrix);
		ObjectPool.float4.release(translation);
	}

	@Override
	public float[] getTransformationMatrix() {
		return transformationMatrix;
	}

	@Override
	public float getAngleBetweenCards() {
		return cardsFanAngle;
	}
	
	@Override
	public void setScroll(float scrollAmount) {
		this.scrollAmount = scrollAmount;
	}
}
