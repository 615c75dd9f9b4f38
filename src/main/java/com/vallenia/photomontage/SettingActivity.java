/*
 * Settings screen whose rows each start one action: the privacy policy in WebViewActivity, more
 * apps, sharing the app, a feedback email, clearing image caches, and a dialog that turns push
 * notifications on or off. The more-apps, share and feedback actions first check for a network
 * connection and show an alert instead when it is missing, then log a content view before acting.
 * The notification dialog is the only state the class holds. It is dismissed before a new one is
 * built and again in onDestroy, so at most one is open at a time. Each action catches and logs its
 * own exceptions, so a failure does not propagate out of its click handler.
 */
package com.vallenia.photomontage;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.app.diwaligreetingcardmaker.R;
import com.vallenia.photomontage.ads.AppActions;
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.ads.Logger;
import com.vallenia.photomontage.database.CacheCleaner;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

public class SettingActivity extends LocalBaseActivity {
    /**
     * Holds the dialog from showNotificationSettings while it may be open and is null otherwise;
     * dismissNotificationDialog checks for that null.
     */
    private AlertDialog notificationDialog;

    private void dismissNotificationDialog() {
        try {
            if (this.notificationDialog != null) {
                // Dismisses the dialog only if it is showing, then cancels it and drops the
                // reference, so a later call does nothing.
                if (this.notificationDialog.isShowing()) {
                    this.notificationDialog.dismiss();
                }
                this.notificationDialog.cancel();
                this.notificationDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        // Closing the dialog before the superclass destroy keeps it from outliving the activity's
        // window.
        dismissNotificationDialog();
        super.onDestroy();
    }

    private void clearCache() {
        try {
            // Clears the app's own cache first; the image loader's memory and disk caches follow.
            new CacheCleaner(getActivity()).clear();
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (imageLoader != null) {
                imageLoader.clearMemoryCache();
                imageLoader.clearDiscCache();
                // Stores the day of clearing as a dd-MM-yyyy string under last_user_update. It is
                // written only when the image loader instance is non-null, while the confirmation
                // message below shows either way.
                AppUtils.putString(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
            DialogHelper.showMessage(getActivity(), getString(R.string.message_cache_cleared));
        } catch (Exception e) {
            try {
                Logger.logException(e);
            } catch (Exception e2) {
                Logger.logException(e2);
            }
        }
    }

    private void openMoreApps() {
        try {
            // The connection check comes before logging, so an offline tap logs no content view
            // and only shows the alert.
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                DialogHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            logFacebookContentView(getString(R.string.btn_more_apps));
            AppActions.openMoreApps(getActivity());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void showNotificationSettings() {
        try {
            dismissNotificationDialog();
            // An absent send_push preference counts as enabled.
            boolean pushEnabled = AppUtils.getBoolean(getActivity(), "send_push", true);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.title_freq_notification);
            builder.setCancelable(true);
            // Item 1 is preselected when pushes are on and item 0 when they are off. Choosing item
            // 0 disables them and any other index enables them; both the preference and the push
            // setting are written, then the dialog closes.
            builder.setSingleChoiceItems(R.array.freq_notification, pushEnabled ? 1 : 0, (dialogInterface, i) -> {
                if (i == 0) {
                    AppUtils.putBoolean(getActivity(), "send_push", false);
                    AppUtils.setPushEnabled(false, getApplicationContext());
                } else {
                    AppUtils.putBoolean(getActivity(), "send_push", true);
                    AppUtils.setPushEnabled(true, getApplicationContext());
                }
                dismissNotificationDialog();
            });
            // Kept in the field so dismissNotificationDialog and onDestroy can close it.
            this.notificationDialog = builder.create();
            this.notificationDialog.show();
        } catch (Exception e) {
            try {
                Logger.logException(e);
            } catch (Exception e2) {
                Logger.logException(e2);
            }
        }
    }

    private void shareApp() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                DialogHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            logFacebookContentView(getString(R.string.btn_share_app));
            AppActions.shareApp(getActivity());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void sendFeedback() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                DialogHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            logFacebookContentView(getString(R.string.btn_feedback));
            // Builds the feedback mail subject from AppActions.APP_LABEL and the app name.
            String subject = "Feedback for " + AppActions.APP_LABEL + " " + getString(R.string.app_name);
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            // EXTRA_EMAIL takes an array of recipients; here it holds the single support address
            // from resources.
            intent.putExtra("android.intent.extra.EMAIL", new String[]{getString(R.string.support_address)});
            intent.putExtra("android.intent.extra.SUBJECT", subject);
            // Lists every activity that can handle the SEND intent, so one mail client can be
            // targeted directly.
            List<ResolveInfo> queryIntentActivities = getPackageManager().queryIntentActivities(intent, 0);
            ResolveInfo resolveInfo = null;
            // Prefer a Gmail client when one is installed
            for (ResolveInfo info : queryIntentActivities) {
                // Matches on the package name suffix or the activity name. The loop has no break,
                // so when several activities match, the last one listed wins.
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    resolveInfo = info;
                }
            }
            // With no match the intent stays implicit and the system resolves it, showing a picker
            // if several apps qualify. If none can handle it, the start throws and the exception
            // is logged.
            if (resolveInfo != null) {
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            }
            startActivityForResult(intent, 108);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ThemeHelper.apply(this);
        setContentView(R.layout.activity_settings);
        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        ((RelativeLayout) findViewById(R.id.lay_privacy_policy)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Opens the privacy policy URL from resources in the in-app web view.
                    Intent intent = new Intent(SettingActivity.this.getActivity(), WebViewActivity.class);
                    intent.putExtra("web_url", SettingActivity.this.getString(R.string.privacy_policy_url));
                    SettingActivity.this.startActivityForResult(intent, 108);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        ((RelativeLayout) findViewById(R.id.lay_more_from_us)).setOnClickListener(view -> openMoreApps());
        ((RelativeLayout) findViewById(R.id.lay_tell_a_friend)).setOnClickListener(view -> shareApp());
        ((RelativeLayout) findViewById(R.id.lay_feedback)).setOnClickListener(view -> sendFeedback());
        ((RelativeLayout) findViewById(R.id.lay_clear_cache)).setOnClickListener(view -> clearCache());
        ((RelativeLayout) findViewById(R.id.lay_notification)).setOnClickListener(view -> showNotificationSettings());
        loadNativeAd();
        checkProcessAdWithDelay();
    }
}
