/*
 * Drives a single card while the user drags it with a touch. It records the card's resting slot in
 * the hand and maps each touch onto a plane at that slot's depth, then moves and tilts the card by
 * the difference. Tilting sideways past the arranger's spacing angle swaps the card with a
 * neighbour and rebases the start state. Dragging up feeds a blend that tweens the card along a
 * three-point path toward a snap target. Call grab or grabFromPile before update; release sends
 * the card back to its slot, and shouldDropCard measures how far up it travelled.
 */
package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.game.ObjectPool;
import com.taltator.crazyeights.game.Quaternion;
import com.taltator.crazyeights.game.RenderInfo;
import com.taltator.crazyeights.game.RenderableTransformationTweener;
import com.taltator.crazyeights.game.Utils;
import com.taltator.crazyeights.game.Vec3;

// represents the current grab action performed by the user on a card
public final class Grab extends GameObject {
    /**
     * Set by prepareGrab; a null card means no grab is active, and release clears only the card,
     * not the hand.
     */
    private Hand hand;
    private Card card;

    private RenderInfo renderInfo;

    // start state
    private Vec3 startPosition;
    private Quaternion startRotation;
    // drag state, used for drag/drop and move state
    private Vec3 dragPosition;
    private Quaternion dragRotation;
    // position in the world which was selected by the grab touch event
    private Vec3 startTouch;
    // depth of 3D view space for creating a grab plane
    private float startDepth;
    // do we show snap-to animation? ; 0 - only drag animation, 1 - only snap-to animation
    private float snapToBlendPhase;
    // snap-to state
    private Vec3 snapToPosition;
    private Quaternion snapToRotation;
    /**
     * Tween over a three-point path (drag transform, raised midpoint, snap target) that update
     * drives with snapToBlendPhase; its target renderable is set on each grab.
     */
    private RenderableTransformationTweener snapToTweener;

    /**
     * Minimum upward travel, in card heights, for shouldDropCard to report a drop.
     */
    private final float dragDropMinDistance;
    /**
     * Upward drag that must be exceeded before the snap-to blend starts; the excess is scaled by
     * snapToDragTweenerPhaseMultiplier and passed to computeSnapTransitionFunc.
     */
    private final float snapToDragDistanceOffset;
    private final float snapToDragTweenerPhaseMultiplier;

    public Grab(RenderInfo renderInfo, float dragDropMinDistance,
                float snapToDragDistanceOffset, float snapToDragTweenerPhaseMultiplier) {
        this.renderInfo = renderInfo;

        startPosition = new Vec3();
        startRotation = new Quaternion();
        dragPosition = new Vec3();
        dragRotation = new Quaternion();
        startTouch = new Vec3();
        snapToPosition = new Vec3();
        snapToRotation = new Quaternion();
        snapToTweener = new RenderableTransformationTweener();

        this.dragDropMinDistance = dragDropMinDistance;
        this.snapToDragDistanceOffset = snapToDragDistanceOffset;
        this.snapToDragTweenerPhaseMultiplier = snapToDragTweenerPhaseMultiplier;
    }

    public boolean hasCard() {
        return card != null;
    }

    public boolean hasCard(Card card) {
        // Compares by identity, so with no grab active this is true for null.
        return this.card == card;
    }

    private void prepareGrab(Hand hand, Card card, float touchX, float touchY) {
        this.hand = hand;
        this.card = card;

        // Turns off the card's own animation while it is held; release turns it back on.
        card.canAnimate = false;
        card.renderable.drawShadow = true;

        // The start transform is the card's slot in the hand, not its current on-screen transform,
        // so drags are measured from where the arranger would place it.
        hand.arranger.getPositionRotationCardIndex(hand.getCardIndex(card), hand.cards.size(), startPosition, startRotation);

        // Depth must be set before unprojectTouch, which places the touch on a plane at this
        // depth.
        startDepth = renderInfo.getDepth(startPosition);
        unprojectTouch(touchX, touchY, startTouch);
    }

    public void grab(Hand hand, Card card, DiscardPile discardPile, float touchX, float touchY) {
        prepareGrab(hand, card, touchX, touchY);

        // The snap target is where the next top card of the discard pile would lie, so dragging up
        // blends the card toward that spot.
        discardPile.getPositionRotationNextTopCard(snapToPosition, snapToRotation);
        snapToTweener.setTarget(card.renderable);
    }

