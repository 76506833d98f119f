/*
 * Represents one playing card: its suit, rank and deck identity, plus the 3D renderable that draws
 * it and the tweener that moves it. makeRenderable must run before animate or isAnimating, because
 * it creates the renderable, tweener and animator and it reads the shared gameContext. animate
 * builds a three-point path (start, lifted midpoint, end) and hands the animator to game logic. A
 * static counter shared by all cards gives each card a transferIndex when setHolder is called, and
 * the animator's finish callback decrements that counter.
 */
package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.R;
import com.taltator.crazyeights.game.Mesh;
import com.taltator.crazyeights.game.ObjectPool;
import com.taltator.crazyeights.game.Quaternion;
import com.taltator.crazyeights.game.Renderable;
import com.taltator.crazyeights.game.RenderableTransformationTweener;
import com.taltator.crazyeights.game.Utils;
import com.taltator.crazyeights.game.Vec3;

public final class Card extends GameObject { 

	public CardSuit suit;
	public CardRank rank;
	public CardDeckNumber deckNumber;
	/**
	 * Stored here so toCardInfo can carry it; the constructors never set it, only makeRenderable
	 * does.
	 */
	public int renderableJokerIndex;
	/**
	 * When false, animate returns at once, and CardArrangerPlayerHand leaves the card where it is.
	 */
	public boolean canAnimate;

	// Index assigned each time the card is given a new holder
	public int transferIndex;
	
	public Renderable renderable;
	private CardHolder holder;

	private RenderableTransformationTweener tweener;
	private TweenerAnimator tweenerAnimator;
	
	// A card whose animated path moves it vertically by more than this distance draws a shadow
	// until the animation finishes.
	private static final float DRAW_SHADOW_MOVE_DISTANCE_Y_THRESHOLD = 0.2f;
	
	// Static
	private static int transferCardsInTransfer;
	/**
	 * Counters shared by every card: how many transfers are still animating, and the next index to
	 * hand out.
	 */
	private static int transferNextFreeIndex;

	public Card(CardInfo cardInfo, CardHolder cardHolder) {
		this(cardInfo.suit, cardInfo.rank, cardInfo.deckNumber, cardHolder);
	}

	public Card(CardSuit suit, CardRank rank, CardDeckNumber deckNumber, CardHolder cardHolder) {
		this.holder = cardHolder;
		this.suit = suit;
		this.rank = rank;
		this.deckNumber = deckNumber;
		this.canAnimate = true;
	}

	/**
	 * Resets both counters whenever no transfer is pending, so numbering restarts at 0; for
	 * example, three setHolder calls give 0, 1, 2, and once three animations have finished the
	 * next call gives 0 again.
	 */
	private static int getNextAvailableTransferIndex() {
		if (transferCardsInTransfer <= 0) {
			transferCardsInTransfer = 0;
			transferNextFreeIndex = 0;
		}
		++transferCardsInTransfer;
		return transferNextFreeIndex++;
	}

	public void makeRenderable(int renderableJokerIndex) {
		this.renderableJokerIndex = renderableJokerIndex;
		
		renderable = new Renderable();
		tweener = new RenderableTransformationTweener(renderable);
		
		// Create the animator
		tweenerAnimator = new TweenerAnimator(tweener);
		// Runs when an animation ends: it clears the shadow, unregisters the animator, releases
		// one in-transfer slot and zeroes this card's transferIndex.
		tweenerAnimator.setOnAnimationFinished(new Runnable() {

			@Override
			public void run() {
				renderable.drawShadow = false;
				gameContext.logic.requestRemoval(tweenerAnimator);
				--transferCardsInTransfer;
				transferIndex = 0;
			}
		});

		// Initialize meshes
		String meshName = gameContext.resources.getCardMeshName(suit, rank, renderableJokerIndex);
		int meshId = gameContext.resources.getMeshIdByName(meshName);
		// A mesh id of 0 means the resource name did not resolve, so this fails immediately
		// instead of drawing nothing.
		if (meshId == 0) throw new RuntimeException(String.format("Mesh id name `%s` not found.", meshName));
		// The back face depends only on the deck: FIRST_DECK uses the deck-one back and every
		// other value uses the deck-two back.
		int meshBackId = deckNumber == CardDeckNumber.FIRST_DECK ? R.id.mesh_card_backface_deck_one : R.id.mesh_card_backface_deck_two;
		
		renderable.drawFlat = false;
		renderable.isTwoSided = true;
		renderable.mesh = getMesh(meshId);
		renderable.meshBack = getMesh(meshBackId);
		renderable.depthSortInfo = new DepthSortInfo(gameContext.grabber, this, 0);
	}
	
