/*
 * Cross-fades a view between transparent and opaque, and lets a fade reverse midway without a
 * jump. The last alpha applied is kept, and fadeIn or fadeOut turn it into a negative start offset
 * that skips the part of the run already covered.
 */
package com.taltator.crazyeights;

import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;

public class FadeAnimation extends AlphaAnimation 
{
	//
	// Members
	// ------------------------------------------------------------------------
	private float fromAlpha = 0.0f;
	private float toAlpha = 1.0f;
	/**
	 * Last alpha written by applyTransformation; fadeIn and fadeOut read it to pick their starting
	 * point.
	 */
	private float alpha = 0.0f;
	private long duration;

	
	//
	// Initialization
	// ------------------------------------------------------------------------
	public FadeAnimation(long duration) 
	{
		super(0.0f, 1.0f);
		this.duration = duration;
		this.setFillAfter(true);
	}

	
	//
	// Methods
	// ------------------------------------------------------------------------
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) 
	{
		this.alpha = this.fromAlpha + (this.toAlpha - this.fromAlpha) * interpolatedTime;
		transformation.setAlpha(this.alpha);
	}

	public void fadeIn() 
	{
		this.fromAlpha = 0.0f;
		this.toAlpha = 1.0f;
		float alphaTargetWeight = 1.0f - this.alpha;
		this.setDuration(this.duration);
		// With duration 500 and alpha 0.4 the offset is -200 ms, skipping 40% of the fade-in;
		// fadeOut at the same alpha gives -300 ms.
		this.setStartOffset(-(int)(this.duration * (1.0f - alphaTargetWeight)));
	}

	public void fadeOut() 
	{
		this.fromAlpha = 1.0f;
		this.toAlpha = 0.0f;
		float alphaTargetWeight = this.alpha;
		this.setDuration(this.duration);
		this.setStartOffset(-(int)(this.duration * (1.0f - alphaTargetWeight)));
	}
}
