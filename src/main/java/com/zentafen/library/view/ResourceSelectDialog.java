package com.zentafen.library.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/**
 * Picks images from the gallery for the purpose in "sourceType", hands their URIs to the listener
 * and closes; nothing is handed on when the pick is cancelled.
 */
public class ResourceSelectDialog extends DialogFragment {
    private OnResourceSelectListener onSelectListener;

    public void setOnSelectListener(OnResourceSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(false);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null && onSelectListener != null) {
            ArrayList<Uri> images = new ArrayList<>();
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    images.add(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                images.add(data.getData());
            }
            onSelectListener.onResourceSelect(images);
        }
        dismissAllowingStateLoss();
    }

    public interface OnResourceSelectListener {
        void onResourceSelect(ArrayList<Uri> images);
    }
}