    public void grabFromPile(Hand hand, Card card, float touchX, float touchY) {
        prepareGrab(hand, card, touchX, touchY);

        // Moves the recorded touch down by the offset plus the full-blend input divided by the
        // multiplier, so an unmoved touch already gives phase 1. With multiplier m, dragYPositive
        // is offset + 0.3766667/m, the excess times m is 0.3766667, and the transition function
        // returns 1. The card therefore starts at its pile transform and blends toward the hand as
        // the touch moves down.
        startTouch.y -= snapToDragDistanceOffset + computeInvertedSnapTransitionFuncMax() / snapToDragTweenerPhaseMultiplier;

        // The snap target is the card's current transform on the pile.
        snapToPosition.set(card.renderable.position);
        snapToRotation.set(card.renderable.rotation);
        snapToTweener.setTarget(card.renderable);
    }

    // unproject the touch event onto a grab plane at the start depth
    private void unprojectTouch(float touchX, float touchY, Vec3 outTouchPosition) {
        // Pooled 4-float buffer, returned to the pool before the method ends.
        float[] ray = ObjectPool.float4.acquire();

        float[] handTransformationMatrix = hand.arranger.getTransformationMatrix();
        // Unprojects with the hand arranger's transformation matrix, so every touch point is
        // expressed in the same space.
        Utils.unproject(renderInfo, handTransformationMatrix, 0, touchX, touchY, startDepth, ray, 0);
        outTouchPosition.set(ray, 0);

        ObjectPool.float4.release(ray);
    }

    public void update(float touchX, float touchY) {
        Vec3 touchPositionStart = ObjectPool.vec3.acquire();
        Vec3 touchPositionCurrent = ObjectPool.vec3.acquire();

        touchPositionStart.set(startTouch);
        unprojectTouch(touchX, touchY, touchPositionCurrent);

        float dragX = touchPositionCurrent.x - touchPositionStart.x;
        float dragY = touchPositionCurrent.y - touchPositionStart.y;
        // Only upward drag counts; downward drag is clamped to 0, so the card never sinks below
        // its slot.
        float dragYPositive = (dragY < 0f) ? 0f : dragY;

        // drag side -> move, rotate
        dragPosition.set(startPosition);
        // Upward drag lifts the card by the same amount on y and moves it that far toward negative
        // z; sideways drag moves it along x.
        dragPosition.add(dragX, dragYPositive, -dragYPositive);

        // Flattens both touch points onto z = 0 and normalises them, so the angle is the sweep
        // around this space's origin. For example, (1,1) to (-1,1) gives a dot of 0, which is 90
        // degrees, and the sign becomes negative because x decreased.
        touchPositionStart.z = 0;
        touchPositionCurrent.z = 0;
        touchPositionStart.normalize();
        touchPositionCurrent.normalize();
        float angleDirection = (touchPositionCurrent.x - touchPositionStart.x) < 0 ? -1 : 1;
        float angle = Utils.radiansToDegrees((float) Math.acos(touchPositionStart.dot(touchPositionCurrent)));
        // acos returns NaN for arguments outside [-1, 1], which rounding of normalised vectors can
        // produce; the angle is then taken as 0.
        if (Float.isNaN(angle)) {
            angle = 0f;
        } else {
            angle *= angleDirection;
        }

        Quaternion rotation = ObjectPool.quaternion.acquire();
        Vec3 eyeDirection = renderInfo.getEyeDirection();
        rotation.setRotationAxisAngle(angle, eyeDirection.x, eyeDirection.y, eyeDirection.z);

        // The touch rotation about the eye direction is combined with the slot rotation.
        dragRotation.set(rotation);
        dragRotation.multiply(startRotation);

        // do we want to swap current card?
        float swapBoundaryAngle = hand.arranger.getAngleBetweenCards();
        if (angle < -swapBoundaryAngle) {
            if (hand.swapCardPrevious(card)) {
                changeGrabStart(touchX, touchY);
            }
        } else if (angle > swapBoundaryAngle) {
            if (hand.swapCardNext(card)) {
                changeGrabStart(touchX, touchY);
            }
        }

        // drag down -> snap to
        updateSnapTo();

        // With offset 0.2 and multiplier 1, dragYPositive 0.3 gives input 0.1 and phase (1 -
        // 0.11/0.2) * 1.3 = 0.585; at or below the offset the phase is 0.
        float snapToBlendPhaseInput = dragYPositive - snapToDragDistanceOffset;
        snapToBlendPhase = 0f;
        if (snapToBlendPhaseInput >= 0) {
            snapToBlendPhaseInput *= snapToDragTweenerPhaseMultiplier;
            snapToBlendPhase = computeSnapTransitionFunc(snapToBlendPhaseInput);
        }
        snapToTweener.updateTransformation(snapToBlendPhase);

        ObjectPool.vec3.release(touchPositionStart);
        ObjectPool.vec3.release(touchPositionCurrent);
        ObjectPool.quaternion.release(rotation);
    }

