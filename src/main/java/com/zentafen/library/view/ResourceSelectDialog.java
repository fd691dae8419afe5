/*
 * Shows no window of its own. On creation it starts the system's content picker for images, and
 * the answer comes back to onActivityResult. An accepted pick goes to the listener as a one-item
 * list, and every answer, accepted or not, removes the fragment.
 */
package com.zentafen.library.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/**
 * Picks a photo for the "sourceType" argument through the system's photo picker, then hands it to
 * the listener and closes.
 */
public class ResourceSelectDialog extends DialogFragment {
    /**
     * Request code that ties the picker's answer back to this fragment.
     */
    private static final int PICK = 1;
    private OnResourceSelectListener onSelectListener;

    public void setOnSelectListener(OnResourceSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No dialog window is made; the fragment only hosts the picker request.
        setShowsDialog(false);
        // Only on first creation, so a recreated fragment does not start the picker a second time.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, an empty answer or a missing listener skips the callback but still reaches the
        // dismiss below.
        if (requestCode == PICK && resultCode == Activity.RESULT_OK && data != null && data.getData() != null && onSelectListener != null) {
            ArrayList<Uri> images = new ArrayList<>();
            // The single picked image is passed as a list of one.
            images.add(data.getData());
            onSelectListener.onResourceSelect(images);
        }
        dismissAllowingStateLoss();
    }

    public interface OnResourceSelectListener {
        void onResourceSelect(ArrayList<Uri> images);
    }
}
