/*
 * Adapts the shared local call screen, routed at "/app/LocalCallActivity". It supplies the gender
 * dictionary pair and replaces the say-hi and low-coins prompts with this app's dialogs. Both
 * dialogs receive the inherited objUserInfo as "userInfo" and finish the call screen when their
 * operate action is clicked.
 */
package com.jalritec.pure.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;
import com.jalritec.pure.view.GoldInadequateDialog;
import com.jalritec.pure.view.SayHiCommunicationDialog;

@Route(path = "/app/LocalCallActivity")
public class LocalCallActivity extends com.zentafen.interact.activity.LocalCallActivity {

    @Override
    protected int[] getGenderParams() {
        // Order matters: dictionary id first, detail type id second, the same layout the other
        // screens pass.
        int [] genderParams = new int[2];
        genderParams[0] = YoHooDataID.SDItemDictionaryTypeGENDER.getId();
        genderParams[1] = YoHooTypeID.SDItemTYPE_DETAIL.getType();
        return genderParams;
    }
    @Override
    protected void showAlertSayHiDialog() {
        FragmentManager manager = super.getSupportFragmentManager();
        SayHiCommunicationDialog dialog = new SayHiCommunicationDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", objUserInfo);
        dialog.setArguments(bundle);
        dialog.setOnClickListener(new com.zentafen.interact.view.SayHiCommunicationDialog.OnClickListener() {
            @Override
            public void onOperateClick() {
                finish();
            }
        });
        // Not cancelable, so back and outside taps leave it open; only the operate click, which
        // finishes the activity, ends it.
        dialog.setCancelable(false);
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(dialog, "sayHiCommunicationDialog");
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void showBuyCoinsDialog() {
        FragmentManager manager = super.getSupportFragmentManager();
        GoldInadequateDialog dialog = new GoldInadequateDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", objUserInfo);
        dialog.setArguments(bundle);
        dialog.setOnClickListener(new com.zentafen.interact.view.GoldInadequateDialog.OnClickListener() {
            @Override
            public void onOperateClick() {
                finish();
            }
        });
        // Built like the say-hi dialog under its own tag, and likewise added even after state has
        // been saved.
        dialog.setCancelable(false);
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(dialog, "goldInadequateDialog");
        ft.commitAllowingStateLoss();
    }

}
