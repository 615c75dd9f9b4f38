/*
 * Static helpers built around one SharedPreferences file, the pictures save folder and
 * MyApplication's gallery hooks. Many public methods are aliases that forward to one
 * implementation, e.g. putInt to setInt and scanMedia to refreshGallery, so changing the base
 * method changes all of them. Saved images live in one folder whose name also prefixes idea
 * downloads, which lets getSavedImagePath find a download by building its path.
 */
package com.vallenia.photomontage.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.android.objects.ImageData;
import com.loopj.android.http.AsyncHttpClient;
import com.vallenia.photomontage.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Preferences, network, date and image-file helpers. Every preference name reads and writes the
 * same SharedPreferences file, so a key written under one name is read under another.
 */
public class AppUtils {

    /**
     * Private mode: only this app can read the file.
     */
    private static final String PREFERENCES = "app_preferences";
    private static final String DATA_LOADED = "data_loaded";
    private static final String SEND_PUSH = "send_push";

    /**
     * The folder under the pictures directory and the start of every saved image's name.
     */
    private static final String SAVE_NAME = "Diwali Greeting Card Maker";

    /**
     * Every accessor goes through here. Android returns the same cached instance per name within
     * the process, so repeated calls are cheap.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static void setInt(Context context, String key, int value) {
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // read right after already sees the new value.
        preferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Alias kept beside setInt; both write the same key.
     */
    public static void putInt(Context context, String key, int value) {
        setInt(context, key, value);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return preferences(context).getLong(key, defaultValue);
    }

    public static void setLong(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        setLong(context, key, value);
    }

