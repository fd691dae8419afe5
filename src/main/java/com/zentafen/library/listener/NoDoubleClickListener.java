package com.zentafen.library.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a repeat tap coming within half a second of the last one.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private static final long DELAY = 500;
    private long lastClick = -DELAY;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick >= DELAY) {
            lastClick = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
