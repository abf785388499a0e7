/*
 * A dialog fragment that shows an indeterminate progress spinner with the loading message.
 * getInstance creates it already non-cancelable, and onCreateDialog builds the dialog whenever the
 * fragment needs one.
 */
package net.zalralio.moon.ui.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import net.zalralio.moon.R;

/**
 * The indeterminate "loading" dialog that screens add and remove by tag while they wait.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment getInstance() {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        // Back presses and touches outside do not dismiss it, so it goes away only when it is
        // dismissed in code.
        fragment.setCancelable(false);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.dialog_option_loading));
        dialog.setIndeterminate(true);
        return dialog;
    }
}
