/*
 * Wraps Toast and the AppCompat AlertDialog for one-line feedback from any screen.
 */
package com.vallenia.photomontage;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

/**
 * Short messages as toasts, and alerts with one OK button.
 */
public class DialogHelper {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * With finishActivity the alert cannot be dismissed without OK, and OK closes the screen: the
     * screen cannot go on without what the alert reports.
     */
    public static void showAlert(Activity activity, String title, String message, boolean finishActivity) {
        // Built from the activity itself, since an alert needs an activity's window to attach to.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(!finishActivity)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Dismissing first takes the alert down before the activity finishes, so its
                    // window is not left attached to a finishing screen.
                    dialog.dismiss();
                    if (finishActivity) {
                        activity.finish();
                    }
                })
                .show();
    }

    public static void showAlert(Activity activity, String message) {
        // No title, and the alert can be cancelled with back or an outside tap, which leaves the
        // screen open.
        showAlert(activity, null, message, false);
    }
}
