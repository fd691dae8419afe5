package com.zentafen.interact.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.zentafen.interact.R;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

/**
 * Tells that the coins ran out with the user of the argument "userInfo"; its button opens the coin
 * shop, then the listener.
 */
public abstract class GoldInadequateDialog extends DialogFragment {
    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * The gender dictionary's {id, type}, for the user's default avatar.
     */
    protected abstract int[] getGenderParams();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gold_inadequate, container, false);
        BaseUserInfo userInfo = requireArguments().getParcelable("userInfo");
        Glide.with(App.mContext).load(userInfo.getCropUrl(150))
                .placeholder(Tools.getUserGenderAvatarSvgCircleImg(userInfo.getGender(), getGenderParams()))
                .into((ImageView) view.findViewById(R.id.dialog_gold_inadequate_avatar_iv));
        ((TextView) view.findViewById(R.id.dialog_gold_inadequate_desc_tv))
                .setText(getString(R.string.lab_gold_inadequate_desc, userInfo.getNickName()));
        view.findViewById(R.id.dialog_gold_inadequate_operate_bt).setOnClickListener(v -> {
            UIHelper.startBuyCoinsActivity();
            if (onClickListener != null) {
                onClickListener.onOperateClick();
            }
            dismissAllowingStateLoss();
        });
        return view;
    }

    public interface OnClickListener {
        void onOperateClick();
    }
}
