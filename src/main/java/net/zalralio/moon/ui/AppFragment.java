/*
 * Shows and removes one progress dialog fragment, kept under the tag "PROGRESS_DIALOG_ID" in this
 * fragment's FragmentManager. showProgress adds a dialog only when neither the tag lookup nor the
 * remembered field finds one. dismissProgress removes whichever of the two it finds and clears the
 * field. Both commit allowing state loss, so calls made after state is saved do not throw.
 */
package net.zalralio.moon.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import net.zalralio.moon.ui.util.ProgressDialogFragment;

public abstract class AppFragment  extends Fragment {

    /**
     * The progress dialog this fragment added and has not removed yet. Until its transaction has
     * run, the tag lookup does not find it.
     */
    private ProgressDialogFragment mProgressFragment;

    public void showProgress() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            ProgressDialogFragment progressFragment = (ProgressDialogFragment) fragmentManager
                    .findFragmentByTag("PROGRESS_DIALOG_ID");
            // The field check covers calls made after the add is committed but before it has run.
            // Without it, two quick calls would add two dialogs.
            if (progressFragment == null && mProgressFragment == null) {
                progressFragment = mProgressFragment = ProgressDialogFragment.getInstance();
                getFragmentManager()
                        .beginTransaction()
                        .add(progressFragment, "PROGRESS_DIALOG_ID")
                        .commitAllowingStateLoss();
            }
        }
    }

    public void dismissProgress() {
        // When the fragment is not attached, this does nothing and the remembered dialog is kept.
        if (isAdded()) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                ProgressDialogFragment progressFragment = (ProgressDialogFragment) fragmentManager
                        .findFragmentByTag("PROGRESS_DIALOG_ID");
                // Falls back to the remembered instance while the pending add has not run yet, so
                // an early dismiss still removes it.
                if (progressFragment == null)
                    progressFragment = mProgressFragment;
                // Cleared before the removal, so the next showProgress can add a fresh dialog.
                mProgressFragment = null;
                if (progressFragment != null) {
                    getFragmentManager()
                            .beginTransaction()
                            .remove(progressFragment)
                            .commitAllowingStateLoss();
                }
            }
        }
    }
}
