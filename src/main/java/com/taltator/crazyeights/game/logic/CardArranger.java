package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.game.Quaternion;
import com.taltator.crazyeights.game.Vec3;

import java.util.List;

/**
 * Places the cards of a hand. The layout is sized for alreadyInHandCardNum + cards.size() cards,
 * and the listed cards take slots 0 to cards.size() - 1 of it.
 */
public interface CardArranger {
	void arrange(List<Card> cards, int alreadyInHandCardNum, float duration);

	void arrangeWithoutAnimation(List<Card> cards, int alreadyInHandCardNum);

	/**
	 * World position and rotation of slot cardInd in a layout of cardCount cards.
	 */
	void getPositionRotationCardIndex(int cardInd, int cardCount, Vec3 outPos, Quaternion outRot);

	/**
	 * 4x4 column-major matrix of the hand's base, used to project and unproject touches.
	 */
	float[] getTransformationMatrix();

	/**
	 * Degrees between two neighbouring cards.
	 */
	float getAngleBetweenCards();

	/**
	 * Only the player's hand scrolls; other arrangers ignore it.
	 */
	void setScroll(float scrollAmount);
}
