/*
 * A template for call prompt dialogs. onCreateView reads the user from the arguments, then fills
 * the avatar, title and button from the subclass hooks. A button click goes through the base
 * ClickListener to onDelayClick. Because userInfo is set before getTitle runs, subclasses may read
 * it there.
 */
package com.zentafen.interact.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentafen.interact.R;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.fragment.NormalBaseDialog;
import com.zentafen.library.utils.Tools;

/**
 * Why a call with the "userInfo" user cannot go on, with one button that does something about
 * it and then tells the screen.
 */
public abstract class CallPromptDialog extends NormalBaseDialog {
    protected BaseUserInfo userInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_call_prompt, container, false);
        // requireArguments throws when no arguments were set, so callers must pass a bundle that
        // holds the user as a parcelable under this key.
        userInfo = requireArguments().getParcelable("userInfo");
        Tools.loadAvatar(view.findViewById(R.id.dialog_call_prompt_avatar_iv), userInfo, getGenderParams());
        ((TextView) view.findViewById(R.id.dialog_call_prompt_title_tv)).setText(getTitle());
        TextView operateView = view.findViewById(R.id.dialog_call_prompt_operate_view);
        operateView.setText(getOperateText());
        operateView.setOnClickListener(new ClickListener());
        return view;
    }

    @Override
    protected void onDelayClick(View v) {
        // Dismissing first, with state loss allowed, lets onOperate open another screen without
        // the dismiss throwing, even after the host has saved its state.
        dismissAllowingStateLoss();
        onOperate();
    }

    protected abstract int[] getGenderParams();

    protected abstract String getTitle();

    protected abstract int getOperateText();

    protected abstract void onOperate();
}