    /**
     * defaultValue is unboxed, so passing null throws NullPointerException.
     */
    public static boolean getBoolean(Context context, String key, Boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return getBoolean(context, key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putBoolean(Context context, String key, Boolean value) {
        setBoolean(context, key, value);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        setBoolean(context, key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        // Returns defaultValue only when the key is absent. A key holding a non-string value
        // throws ClassCastException.
        return preferences(context).getString(key, defaultValue);
    }

    public static String getPreference(Context context, String key, String defaultValue) {
        return getString(context, key, defaultValue);
    }

    public static String getStringPreference(Context context, String key, String defaultValue) {
        return getString(context, key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        setString(context, key, value);
    }

    public static void setPreference(Context context, String key, String value) {
        setString(context, key, value);
    }

    /**
     * Marked once the server's settings have been applied; ads are enabled from then on.
     */
    public static void setDataLoaded(boolean loaded, Context context) {
        // The same key that isAdEnabled reads.
        setBoolean(context, DATA_LOADED, loaded);
    }

    public static boolean isAdEnabled(Context context) {
        // False until setDataLoaded(true) has been called.
        return getBoolean(context, DATA_LOADED, false);
    }

    public static String getSessionState(Context context) {
        // E.g. "data_loaded=false" before any settings are applied.
        return "data_loaded=" + isAdEnabled(context);
    }

    public static void setPushEnabled(boolean enabled, Context context) {
        setBoolean(context, SEND_PUSH, enabled);
    }

    /**
     * The simple class name of the activity, or null for any other context.
     */
    public static String getCurrentActivityName(Context context) {
        // Only an Activity yields a name; an application or service context gives null.
        return context instanceof Activity ? context.getClass().getSimpleName() : null;
    }

    /**
     * The user id given to rewarded video: the device's FCM token.
     */
    public static String getUserId(Context context) {
        // Empty until a token has been stored under that key.
        return getString(context, RequestCodes.FCM_TOKEN_KEY, "");
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            // Flags 0: only the basic package info is needed to read versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
            return 0;
        }
    }

    public static String listToString(ArrayList<String> list) {
        // E.g. ["a", "b"] gives "a,b"; an empty list gives an empty string.
        return TextUtils.join(",", list);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which the check below treats as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0: all that matters is whether the package manager finds the package. A
            // NameNotFoundException means it is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String formatDate(long time, String pattern) {
        // Locale.US keeps digits and month names unlocalised; the device's default time zone
        // applies.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    /**
     * Rewrites a date from one pattern to another, e.g. "04-03-2019" from dd-MM-yyyy to
     * yyyy-MM-dd gives "2019-03-04". An unparsable date is returned as it was.
     */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing. Only text that cannot be parsed at all reaches the catch.
            return new SimpleDateFormat(toPattern, Locale.US)
                    .format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (Exception e) {
            Logger.error(e);
            return date;
        }
    }

    /**
     * Whole days from the first yyyy-MM-dd date to the second.
     */
    public static int getDaysDifference(String fromDate, String toDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // UTC has no daylight-saving shifts, so each day is exactly 86,400,000 ms and a
            // 23-hour day cannot cut the count by one.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            long millis = format.parse(toDate).getTime() - format.parse(fromDate).getTime();
            // toDays truncates toward zero. Dates three days apart give 259,200,000 ms and so 3;
            // swapped, they give -3. An unparsable date gives 0 through the catch.
            return (int) TimeUnit.MILLISECONDS.toDays(millis);
        } catch (Exception e) {
            Logger.error(e);
            return 0;
        }
    }

    /**
     * Milliseconds from the first time to the second, both given as epoch milliseconds.
     */
    public static long getTimeDifference(String fromMillis, String toMillis) {
        // E.g. "1000" and "4000" give 3000. Non-numeric input throws NumberFormatException to the
        // caller.
        return Long.parseLong(toMillis) - Long.parseLong(fromMillis);
    }

    /**
     * Sends the user agent that MyApplication saved under "USER_AGENT" with the client's requests.
     */
    public static void configureHttpClient(Context context, AsyncHttpClient client, boolean unused) {
        // Falls back to the system http.agent property when no user agent has been saved.
        client.setUserAgent(getString(context, "USER_AGENT", System.getProperty("http.agent")));
    }

    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Bitmap createColorBitmap(int color) {
        // 500 by 500 pixels at four bytes per pixel is 1,000,000 bytes, and eraseColor fills every
        // pixel with the colour.
        Bitmap bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Draws the view at its laid-out size; null when it has no size yet.
     */
    public static Bitmap getBitmapFromView(View view) {
        // Before layout both sizes are 0, and createBitmap throws IllegalArgumentException for a
        // zero size, hence the null.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view and its children as they are now, into a canvas backed by the new bitmap.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static File saveFolder() {
        // A subfolder named SAVE_NAME inside the shared pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SAVE_NAME);
    }

    public static String getSaveFolder(Context context, boolean create) {
        File folder = saveFolder();
        // mkdirs runs only when create is set and the folder is missing; null means the folder
        // could not be made.
        if (create && !folder.exists() && !folder.mkdirs()) {
            return null;
        }
        return folder.getAbsolutePath();
    }

    /**
     * Writes the bitmap as name.format (jpg or png) into the save folder and returns its path.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name, int quality, String format) throws Exception {
        // E.g. name "card" and format "png" give card.png. An existing file of that name is
        // overwritten, since FileOutputStream truncates it.
        File file = new File(getSaveFolder(context, true), name + "." + format);
        // Compared ignoring case, so "PNG" also gives PNG. Every other format string, such as
        // "jpg", is written as JPEG, and PNG ignores quality.
        Bitmap.CompressFormat compressFormat = "png".equalsIgnoreCase(format)
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        // try-with-resources closes the stream even when compress throws.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(compressFormat, quality, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Where an idea image is saved: the name its download is saved under, as a jpg.
     */
    public static String getSavedImagePath(ImageData photo) {
        // Built without touching the disk, so it holds even before the folder exists. E.g. id 7
        // and name x give SAVE_NAME_7_x.jpg in the save folder.
        return new File(saveFolder(), SAVE_NAME + "_" + photo.id + "_" + photo.name + ".jpg").getAbsolutePath();
    }

    public static boolean isImageSaved(Context context, ImageData photo) {
        return fileExists(getSavedImagePath(photo));
    }

    /**
     * Paths of the saved images, newest first.
     */
    public static ArrayList<String> getSavedImages() {
        ArrayList<String> paths = new ArrayList<>();
        // Only plain files are listed. listFiles returns null when the folder is missing or
        // unreadable, which yields an empty list.
        File[] files = saveFolder().listFiles(File::isFile);
        if (files != null) {
            // Larger lastModified comes first. The sort is stable, so files with equal times keep
            // the order listFiles gave them.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    public static boolean fileExists(String path) {
        // A null path gives false instead of a NullPointerException from File.
        return path != null && new File(path).exists();
    }

    private static MyApplication application(Context context) {
        // The cast throws ClassCastException if the application class is not MyApplication.
        return (MyApplication) context.getApplicationContext();
    }

    public static void refreshGallery(Context context, File file) {
        // All gallery refreshes go through MyApplication; scanMedia and processSavedImage forward
        // here.
        application(context).refreshGallery(file);
    }

    public static void scanMedia(Context context, File file) {
        refreshGallery(context, file);
    }

    public static void processSavedImage(Context context, File file) {
        refreshGallery(context, file);
    }

    /**
     * Deletes the file, then has the gallery drop it.
     */
    public static void deleteImage(Context context, File file) {
        // The gallery entry is removed only once the file is really gone; a failed delete leaves
        // both as they were.
        if (file.delete()) {
            application(context).removeFromGallery(file);
        }
    }

    public static void deleteImageFile(Context context, File file) {
        deleteImage(context, file);
    }
}
