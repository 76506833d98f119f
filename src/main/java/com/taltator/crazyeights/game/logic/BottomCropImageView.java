/*
 * An ImageView that scales its drawable with an image matrix so the bottom of the drawable stays
 * in view and rows above it are cut off. The matrix is recomputed in setFrame whenever layout
 * assigns new bounds; in the layout editor it uses plain center crop instead.
 */
package com.taltator.crazyeights.game.logic;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BottomCropImageView extends ImageView {

    public BottomCropImageView(Context context) {
        super(context);
        setup();
    }

    public BottomCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public BottomCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        // The MATRIX scale type is needed for the matrix set in setFrame to take effect.
        if (isInEditMode())
            setScaleType(ScaleType.CENTER_CROP);
        else
            setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if (!isInEditMode()) {
            final Matrix matrix = getImageMatrix();

            final float scaleFactor;
            final int width = r - l - getPaddingLeft() - getPaddingRight();
            final int height = b - t - getPaddingTop() - getPaddingBottom();
            // A drawable must be set before layout, since its intrinsic size is read here.
            final int dwidth = getDrawable().getIntrinsicWidth();
            final int dheight = getDrawable().getIntrinsicHeight();
            // Compares the aspect ratios dwidth/dheight and width/height by cross-multiplying,
            // which avoids division. The result picks the height-based or width-based scale
            // factor.
            if (dwidth * height > width * dheight) {
                scaleFactor = (float)height / dheight;
            } else {
                scaleFactor = (float)width / dwidth;
            }

            // keep the bottom part of the drawable visible
            final RectF drawableRect = new RectF();
            drawableRect.left = 0;
            // Only the bottom height/scaleFactor rows of the drawable are mapped. For example,
            // with a 200x100 view and a 100x100 drawable, the scale is 2 and top = 100 - 50 = 50,
            // so the lower half fills the view.
            drawableRect.top = (float)dheight - (float)height / scaleFactor;
            drawableRect.right = dwidth;
            drawableRect.bottom = dheight;

            final RectF viewRect = new RectF(0, 0, width, height);

            matrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.FILL);
            setImageMatrix(matrix);
        }

        return super.setFrame(l, t, r, b);
    }

}