	private Mesh getMesh(final int meshId) {
		Mesh mesh = gameContext.resources.getMesh(meshId);
		if (mesh == null) {
			throw new RuntimeException(String.format("Mesh id %d not loaded!", meshId));
		}
		return mesh;
	}

	public void animate(final Vec3 finalPosWorld, final Quaternion finalRotWorld, 
			float midPosBias, float liftHeight, float duration) {
		if (!canAnimate) return;
		
		Vec3 midPosWorld = ObjectPool.vec3.acquire();
		Quaternion midRotWorld = ObjectPool.quaternion.acquire();
		
		// Animation properties
		midPosWorld.set(finalPosWorld);
		// Midpoint = start + (final - start) * midPosBias, then raised by liftHeight; for example,
		// start y 0, final y 1, bias 0.5 and lift 0.3 give mid y 0.8.
		midPosWorld.subtract(renderable.position);
		midPosWorld.multiply(midPosBias);
		midPosWorld.add(renderable.position);
		midPosWorld.add(0, liftHeight, 0);

		// Animate position
		tweener.setPosition(renderable.position, midPosWorld, finalPosWorld);

		// Animate rotation
		if (Utils.quaternionAxisDot(finalRotWorld, renderable.rotation) < 0f) {
			finalRotWorld.multiply(-1f);
		}
		// The midpoint rotation is the component-wise halfway point between the current and final
		// quaternions.
		midRotWorld.set(finalRotWorld);
		midRotWorld.subtract(renderable.rotation);
		midRotWorld.multiply(0.5f);
		midRotWorld.add(renderable.rotation);
		tweener.setRotation(renderable.rotation, midRotWorld, finalRotWorld);
		
		// Send animator to game logic
		tweenerAnimator.setDuration(GameLogic.globalGameSpeedMultiplier * duration);
		tweenerAnimator.start();
		gameContext.logic.requestAdditionEnsureSingle(tweenerAnimator);
		
		// Draw a shadow if the card moves far enough vertically during this animation
		float combinedDistanceY =
				  Utils.abs(renderable.position.y - midPosWorld.y) // Start to middle point
				+ Utils.abs(midPosWorld.y        - finalPosWorld.y); // Middle point to final position
		// With the example above, 0.8 + 0.2 = 1.0 is over 0.2, so a shadow is drawn; a flat move
		// with zero lift adds up to 0 and draws none, and the finish callback clears the flag.
		if (combinedDistanceY > DRAW_SHADOW_MOVE_DISTANCE_Y_THRESHOLD) {
			renderable.drawShadow = true;
		}
		
		ObjectPool.vec3.release(midPosWorld);
		ObjectPool.quaternion.release(midRotWorld);
	}
	
	/**
	 * Needs makeRenderable to have run first, since tweenerAnimator is created there.
	 */
	public boolean isAnimating() {
		return !tweenerAnimator.hasFinished();
	}
	
	/**
	 * <p>Set the CardHolder instance that the card is now a part of.</p>
	 * <p>Note: this also computes a new transfer index.</p>
	 */
	public void setHolder(CardHolder cardHolder) {
		holder = cardHolder;
		transferIndex = getNextAvailableTransferIndex();
	}
	
	public CardHolder getHolder() {
		return holder;
	}
	
	@Override
	public String toString() {
		return String.format("Card (%s, %s, %s)", deckNumber.toString(), suit.toString(),
				rank.toString());
	}
	
	public String toShortString() {
		return String.format("%s%s", rank.toShortString(), suit.toShortString());
	}
	
	/**
	 * renderableJokerIndex is copied as well, although Card(CardInfo, ...) does not read it; it
	 * has to go to makeRenderable.
	 */
	public CardInfo toCardInfo() {
		CardInfo cardInfo = new CardInfo();
		cardInfo.suit = this.suit;
		cardInfo.rank = this.rank;
		cardInfo.deckNumber = this.deckNumber;
		cardInfo.renderableJokerIndex = this.renderableJokerIndex;
		return cardInfo;
	}
}