    // input at which the snap transition function reaches 1
    private float computeInvertedSnapTransitionFuncMax() {
        // Solves (1 - 0.11/(x + 0.1)) * 1.3 = 1: 0.11/(x + 0.1) = 0.3/1.3, so x + 0.1 ≈ 0.4766667.
        return 0.3766667f;
    }

    // y = (1 - 0.11 / (x + 0.1)) * 1.3
    // -> limit by: 0
    // -> limit by: 1
    private float computeSnapTransitionFunc(float x) {
        // At x = 0.01 the formula gives exactly 0, so raising smaller inputs to 0.01 keeps the
        // result from going negative before the clamp.
        if (x < 0.01f) {
            x = 0.01f;
        }
        return Utils.clamp((1f - 0.11f / (x + 0.1f)) * 1.3f, 0, 1);
    }

    private void changeGrabStart(float touchX, float touchY) {
        Vec3 deltaPos = ObjectPool.vec3.acquire();
        deltaPos.set(startPosition);

        // Reads the slot for the card's new index after a swap.
        hand.arranger.getPositionRotationCardIndex(hand.getCardIndex(card), hand.cards.size(), startPosition, startRotation);

        deltaPos.subtract(startPosition);
        // Later touches unproject onto the plane at the new slot's depth.
        startDepth = renderInfo.getDepth(startPosition);
        // Shifting startTouch by the same amount the slot moved keeps startTouch minus
        // startPosition unchanged, so the current touch maps to the same card position it had
        // before the swap.
        startTouch.subtract(deltaPos);

        updateSnapTo();

        ObjectPool.vec3.release(deltaPos);
    }

    private void updateSnapTo() {
        Vec3 midPoint = ObjectPool.vec3.acquire();
        Quaternion rotation = ObjectPool.quaternion.acquire();

        // position
        midPoint.set(snapToPosition);
        midPoint.subtract(dragPosition);
        midPoint.multiply(0.5f); // / 2
        midPoint.add(dragPosition);
        // Raising the midpoint 0.5 on y makes the path bulge upward between the drag transform and
        // the target.
        midPoint.add(0, 0.5f, 0);
        snapToTweener.setPosition(dragPosition, midPoint, snapToPosition);

        // rotation
        float dot = Utils.quaternionAxisDot(snapToRotation, dragRotation);
        // q and -q give the same rotation; flipping the target into the drag rotation's hemisphere
        // keeps the blend on the shorter arc, and the flip stays in snapToRotation.
        if (dot < 0) {
            snapToRotation.multiply(-1f);
        }
        // The middle rotation is the componentwise average of the two quaternions.
        rotation.set(snapToRotation);
        rotation.subtract(dragRotation);
        rotation.multiply(0.5f); // / 2
        rotation.add(dragRotation);
        snapToTweener.setRotation(dragRotation, rotation, snapToRotation);

        ObjectPool.vec3.release(midPoint);
        ObjectPool.quaternion.release(rotation);
    }

    public Card release() {
        // Returns the held card, or null if none is held.
        Card c = card;

        if (card != null) {
            card.canAnimate = true;
            // The card animates back to the slot transform recorded at grab time or at the last
            // swap.
            card.animate(startPosition, startRotation, 0.5f, 0, 0.33f);
            card = null;
        }

        return c;
    }

    // computes distance which the card was dragged up, measured as card's size
    private float getDragDistanceUp() {
        if (card == null) {
            return 0;
        } else {
            Vec3 diff = ObjectPool.vec3.acquire();
            // Projects the card's offset from its slot onto the eye's up vector; length() drops
            // the sign, and dividing by the mesh height gives card heights. With a unit up vector,
            // 1.5 units on a 1.0-high card gives 1.5.
            diff.set(card.renderable.position);
            diff.subtract(startPosition);
            Vec3 eyeUp = renderInfo.getEyeUp();
            float dot = diff.dot(eyeUp);
            diff.set(eyeUp);
            diff.multiply(dot);
            float distanceInCardHeights = diff.length() / card.renderable.mesh.meshData.getSizeY();

            ObjectPool.vec3.release(diff);

            return distanceInCardHeights;
        }
    }

    public boolean shouldDropCard() {
        return getDragDistanceUp() >= dragDropMinDistance;
    }

    // for renderer
    public float getSnapToPhase() {
        // Last phase computed by update; it stays 0 while upward drag is within the offset and
        // reaches 1 at computeInvertedSnapTransitionFuncMax.
        return snapToBlendPhase;
    }
}
