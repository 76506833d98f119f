/*
 * Orders cards for drawing by zIndex first, then by rules that depend on which holder each card is
 * in.
 */
package com.taltator.crazyeights.game.logic;

public final class DepthSortInfo {
	private int zIndex;
	private Grab grabber;
	private Card card;
	
	public DepthSortInfo(Grab grabber, Card card, int zIndex) {
		this.zIndex = zIndex;
		this.grabber = grabber;
		this.card = card;
	}
	
	public int compareTo(DepthSortInfo other) {
		if (zIndex != other.zIndex) return zIndex - other.zIndex;
		
		CardHolder myHolder = card.getHolder(); 
		CardHolder otherHolder = other.card.getHolder();
		
		boolean isMyPlayer = myHolder.isPlayer();
		boolean isOtherPlayer = otherHolder.isPlayer();
		
		int myLocalZ = 0;
		int otherLocalZ = 0;
		
		boolean applyLocalZ = true;
		
		// If either card is in a player's hand, cards of different holders put the player's card
		// later; within one hand a card being dropped by the grabber goes first, otherwise the
		// hand index decides.
		if (isMyPlayer || isOtherPlayer) {
			applyLocalZ = (myHolder == otherHolder);
			if (applyLocalZ) {
				if (grabber.shouldDropCard()) {
					if (grabber.hasCard(card)) return -1;
					if (grabber.hasCard(other.card)) return 1;
				}
				myLocalZ = myHolder.getCardIndex(card);
				otherLocalZ = otherHolder.getCardIndex(other.card);
			}else {
				return isMyPlayer ? 1 : -1;
			}
		} else {
			// Outside hands, two cards that both have a positive transferIndex compare by it;
			// otherwise the card with the lower renderable y sorts earlier.
			applyLocalZ = (card.transferIndex > 0) && (other.card.transferIndex > 0);
			if (applyLocalZ) {
				myLocalZ = card.transferIndex;
				otherLocalZ = other.card.transferIndex;
			}else {
				return getRelation(card.renderable.position.y - other.card.renderable.position.y);
			}
		}
		
		return myLocalZ - otherLocalZ;
	}
	
	private int getRelation(float v) {
		if (v < 0) return -1;
		if (v > 0) return 1;
		return 0;
	}
}
