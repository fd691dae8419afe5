/*
 * Measures the view so that, whenever the parent does not fix its height exactly, the height comes
 * from the width at a 4:3 height-to-width ratio.
 */
package com.zentafen.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A photo whose height, unless fixed, follows its width at the 3:4 portrait shape of the photos.
 */
public class ConstrainImageView extends AppCompatImageView {

    public ConstrainImageView(Context context) {
        super(context);
    }

    public ConstrainImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact height, such as a fixed dp size, is kept as given.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Integer arithmetic truncates: width 300 gives 400, and width 301 gives 401. The image's
        // own size plays no part here.
        setMeasuredDimension(width, width * 4 / 3);
    }
}
