/*
 * Builds a small red oval with white 10sp text in code and adds itself to the parent of a target
 * view, where FrameLayout gravity places it. It starts hidden. Each setTextValue call decides both
 * the text and whether the badge shows; with showNum off only the coloured dot appears.
 */
package com.zentafen.library.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;

/**
 * A red count bubble laid over a target view in the target's frame; an empty or "0" value hides it.
 */
public class BadgeView extends TextView {
    private boolean showNum;

    public BadgeView(Context context) {
        super(context);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setShape(GradientDrawable.OVAL);
        bubble.setColor(Color.RED);
        setBackground(bubble);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        // A 16dp minimum in both directions keeps a dot or a single digit round; longer text
        // stretches the oval sideways.
        setMinWidth(Tools.dip2px(16));
        setMinHeight(Tools.dip2px(16));
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    /**
     * Works on the FrameLayout params set in the constructor, so it positions the badge within the
     * target's parent, for example TOP|END for the corner.
     */
    public void setBadgeGravity(int gravity) {
        ((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity;
    }

    /**
     * The badge joins the target's parent rather than the target, so that parent must be a
     * ViewGroup. A second call fails, since a view can have only one parent.
     */
    public void setTargetView(View target) {
        ((ViewGroup) target.getParent()).addView(this);
    }

    /**
     * With false the bubble is a plain dot.
     */
    public void setShowNum(boolean showNum) {
        this.showNum = showNum;
    }

    public void setTextValue(String value) {
        setText(showNum ? value : null);
        // Visibility follows the value even when the text is hidden: "0" or an empty value hides
        // the badge, while "5" shows a dot or the number.
        setVisibility(StringUtils.isEmpty(value) || "0".equals(value) ? GONE : VISIBLE);
    }
}
