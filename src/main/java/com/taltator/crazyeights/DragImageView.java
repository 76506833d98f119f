package com.taltator.crazyeights;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.taltator.crazyeights.game.Utils;

/**
 * Image view panned sideways by dragging. The position is a fraction in [0, 1] mapped onto the
 * free width, with a fading fling after release and a fade in or out on touch.
 */
public class DragImageView extends ImageView 
{
	//
	// Public types
	// ------------------------------------------------------------------------
	public interface OnScrollListener
	{
		public void onScroll(float position);
	}

	
	//
	// Constants
	// ------------------------------------------------------------------------
	private static final float SCROLL_DEFAULT_POSITION = 0.5f;
	private static final float FLING_STOPPING_DURATION_SECONDS = 1.0f;

	
	//
	// Members
	// ------------------------------------------------------------------------
	private int maxScroll;
	private float scroll = SCROLL_DEFAULT_POSITION;
	private float scrollStart = SCROLL_DEFAULT_POSITION;
	private float touchStart;
	/**
	 * Scroll fraction per pixel dragged. With the default 1/320, a 320-pixel drag crosses the
	 * whole range.
	 */
	private float touchScale = 1.0f / 320.0f;
	private float scrollVelocity = 0.0f;
	private float flingTimeRemaining = -1.0f;
	private long time;
	private OnScrollListener onScrollListener;
	private FadeAnimation fadeAnimation;
	
	
	//
	// Initialization
	// ------------------------------------------------------------------------
	public DragImageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		fadeAnimation = new FadeAnimation(500);
	}


	//
	// Private methods
	// ------------------------------------------------------------------------
	private int getMaxScroll() 
	{
		Drawable image = this.getDrawable();
		// Travel exists only when the view is wider than the image. Otherwise it is 0 and every
		// position draws the same.
		int travel = getWidth() - image.getMinimumWidth();
		return Math.max(travel, 0);
	}

	/**
	 * Result is scrollStart plus value times dampening, clamped to [0, 1]. Callers set scrollStart
	 * first, because value is always an offset from it.
	 */
	private void updateScroll(float value, float dampening) 
	{
		this.scroll = Utils.clamp(this.scrollStart + dampening * value, 0, 1.0f);
		// Negated so a higher fraction shifts the image right. With maxScroll 200 and scroll 0.5,
		// scrollX is -100.
		this.scrollTo((int)(-this.scroll * maxScroll), this.getScrollY());

		if (this.onScrollListener != null) 
		{
			this.onScrollListener.onScroll(this.scroll);
		}
	}


	//
	// Events
	// ------------------------------------------------------------------------
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// maxScroll depends on the measured width, so it is recomputed here and the current
		// position is re-applied.
		this.maxScroll = getMaxScroll();
		this.updateScroll(0, 1.0f);

		// Fade out the view.
		fadeAnimation.fadeOut();
		startAnimation(fadeAnimation);
	}

	
	//
	// Public methods
	// ------------------------------------------------------------------------
	public void setScrollScale(float scale) 
	{
		this.touchScale = scale;
	}

	public void resetScroll() 
	{
		this.scroll = SCROLL_DEFAULT_POSITION;
		this.scrollStart = SCROLL_DEFAULT_POSITION;
		this.updateScroll(0, 1.0f);
	}

	public void scrollTo(float scroll) 
	{
		this.scroll = Utils.clamp(scroll, 0, 1.0f);
		this.scrollStart = scroll;
		this.updateScroll(0, 1.0f);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) 
	{
		this.onScrollListener = onScrollListener;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		final float touchX = event.getX();

		switch (event.getAction()) 
		{
			case MotionEvent.ACTION_DOWN:
				this.touchStart = touchX;
				// Drag offsets are taken from the position at touch-down.
				this.scrollStart = this.scroll;
				this.scrollVelocity = 0.0f;
				this.flingTimeRemaining = -1.0f;
				// This timestamp times the gesture. During a fling it instead holds the previous
				// frame time.
				this.time = System.currentTimeMillis();

				// Fade in the view.
				fadeAnimation.fadeIn();
				startAnimation(fadeAnimation);

				return true;
			case MotionEvent.ACTION_MOVE:
				this.updateScroll(touchX - this.touchStart, this.touchScale);
				break;
			case MotionEvent.ACTION_UP:
				// Apply the final touch position.
				this.updateScroll(touchX - this.touchStart, this.touchScale);
				// Figure out the scrolling velocity. These values will be used to make the 
				// scrolling smooth when the touchscreen is released.
				final long currentTime = System.currentTimeMillis();
				final float deltaT = (currentTime - this.time) * 0.001f;
				// Fraction per second over the whole gesture. Moving 0.3 in 0.5 s gives 0.6/s.
				this.scrollVelocity = (this.scroll - this.scrollStart) / deltaT;
				// The fling's first step starts from the release, not from the touch-down.
				this.time = currentTime;
				this.flingTimeRemaining = FLING_STOPPING_DURATION_SECONDS;
				// Fade out the view.
				fadeAnimation.fadeOut();
				startAnimation(fadeAnimation);
				return true;
		}
		
		return super.onTouchEvent(event);
    }

	// Computes the scroll offset for smooth scrolling when the touch screen is released.
	// Draws the ImageView.
	@Override
	public void computeScroll()
	{
		super.computeScroll();
		
		// A negative value means no fling. Touch-down sets -1, which stops a running fling.
		if (this.flingTimeRemaining >= 0.0f)
		{
		    final long currentTime = System.currentTimeMillis();
		    final float deltaT = (currentTime - this.time) * 0.001f;
		    this.time = currentTime;
			
		    this.flingTimeRemaining -= deltaT;
		    // Calculate remaining time [0, 1.0]. With this 'fraction of remaining time' we reduce 
		    // the remaining movement without having to define where the minimum of a parabola is.
		    float remainingTime = this.flingTimeRemaining / FLING_STOPPING_DURATION_SECONDS;
		    if (remainingTime < 0.0f)
			{
		    	remainingTime = 0.0f;
			}
			
		    this.scrollStart = this.scroll;
		    // The step shrinks with the square of the remaining fraction. At 0.5 remaining, it is
		    // a quarter of velocity times deltaT.
		    this.updateScroll(this.scrollVelocity * deltaT * remainingTime * remainingTime, 1.0f);
			
		    // Requests another frame, and with it another computeScroll, while the fling lasts.
		    this.invalidate();
		}
	}
}
