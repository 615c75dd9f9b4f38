/*
 * Builds and starts intents to share the app, rate it, open other apps and search the store, all
 * over store web paths. Also reads two category ids from the shared preferences.
 */
package com.vallenia.photomontage.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.app.diwaligreetingcardmaker.R;

/**
 * Store, share and launch actions, plus the category ids that AdConfigManager stores.
 */
public class AppActions {

    /**
     * Every store link is this prefix plus a path, e.g. apps/details?id= followed by a package
     * name.
     */
    private static final String STORE_WEB = "https://play.google.com/store/";

    /**
     * The platform named in the feedback mail's subject.
     */
    public static final String APP_LABEL = "Android";

    /**
     * The app's store page, appended to every shared text.
     */
    public static final String SHARE_SOURCE = STORE_WEB + "apps/details?id=" + R.class.getPackage().getName();

    public static String getShareCaption(Context context) {
        // The app name, a newline, then the store link.
        return context.getString(R.string.app_name) + "\n" + SHARE_SOURCE;
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getShareCaption(activity));
        // A chooser makes the user pick the target each time, even when a default is set.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    public static void rateApp(Activity activity) {
        openStorePage(activity, activity.getPackageName());
    }

    /**
     * Launches the installed app, or opens its store page when it has no launcher entry.
     */
    public static void openApp(Activity activity, String packageName) {
        // Null when the package is not installed or has no launcher activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            openStorePage(activity, packageName);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void openStorePage(Activity activity, String packageName) {
        openStore(activity, "apps/details?id=" + packageName);
    }

    public static void openMoreApps(Activity activity) {
        // Uri.encode escapes the spaces and other reserved characters in the app name for the
        // search query.
        openStore(activity, "search?q=" + Uri.encode(activity.getString(R.string.app_name)));
    }

    /**
     * Opens the store's page at the path.
     */
    private static void openStore(Activity activity, String path) {
        // ACTION_VIEW on a web URL opens whatever handles it, the store app or a browser. With no
        // handler, startActivity throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB + path)));
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The ideas category id from the server's settings.
     */
    public static String getCategoryId(Context context) {
        // Empty when the key was never written.
        return AppUtils.getString(context, "category_id", "");
    }

    /**
     * The shayari category id from the server's settings.
     */
    public static String getDefaultCategoryId(Context context) {
        return AppUtils.getString(context, "shayari_category_id", "");
    }
}
