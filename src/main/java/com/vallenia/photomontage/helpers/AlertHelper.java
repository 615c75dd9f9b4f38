package com.vallenia.photomontage.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.android.objects.ResponseApp;
import com.app.diwaligreetingcardmaker.R;
import com.vallenia.photomontage.DialogHelper;
import com.vallenia.photomontage.ads.AppActions;
import com.vallenia.photomontage.ads.AppUtils;
import com.google.gson.Gson;

/**
 * The screens' messages and alerts (through DialogHelper), the storage-permission dialog and the
 * update dialog.
 */
public class AlertHelper {

    public void showMessage(Context context, String message) {
        DialogHelper.showMessage(context, message);
    }

    public void showAlertDialog(Activity activity, String message) {
        DialogHelper.showAlert(activity, message);
    }

    public void showAlertDialog(Activity activity, String title, String message, boolean finishActivity) {
        DialogHelper.showAlert(activity, title, message, finishActivity);
    }

    /**
     * Shown once the permission can no longer be requested: explains why storage is needed and
     * opens the app's system settings, where it can be granted.
     */
    public void showPermissionDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_storage_permission)
                .setMessage(R.string.msg_storage_permission)
                .setPositiveButton(R.string.btn_open_settings, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Offers the update that the cached server reply announces: its message, and a button that
     * opens its update link, or the app's store page when the reply has none.
     */
    public void showUpdateDialog(Activity activity) {
        ResponseApp response = new Gson().fromJson(
                AppUtils.getString(activity, "last_responce_data", "{}"), ResponseApp.class);
        String message = response.message == null || response.message.length() == 0
                ? activity.getString(R.string.msg_update_available) : response.message;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_update_available)
                .setMessage(message)
                .setPositiveButton(R.string.btn_update, (dialog, which) -> {
                    if (response.update_url == null || response.update_url.length() == 0) {
                        AppActions.rateApp(activity);
                    } else {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.update_url)));
                    }
                })
                .setNegativeButton(R.string.btn_remind_later, null)
                .show();
    }
}
