/*
 * Routed variant of the base remote-call screen that supplies app-specific gender parameters and
 * replaces two of its dialogs. Both dialog methods pack the inherited objUserInfo into fragment
 * arguments. They attach a listener whose operate click finishes this activity, then add the
 * dialog through a fragment transaction on the support fragment manager.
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

@Route(path = "/app/RemoteCallActivity")
public class RemoteCallActivity extends com.zentafen.interact.activity.RemoteCallActivity {

    @Override
    protected int[] getGenderParams() {
        // Returns a two-element array for the base class: first the id of
        // YoHooDataID.SDItemDictionaryTypeGENDER, then the type of YoHooTypeID.SDItemTYPE_DETAIL,
        // in that order.
        return new int[]{
                YoHooDataID.SDItemDictionaryTypeGENDER.getId(),
                YoHooTypeID.SDItemTYPE_DETAIL.getType(),
        };
    }

    @Override
    public void showBuyCoinsDialog() {
        FragmentManager fm = super.getSupportFragmentManager();
        GoldInadequateDialog dialog = new GoldInadequateDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", objUserInfo);
        dialog.setArguments(bundle);
        dialog.setOnClickListener(new com.zentafen.interact.view.GoldInadequateDialog.OnClickListener() {

            @Override
            public void onOperateClick() {
                RemoteCallActivity.this.finish();
            }
        });
        // Non-cancelable, so back press and outside taps do not dismiss it, and the operate click,
        // which closes the whole activity, is the exit this code provides.
        dialog.setCancelable(false);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(dialog, "goldInadequateDialog");
        // Commits even if the activity state was already saved, avoiding the exception a plain
        // commit throws in that case; the dialog may then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void showAlertSayHiDialog(String title) {
        FragmentManager fm = super.getSupportFragmentManager();
        SayHiCommunicationDialog dialog = new SayHiCommunicationDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putParcelable("userInfo", objUserInfo);
        dialog.setArguments(bundle);
        dialog.setOnClickListener(new com.zentafen.interact.view.SayHiCommunicationDialog.OnClickListener() {

            @Override
            public void onOperateClick() {
                RemoteCallActivity.this.finish();
            }
        });
        dialog.setCancelable(false);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(dialog, "sayHiCommunicationDialog");
        transaction.commitAllowingStateLoss();
    }
}
