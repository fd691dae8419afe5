/*
 * Lists the reasons from the report_reasons string array and passes the text of the tapped one,
 * together with this fragment, to the listener.
 */
package com.zentafen.library.view;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.R;

/**
 * Asks why the user given by "userId" is reported; the reason picked goes to the listener.
 */
public class ReportDialog extends DialogFragment {
    private UserReportListener userReportListener;

    public void setUserReportListener(UserReportListener userReportListener) {
        this.userReportListener = userReportListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] reasons = getResources().getStringArray(R.array.report_reasons);
        // The reason's text, not its index, is passed on, with the fragment so the listener can
        // read its arguments or close it. AlertDialog closes the list itself after the tap.
        return new AlertDialog.Builder(requireContext()).setTitle(R.string.lab_report_title)
                .setItems(reasons, (dialog, which) -> userReportListener.userReportClick(this, reasons[which])).create();
    }

    public interface UserReportListener {
        void userReportClick(DialogFragment dialog, String reportType);
    }
}
