/*
 * Handles a launch that carries notification extras: onCreate notes whether a notify_open extra is
 * present, creates the default low-importance notification channel on Android O and later, logs
 * the title, message and icon extras, and reads app_url. A missing or empty app_url finishes the
 * activity at once. Otherwise openUrl hands the link to another activity and then finishes, so
 * this screen closes after one pass. onCreate must set openedFromNotification before openUrl runs,
 * because openUrl reads it to forward notify_open to a launched package.
 */
package com.vallenia.photomontage;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.diwaligreetingcardmaker.R;
import com.vallenia.photomontage.ads.AppActions;
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.ads.Logger;

public class NotificationActivity extends AppCompatActivity {
    private String logTag = NotificationActivity.class.getSimpleName();
    /**
     * Set in onCreate only when the launching intent's extras contain the notify_open key,
     * whatever its value; openUrl reads it.
     */
    boolean openedFromNotification = false;

    private void setupNotifications() {
        // Notification channels exist only from API 26. Creating a channel with an id that already
        // exists updates its name instead of adding a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }
        // Debug-logs every extra key and value; nothing here changes state.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.logDebug(this.logTag, "Key: " + key + " Value: " + value);
            }
        }
    }

    public void openUrl(String url) {
        try {
            // Play Store links open the installed app, or its store page when it is missing
            if (url.contains("play.google.com")) {
                // The id query parameter names the target package, e.g. details?id=com.example.app
                // gives com.example.app; a URL without the parameter yields null.
                String queryParameter = Uri.parse(url).getQueryParameter("id");
                try {
                    // Without a usable id, whether null or empty, the URL itself is opened with a
                    // VIEW intent, so both branches behave the same.
                    if (queryParameter == null) {
                        startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse(url)), 108);
                    } else if (queryParameter.length() == 0) {
                        startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse(url)), 108);
                    } else if (!AppUtils.isAppInstalled(getActivity(), queryParameter)) {
                        AppActions.openStorePage(getActivity(), queryParameter);
                    } else {
                        try {
                            // If the package has no launchable activity or the start fails, the
                            // catch below opens the store details URL for the same id with a VIEW
                            // intent.
                            Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(queryParameter);
                            if (this.openedFromNotification) {
                                launchIntentForPackage.putExtra("notify_open", "notify_open");
                            }
                            startActivityForResult(launchIntentForPackage, 9824);
                        } catch (Exception e) {
                            e.printStackTrace();
                            startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + queryParameter)), 108);
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                try {
                    startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse(url)), 108);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            // Runs after every branch above, including after a caught launch failure, so the
            // activity finishes once the URL has been handed off or tried.
            try {
                finish();
            } catch (Exception e) {
                Logger.logException(e);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_alert_dialog);
        if (getWindow() != null) {
            // A transparent window background leaves only the activity_my_alert_dialog layout
            // visible while the intent is handled.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // The double negation means that the intent, its extras and the notify_open key are all
        // present.
        if (!(getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("notify_open"))) {
            Logger.logInfo(this.logTag, "notify_open::" + getIntent().getExtras().getString("notify_open"));
            this.openedFromNotification = true;
        }
        setupNotifications();
        if (!(getIntent() == null || !getIntent().hasExtra("title"))) {
            Logger.logInfo(this.logTag, "title: " + getIntent().getStringExtra("title"));
        }
        if (!(getIntent() == null || !getIntent().hasExtra("message"))) {
            Logger.logInfo(this.logTag, "message: " + getIntent().getStringExtra("message"));
        }
        // Starts empty so a missing app_url extra takes the finish branch below; that check also
        // covers an extra that is present but null.
        String appUrl = "";
        if (!(getIntent() == null || !getIntent().hasExtra("app_url"))) {
            appUrl = getIntent().getStringExtra("app_url");
            Logger.logInfo(this.logTag, "app_url: " + appUrl);
        }
        if (!(getIntent() == null || !getIntent().hasExtra("icon_url"))) {
            Logger.logInfo(this.logTag, "icon_url: " + getIntent().getStringExtra("icon_url"));
        }
        if (appUrl == null || appUrl.length() == 0) {
            finish();
        } else {
            openUrl(appUrl);
        }
    }

    public AppCompatActivity getActivity() {
        return this;
    }
}
