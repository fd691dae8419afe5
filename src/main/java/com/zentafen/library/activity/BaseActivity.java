/*
 * Runs the base screen lifecycle. onCreate registers the screen for events and asks the subclass
 * to build itself through onMyCreate. Only if that succeeds does it run initViews, initToolBar and
 * initListener, in that order. Registration happens before the early finish and onDestroy
 * unregisters, so each registration is paired. ActivityFinish events reach onEventMainThread, and
 * ClickListener routes debounced clicks to onDelayClick.
 */
package com.zentafen.library.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.R;
import com.zentafen.library.entity.ActivityFinish;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.EventBusManager;

/**
 * The framework's screen: builds itself through its hooks, sets up the header toolbar and closes
 * on an {@link ActivityFinish} that does not keep it.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected OnBackListener onBackListener;
    protected boolean isShowBackBut = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusManager.Instance().register(this);
        if (!onMyCreate(savedInstanceState)) {
            // Returning here skips the init hooks, because the views they look up may not exist
            // when onMyCreate has failed.
            finish();
            return;
        }
        initViews();
        // Runs after initViews, so a subclass can set isShowBackBut or onBackListener there first.
        initToolBar();
        initListener();
    }

    /**
     * Sets the content view; false closes the screen.
     */
    protected abstract boolean onMyCreate(Bundle savedInstanceState);

    protected abstract void initViews();

    protected abstract void initListener();

    protected void onDelayClick(View v) {
    }

    protected void initToolBar() {
        Toolbar toolbar = findViewById(R.id.activity_header_tool_view);
        // If there is no toolbar with this id, or a subclass turned the back button off, the
        // header is left untouched.
        if (toolbar != null && isShowBackBut) {
            toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(v -> {
                if (onBackListener != null) {
                    onBackListener.backOperate();
                } else {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Gives the status bar the theme's dark primary colour.
     */
    public void setSystemBarTint() {
        TypedValue color = new TypedValue();
        getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimaryDark, color, true);
        getWindow().setStatusBarColor(color.data);
    }

    public FragmentActivity getMyActivity() {
        return this;
    }

    public void onEventMainThread(ActivityFinish event) {
        // String.equals(null) is false, so an event built with the one-argument constructor closes
        // every screen that receives it.
        if (event.isFinish() && !getClass().getSimpleName().equals(event.getKeepSimpleName())) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    public interface OnBackListener {
        void backOperate();
    }

    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            onDelayClick(v);
        }
    }
}
