/*
 * Routed room screen that plugs the app's RoomUserAdapter into the base room activity. After the
 * base call-permission handling, it adds its own camera, audio and storage permission check. Its
 * out-of-coins dialog closes the room on the operate click only for users AppUserManager does not
 * flag as VIP.
 */
package com.jalritec.pure.activity;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.UIHelper;
import com.jalritec.pure.adapter.RoomUserAdapter;
import com.jalritec.pure.view.GoldInadequateDialog;

@Route(path = "/app/RoomActivity")
public class RoomActivity extends com.zentafen.room.activity.RoomActivity {

    @Override
    protected GeneralRecyclerAdapter getRoomUserAdapter(Context mContext, String roomId, int videoQuality) {
        return new RoomUserAdapter(mContext, roomId, videoQuality);
    }

    @Override
    public void requestCallPermission(Object result) {
        // The base handling runs first, and the extra request below is made only when UIHelper
        // reports the three permissions as not held, using request code 10040.
        super.requestCallPermission(result);
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        if(!UIHelper.isHasPermission(App.mContext, permissions)){
            super.requestPermission(10040);
        }
    }

    @Override
    protected void showBuyCoinsDialog(BaseUserInfo userInfo) {
        FragmentManager fm = super.getSupportFragmentManager();
        GoldInadequateDialog dialog = new GoldInadequateDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", userInfo);
        dialog.setArguments(bundle);
        dialog.setOnClickListener(new com.zentafen.interact.view.GoldInadequateDialog.OnClickListener() {

            @Override
            public void onOperateClick() {
                // VIP users stay in the room after the operate click, and every other user has the
                // activity finished.
                if(!AppUserManager.Instance().isVipFlag()){
                    RoomActivity.this.finish();
                }
            }
        });
        // Non-cancelable and committed allowing state loss, so back press cannot dismiss it and
        // adding it does not throw after the activity state is saved.
        dialog.setCancelable(false);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(dialog, "goldInadequateDialog");
        transaction.commitAllowingStateLoss();
    }
}
