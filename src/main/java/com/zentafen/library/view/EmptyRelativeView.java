/*
 * Lays a spinner and a retry text on top of each other at the centre of an opaque white layout.
 * setLoadingType shows at most one of them, or hides the whole cover. A tap anywhere on the cover
 * reaches the listener only while the retry text is showing.
 */
package com.zentafen.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.library.R;

/**
 * Covers a screen while its data loads: a spinner while Loading, nothing once Complete, and a
 * retry text when Failed, whose tap goes to the FailedListener.
 */
public class EmptyRelativeView extends RelativeLayout {
    private final ProgressBar progressBar;
    private final TextView failedTv;
    private FailedListener failedListener;

    public EmptyRelativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFFFFFFF);
        // Both children share one set of params, so both sit centred in the same spot; after
        // setLoadingType at most one of them is visible.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        progressBar = new ProgressBar(context);
        addView(progressBar, params);
        failedTv = new TextView(context);
        failedTv.setGravity(Gravity.CENTER);
        failedTv.setText(R.string.lab_load_failed_retry);
        addView(failedTv, params);
        // The tap is taken on the whole cover, not just the text, so a tap beside the text still
        // retries. While loading, a tap does nothing.
        setOnClickListener(v -> {
            if (failedTv.getVisibility() == VISIBLE && failedListener != null) {
                failedListener.failedClick();
            }
        });
    }

    public void setLoadingType(RefreshEnum type) {
        // Complete hides the cover with GONE, so it takes no space and no taps. For example,
        // Failed gives a visible cover, a hidden spinner and a visible text.
        setVisibility(type == RefreshEnum.Complete ? GONE : VISIBLE);
        progressBar.setVisibility(type == RefreshEnum.Loading ? VISIBLE : GONE);
        failedTv.setVisibility(type == RefreshEnum.Failed ? VISIBLE : GONE);
    }

    public void setFailedListener(FailedListener failedListener) {
        this.failedListener = failedListener;
    }

    public enum RefreshEnum {
        Loading, Complete, Failed
    }

    public interface FailedListener {
        void failedClick();
    }
}
