/*
 * Shows the start screen for one second and then opens SplashActivity, or opens it at once when
 * the image is tapped, passing on a "notify_open" extra whenever this screen was started with one.
 * Both routes clear any queued launch first; back press and onDestroy cancel it, and onNewIntent
 * re-arms the one-second delay. When SplashActivity returns RESULT_OK this screen finishes, and on
 * Android 8 and above it also registers the default notification channel.
 */
package com.vallenia.photomontage;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.diwaligreetingcardmaker.R;
import com.vallenia.photomontage.ads.Logger;

public class StartActivity extends AppCompatActivity
{
    private String logTag = StartActivity.class.getSimpleName();

    public Handler handler = new Handler();
    /**
     * Set when the launching intent had a notify_open extra; only the key's presence matters, and
     * its value is just logged.
     */
    boolean notifyOpen = false;
    Runnable launchSplashTask = new Runnable()
    {
        @Override
        public void run()
        {
            // Drops any other queued copy so the launch is not repeated by the timer.
            handler.removeCallbacks(launchSplashTask);
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            if (notifyOpen)
            {
                intent.putExtra("notify_open", "notify_open");
            }
            // CLEAR_TOP with SINGLE_TOP reuses a SplashActivity already in the task, closing the
            // activities above it, instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 9824);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent)
    {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Only an OK result from the splash request ends this screen; any other result leaves it
        // open.
        if (requestCode == 9824 && resultCode == Activity.RESULT_OK)
        {
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        handler.removeCallbacks(launchSplashTask);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ThemeHelper.apply(this);
        setContentView(R.layout.activity_start);

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open"))
        {
            String open = getIntent().getExtras().getString("notify_open");
            Logger.logInfo(logTag, "notify_open::" + open);
            notifyOpen = true;
        }

        setupNotifications();

        handler.removeCallbacks(launchSplashTask);
        handler.postDelayed(launchSplashTask, 1000);

        ImageView imageView = findViewById(R.id.img_splash_start);
        imageView.setOnClickListener(v ->
        {
            handler.removeCallbacks(launchSplashTask);
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            if (notifyOpen)
            {
                intent.putExtra("notify_open", "notify_open");
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 9824);
        });
    }

    @Override
    public void onDestroy()
    {
        handler.removeCallbacks(launchSplashTask);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent newIntent)
    {
        super.onNewIntent(newIntent);
        Logger.logDebug(logTag, "onUserLeaveHint onNewIntent");
        handler.removeCallbacks(launchSplashTask);
        handler.postDelayed(launchSplashTask, 1000);
    }

    private void setupNotifications()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null)
            {
                // Creating a channel whose id already exists does not add a second one, so this
                // runs on every start; low importance means its notifications make no sound.
                notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }

        // Every extra of the launching intent is logged for debugging.
        if (getIntent().getExtras() != null)
        {
            for (String key : getIntent().getExtras().keySet())
            {
                Object value = getIntent().getExtras().get(key);
                Logger.logDebug(logTag, "Key: " + key + " Value: " + value);
            }
        }
    }

    public AppCompatActivity getActivity()
    {
        return this;
    }
}
