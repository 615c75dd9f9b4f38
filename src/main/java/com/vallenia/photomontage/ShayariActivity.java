/*
 * Displays one shayari at a time from the list that MyApplication holds, lets the user step
 * through it, and shares, copies or toggles it as a favourite. onCreate reads the intent extras,
 * builds the views, loads the list, and then calls showCurrentShayari, which resolves
 * currentPosition against the list and refreshes both the text and the favourite icon. Every
 * button goes through one listener, which checks storage permission and a non-null currentShayari
 * before it acts. Sharing checks connectivity first, then runs processDirectAd, and only its
 * completion callback copies the text and fires the send intent.
 */
package com.vallenia.photomontage;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.ShayariData;
import com.app.diwaligreetingcardmaker.R;
import com.vallenia.photomontage.ads.AdCompletionCallback;
import com.vallenia.photomontage.ads.AppActions;
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.ads.Logger;
import com.vallenia.photomontage.ads.RequestCodes;
import com.vallenia.photomontage.database.CacheCleaner;

import java.util.ArrayList;

/**
 * Shows one shayari from the list held by MyApplication, steps through it with the arrow buttons,
 * and shares, copies or favourites it. currentPosition indexes shayariList, and currentShayari is
 * whatever showCurrentShayari last picked or what came in "shayari_data".
 */
public class ShayariActivity extends LocalBaseActivity {

    private TextView shayariText;
    private ImageView favouriteIcon;
    /**
     * Favourite store consulted by updateFavouriteIcon and changed by the favourite button;
     * onCreate creates it before the first showCurrentShayari call, and both of those paths
     * dereference it.
     */
    private CacheCleaner favouriteStore;
    private String tag = ShayariActivity.class.getSimpleName();
    /**
     * Set only when the launch intent carries "notify_open", and it changes what onBackPressed
     * does.
     */
    boolean fromNotification = false;
    private ArrayList<ShayariData> shayariList = new ArrayList<ShayariData>();
    /**
     * Index into shayariList, changed only by the two arrow buttons. It starts from the
     * "status_position" extra, or 0 when that extra is absent.
     */
    private int currentPosition;
    private ShayariData currentShayari;

    /**
     * One listener for every button, dispatching on the clicked view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Storage permission gates every button, including the arrows and copy. Without it the
            // click only triggers the permission request and does nothing else, so the user has to
            // click again once permission is granted.
            int permissionCount = 0;
            if (!hasStoragePermission()) {
                requestStoragePermission(RequestCodes.STORAGE_PERMISSION);
                permissionCount = permissionCount + 1;
            }
            if (permissionCount != 0) return;

            // Stays null when neither the list nor the "shayari_data" extra supplied a shayari,
            // and then every button is ignored.
            if(currentShayari == null) {
                return;
            }

            int id = v.getId();
            switch (id) {
                // Returns the text as currently displayed (after HTML rendering) as the
                // "shayari_path" result and closes the screen. ShayariCategoryActivity reads a
                // result extra of that name.
                case R.id.img_edit_shayari: {
                    try {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("shayari_path", shayariText.getText().toString());
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    break;
                }
                case R.id.img_left_arrow: {
                    // The left arrow moves forward in the list and stops at the last index. For
                    // example, with 5 items and currentPosition 4, the test 4 < 4 fails and
                    // nothing changes. The size check also keeps an empty list from producing a
                    // negative bound.
                    if (shayariList.size() != 0 && currentPosition < shayariList.size() - 1) {
                        currentPosition++;

                        showCurrentShayari();
                    }
                    break;
                }
                case R.id.img_right_arrow: {
                    // The right arrow moves backward and stops at index 0.
                    if (currentPosition > 0) {
                        currentPosition--;

                        showCurrentShayari();
                    }
                    break;
                }
                case R.id.img_share: {
                    logEvent("share_action", "button_click", "default_share");
                    shareShayari(getActivity(), shayariText.getText().toString(), "");
                    break;
                }
                case R.id.img_favourite: {
                    logEvent("share_action", "button_click", "favourite");
                    // The toggle follows the store's answer, not the is_favourite field, so the
                    // field is overwritten to match the new state. The icon is set directly rather
                    // than through updateFavouriteIcon.
                    if (favouriteStore.isFavourite(currentShayari)) {
                        currentShayari.is_favourite = false;
                        favouriteStore.removeFavourite(currentShayari);
                        favouriteIcon.setImageResource(R.drawable.image_ideas_favourites_selector);
                    } else {
                        currentShayari.is_favourite = true;
                        favouriteStore.addFavourite(currentShayari);
                        favouriteIcon.setImageResource(R.drawable.image_ideas_favourites_active_selector);
                    }
                    // A result with no data is set so the calling screen gets RESULT_OK after
                    // favourites change, even though this screen stays open.
                    setResult(Activity.RESULT_OK);
                    break;
                }
                case R.id.img_share_what_app: {
                    logEvent("share_action", "button_click", "whatsapp_share");
                    // The package-specific share runs only if that app is installed. Otherwise a
                    // message is shown and nothing is shared.
                    if (AppUtils.isAppInstalled(getActivity(), "com.whatsapp")) {
                        shareShayari(getActivity(), shayariText.getText().toString(), "com.whatsapp");
                    } else {
                        permissionHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                    }
                    break;
                }
                case R.id.img_copy_to_clipboard: {
                    logEvent("share_action", "button_click", "copy_to_clipboard");
                    try {
                        // Copies the displayed text without the "From" suffix that shareShayari
                        // adds, and copying does not go through the ad step.
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        android.content.ClipData clip = android.content.ClipData.newPlainText("text", shayariText.getText().toString());
                        clipboard.setPrimaryClip(clip);

                        Toast.makeText(getActivity(), getString(R.string.msg_caption_copied), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    break;
                }
                case R.id.img_share_instagram: {
                    logEvent("share_action", "button_click", "instagram_share");
                    if (AppUtils.isAppInstalled(getActivity(), "com.instagram.android")) {
                        shareShayari(getActivity(), shayariText.getText().toString(), "com.instagram.android");
                    } else {
                        permissionHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                    }
                    break;
                }
                case R.id.img_share_facebook: {
                    logEvent("share_action", "button_click", "facebook_share");
                    if (AppUtils.isAppInstalled(getActivity(), "com.facebook.katana")) {
                        shareShayari(getActivity(), shayariText.getText().toString(), "com.facebook.katana");
                    } else {
                        permissionHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                    }
                    break;
                }
            }
        }
    };

    /**
     * Picks the active or inactive favourite drawable from the store's state for currentShayari. A
     * null shayari shows the inactive one.
     */
    private void updateFavouriteIcon() {
        if(currentShayari != null) {
            if(favouriteStore.isFavourite(currentShayari)) {
                favouriteIcon.setImageResource(R.drawable.image_ideas_favourites_active_selector);
            } else {
                favouriteIcon.setImageResource(R.drawable.image_ideas_favourites_selector);
            }
        } else {
            favouriteIcon.setImageResource(R.drawable.image_ideas_favourites_selector);
        }
    }

