/*
 * Moves a Renderable's position and rotation along curves defined by three stored points each,
 * passing t and those points to Interpolation.bezier on every update. setTarget must run before
 * updateTransformation, since the no-argument constructor leaves the target null.
 */
package com.taltator.crazyeights.game;

public final class RenderableTransformationTweener
{
    // Renderable being tweened
    private Renderable renderable;

    // Start position
    private Vec3 fromPosition = new Vec3();
    // Middle position
    private Vec3 throughPosition = new Vec3();
    // End position
    private Vec3 toPosition = new Vec3();

    // Start rotation
    private Quaternion fromRotation = new Quaternion();
    // Middle rotation
    private Quaternion throughRotation = new Quaternion();
    // End rotation
    private Quaternion toRotation = new Quaternion();

	public RenderableTransformationTweener()
	{

	}

	public RenderableTransformationTweener(Renderable renderable)
	{
		this();

		setTarget(renderable);
	}

	/**
	 * Sets all three points to the renderable's current transform, so tweening before setPosition
	 * or setRotation leaves it where it is.
	 */
	public void setTarget(Renderable renderable)
	{
		this.renderable = renderable;

		fromPosition.set(renderable.position);
		throughPosition.set(renderable.position);
		toPosition.set(renderable.position);

		fromRotation.set(renderable.rotation);
		throughRotation.set(renderable.rotation);
		toRotation.set(renderable.rotation);
	}

	public void setPosition(Vec3 fromPosition, Vec3 middlePosition, Vec3 toPosition)
	{
		this.fromPosition.set(fromPosition);
		this.throughPosition.set(middlePosition);
		this.toPosition.set(toPosition);
	}

	public void setRotation(Quaternion fromRotation, Quaternion throughRotation, Quaternion toRotation)
	{
		// The values are copied into this tweener's own quaternions, so later changes to the
		// arguments do not affect the tween.
		this.fromRotation.set(fromRotation);
		this.throughRotation.set(throughRotation);
		this.toRotation.set(toRotation);
	}

	public void updateTransformation(float t)
	{
		Interpolation.bezier(t, renderable.position, fromPosition, throughPosition, toPosition);
		Interpolation.bezier(t, renderable.rotation, fromRotation, throughRotation, toRotation);
		// Blending quaternions generally leaves them off unit length, and getRotationMatrix only
		// yields a pure rotation for unit quaternions.
		renderable.rotation.normalize();
	}
}
