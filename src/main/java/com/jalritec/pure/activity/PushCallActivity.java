/*
 * Adapts the shared push-call screen to this app: it supplies the gender dictionary lookup pair
 * and builds the app's own dialogs when the base class asks for a say-hi prompt or a buy-coins
 * prompt. Both dialogs receive the base class's objUserInfo as "userInfo", cannot be dismissed by
 * back or an outside touch, and finish the activity when their operate button is pressed.
 */
package com.jalritec.pure.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalritec.pure.data.YoHooDataID;
import com.jalritec.pure.data.YoHooTypeID;
import com.jalritec.pure.view.GoldInadequateDialog;
import com.jalritec.pure.view.SayHiCommunicationDialog;

public class PushCallActivity extends com.zentafen.interact.activity.PushCallActivity {

    @Override
    protected int[] getGenderParams() {
        // Data id and detail type id, the same pair form used for dictionary lookups elsewhere,
        // here selecting the gender dictionary.
        return new int[]{YoHooDataID.SDItemDictionaryTypeGENDER.getId(), YoHooTypeID.SDItemTYPE_DETAIL.getType()};
    }

    @Override
    protected void showAlertSayHiDialog() {
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction;
        SayHiCommunicationDialog communicationDialog = new SayHiCommunicationDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", objUserInfo);
        communicationDialog.setArguments(bundle);
        communicationDialog.setOnClickListener(new com.zentafen.interact.view.SayHiCommunicationDialog.OnClickListener() {
            @Override
            public void onOperateClick() {
                finish();
            }
        });
        // Not cancelable, so pressing the operate button, which finishes the activity, is the way
        // out of this dialog.
        communicationDialog.setCancelable(false);
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(communicationDialog, "sayHiCommunicationDialog");
        // commitAllowingStateLoss allows the add even after the state was saved, accepting that it
        // can be lost on recreation.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void showBuyCoinsDialog() {
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction;
        GoldInadequateDialog inadequateDialog = new GoldInadequateDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", objUserInfo);
        inadequateDialog.setArguments(bundle);
        inadequateDialog.setOnClickListener(new com.zentafen.interact.view.GoldInadequateDialog.OnClickListener() {
            @Override
            public void onOperateClick() {
                finish();
            }
        });
        // Same non-cancelable setup as the say-hi dialog, so the screen closes only through the
        // operate button.
        inadequateDialog.setCancelable(false);
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(inadequateDialog, "goldInadequateDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }
}
