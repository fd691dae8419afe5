/*
 * Gives dialogs empty initListener and onDelayClick hooks and a ClickListener that sends debounced
 * clicks to onDelayClick.
 */
package com.zentafen.library.fragment;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.zentafen.library.listener.NoDoubleClickListener;

/**
 * The framework's dialog, whose clicks go to onDelayClick.
 */
public abstract class NormalBaseDialog extends DialogFragment {

    protected void initListener() {
    }

    protected void onDelayClick(View v) {
    }

    /**
     * An inner class, so each listener belongs to one dialog instance and calls that instance's
     * onDelayClick.
     */
    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            onDelayClick(v);
        }
    }
}
