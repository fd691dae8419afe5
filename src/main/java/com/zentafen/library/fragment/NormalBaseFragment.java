/*
 * Sets the lifecycle frame pages build on. It keeps the host activity at attach time, registers on
 * the event bus in onCreate and unregisters in onDestroy, and calls initViews with the root view
 * once the activity is created. The hooks are empty by default; subclasses override only the ones
 * they need.
 */
package com.zentafen.library.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.EventBusManager;

/**
 * The framework's page: initViews runs once its view and activity exist; it hears the event bus
 * while it lives.
 */
public abstract class NormalBaseFragment extends Fragment {
    protected FragmentActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the page gets events from creation until
        // destruction, including while its view is gone.
        EventBusManager.Instance().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the view from onCreateView, so initViews gets null if a subclass
        // builds no view.
        initViews(getView());
    }

    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    protected void initViews(View rootView) {
    }

    protected void initListener() {
    }

    protected void onDelayClick(View v) {
    }

    protected void loadData() {
    }

    /**
     * An inner class, so clicks reach this page's own onDelayClick after the half-second debounce.
     */
    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            onDelayClick(v);
        }
    }
}
