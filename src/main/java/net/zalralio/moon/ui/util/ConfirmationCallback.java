/*
 * Receives the outcome of a yes-or-cancel dialog, along with the dialog that fired.
 */
package net.zalralio.moon.ui.util;

import android.content.DialogInterface;

public interface ConfirmationCallback {
    void onYes(DialogInterface dialog);
    void onCancel(DialogInterface dialog);
}
