/*
 * Builds an alert with a title, a message and two buttons whose labels, text colours and
 * backgrounds come from the serialized UserRelatedInfo argument. Each button forwards its click to
 * the UserRelatedListener and passes this dialog fragment.
 */
package com.zentafen.library.view;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.entity.UserRelatedInfo;

/**
 * A question about a user ("title", "content") with the two buttons "userRelatedInfo" describes.
 */
public class UserRelatedDialog extends DialogFragment {
    private UserRelatedListener userRelatedListener;

    public void setUserRelatedListener(UserRelatedListener userRelatedListener) {
        this.userRelatedListener = userRelatedListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        UserRelatedInfo info = (UserRelatedInfo) args.getSerializable("userRelatedInfo");
        // The first set of info fields describes the positive button and the second set the
        // negative one. Each click hands the listener this fragment, not the raw dialog.
        AlertDialog dialog = new AlertDialog.Builder(requireContext()).setTitle(args.getString("title"))
                .setMessage(args.getString("content"))
                .setPositiveButton(info.getButTxt1(), (d, w) -> userRelatedListener.operateBt1Click(this))
                .setNegativeButton(info.getButTxt2(), (d, w) -> userRelatedListener.operateBt2Click(this)).create();
        // Styling waits for the show callback because AlertDialog.getButton returns null until the
        // dialog has been shown.
        dialog.setOnShowListener(d -> {
            style(dialog.getButton(AlertDialog.BUTTON_POSITIVE), info.getButTxtColor1(), info.getButBgResId1());
            style(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), info.getButTxtColor2(), info.getButBgResId2());
        });
        return dialog;
    }

    private void style(Button button, int colorResId, int bgResId) {
        // colorResId is a colour resource id and is resolved to a colour value here; bgResId is
        // applied directly as a background resource.
        button.setTextColor(ContextCompat.getColor(requireContext(), colorResId));
        button.setBackgroundResource(bgResId);
    }

    public interface UserRelatedListener {
        void operateBt1Click(DialogFragment dialog);

        void operateBt2Click(DialogFragment dialog);
    }
}