    /**
     * Besides logging every intent extra, this creates the default notification channel with low
     * importance on Android O and later. Channel creation needs NotificationChannel, which older
     * versions lack, hence the SDK check.
     */
    private void logIntentExtras() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }

        // Each extra is logged as key and value, so a launch with no extras logs nothing.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.info(tag, "Key: " + key + " Value: " + value);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.apply(this);
        setContentView(R.layout.activity_shayari);
        setActivity(ShayariActivity.this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Runs before the extras are parsed below, so every incoming key is logged whether or not
        // this screen uses it.
        logIntentExtras();

        // This parsed shayari only lasts until showCurrentShayari runs below. If currentPosition
        // is inside the list, the list entry replaces it.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("shayari_data")) {
            String shayariJson = getIntent().getExtras().getString("shayari_data");
            Logger.debug(tag, "Shayari Details::" + shayariJson);
            currentShayari = new ShayariData();
            currentShayari = new com.google.gson.Gson().fromJson(shayariJson, ShayariData.class);
        }

        // Out-of-range values are not rejected here. showCurrentShayari only takes a list entry
        // when the index is below the list size.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("status_position")) {
            currentPosition = getIntent().getExtras().getInt("status_position", 0);
            Logger.debug(tag, "status_position::" + currentPosition);
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open")) {
            String notifyOpen = getIntent().getExtras().getString("notify_open");
            Logger.debug(tag, "notify_open::" + notifyOpen);
            fromNotification = true;
            logEvent("notify_open", "button_click", "Shayari Details");
        }

        Logger.debug(tag, "is_from_notification::" + fromNotification);

        // The flag is saved before the event is logged, so the content event fires at most once
        // per install as long as the preference persists.
        if(!AppUtils.getBooleanPreference(getActivity(), "fb_mobile_level_achieved", false)) {
            AppUtils.setBooleanPreference(getActivity(), "fb_mobile_level_achieved", true);
            logContentEvent("fb_mobile_level_achieved");
        }

        // This must be set before showCurrentShayari below, because updateFavouriteIcon reads
        // it, and before any click can reach the listener.
        favouriteStore = new CacheCleaner(getActivity());

        shayariText = findViewById(R.id.txt_shayari);
        shayariText.setTypeface(AppUtils.getTypeface(getActivity()));

        ImageView img_edit_shayari = findViewById(R.id.img_edit_shayari);
        img_edit_shayari.setOnClickListener(clickListener);

        ImageView img_copy_to_clipboard = findViewById(R.id.img_copy_to_clipboard);
        img_copy_to_clipboard.setOnClickListener(clickListener);

        ImageView img_share_instagram = findViewById(R.id.img_share_instagram);
        img_share_instagram.setOnClickListener(clickListener);

        ImageView img_share_what_app = findViewById(R.id.img_share_what_app);
        img_share_what_app.setOnClickListener(clickListener);

        ImageView img_share_facebook = findViewById(R.id.img_share_facebook);
        img_share_facebook.setOnClickListener(clickListener);

        ImageView img_share = findViewById(R.id.img_share);
        img_share.setOnClickListener(clickListener);

        favouriteIcon = findViewById(R.id.img_favourite);
        favouriteIcon.setOnClickListener(clickListener);

        ImageView img_right_arrow = findViewById(R.id.img_right_arrow);
        img_right_arrow.setOnClickListener(clickListener);

        ImageView img_left_arrow = findViewById(R.id.img_left_arrow);
        img_left_arrow.setOnClickListener(clickListener);

        // The list has to be loaded before showCurrentShayari so that currentPosition can be
        // resolved against it.
        loadShayaris(getActivity());

        showCurrentShayari();

        // Ad loading starts only after the content has been shown.
        loadNativeBannerAd();

        checkProcessAdWithDelay();
    }

    /**
     * The title is parsed as HTML, so markup in it is rendered as formatting. Android N and later
     * use the legacy mode flag, and older versions use the one-argument form.
     */
    private void displayShayariText() {
        if(currentShayari != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shayariText.setText(Html.fromHtml(currentShayari.title, Html.FROM_HTML_MODE_LEGACY));
            } else {
                shayariText.setText(Html.fromHtml(currentShayari.title));
            }
        }
    }

    public void showCurrentShayari() {
        Logger.debug(tag, "shayariData.size():" + shayariList.size());
        Logger.debug(tag, "status_position:" + currentPosition);

        // When the index is past the end, for example a list of 3 with position 5 or an empty list
        // with position 0, currentShayari keeps its earlier value.
        if (shayariList.size() > currentPosition) {
            currentShayari = shayariList.get(currentPosition);
        }

        // The icon is refreshed before the text. Both read currentShayari, so both must follow the
        // assignment above.
        updateFavouriteIcon();

        displayShayariText();
    }

    @Override
    public void onBackPressed() {
        // A screen opened from a notification may have no earlier screen in its task, so back
        // opens the splash screen instead of just closing.
        if (fromNotification) {
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            // These flags reuse an existing splash instance in the task and clear the activities
            // above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 9824);

            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Copies MyApplication's list into the local field. Any failure is logged rather than thrown,
     * and showCurrentShayari then falls back to the intent's shayari.
     */
    public void loadShayaris(Context context) {
        try {
            MyApplication application = (MyApplication) context.getApplicationContext();
            // The list is cleared first so that a repeated call does not append duplicates.
            shayariList.clear();
            shayariList.addAll(application.getShayariList());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * An empty or null targetPackage opens the system chooser, and a non-empty one sends straight
     * to that package. The img_share button passes "" to get the chooser.
     */
    public void shareShayari(final Activity activity, final String shayari, final String targetPackage) {
        try {
            // Without a network connection, an alert is shown and neither the ad nor the share
            // runs.
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                permissionHelper.showAlertDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }

            // The shared text is the shayari plus a newline and a "From" source line. For example,
            // "abc" becomes "abc\n From : " followed by AppActions.SHARE_SOURCE.
            final String shareMessage = shayari + "\n From : " + AppActions.SHARE_SOURCE;

            // All sharing happens only inside the completion callback, so nothing is sent until
            // processDirectAd reports completion.
            processDirectAd(new AdCompletionCallback() {
                @Override
                public void onAdCompleted() {
                    // The text is also put on the clipboard for every target app except WhatsApp
                    try {
                        // The empty targetPackage from img_share passes this test, so the default
                        // chooser share copies the text to the clipboard too. A clipboard failure
                        // is logged and the share still goes ahead.
                        if (targetPackage != null && !targetPackage.equalsIgnoreCase("com.whatsapp")) {
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setPrimaryClip(android.content.ClipData.newPlainText("text", shareMessage));

                            permissionHelper.showMessage(activity, activity.getString(R.string.msg_caption_copied));
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    // Results from both branches come back under RequestCodes.SHARE.
                    if (targetPackage == null || targetPackage.length() == 0) {
                        activity.startActivityForResult(Intent.createChooser(shareIntent, "Share On..."), RequestCodes.SHARE);
                    } else {
                        shareIntent.setPackage(targetPackage);
                        activity.startActivityForResult(shareIntent, RequestCodes.SHARE);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
