/*
 * Application object that sets up shared services at startup and holds lists shared between
 * screens. attachBaseContext installs MultiDex and initialises ApiRequests. onCreate then starts
 * the SDK initializer, saves a user agent, configures the global ImageLoader and applies the
 * theme, with StrictMode logging only in debug builds. galleryImages and shayariList are
 * application-wide lists that activities replace through their setters and read through getters
 * that return the live lists. refreshGallery and removeFromGallery pass a file to the media
 * scanner; the second then deletes the media entry it reports.
 */
package com.vallenia.photomontage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import com.android.objects.ImageData;
import com.android.objects.ShayariData;
import com.facebook.ads.AdSettings;
import com.facebook.ads.BuildConfig;
import com.vallenia.photomontage.app.ThemedApplication;
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.ads.Logger;
import com.vallenia.photomontage.config.ApiRequests;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.vallenia.photomontage.sdk.SdkInitializer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends ThemedApplication {

    private String tag = MyApplication.class.getSimpleName();

    /**
     * Held for the life of the process; IdeasListActivity replaces it after each load and reads it
     * back.
     */
    private ArrayList<ImageData> galleryImages = new ArrayList<>();
    private ArrayList<ShayariData> shayariList = new ArrayList<>();

    /**
     * Asks the media scanner to index the file so it shows up in the gallery.
     */
    public void refreshGallery(File file) {
        try {
            // The callback runs when scanning finishes and only logs the path and uri the scanner
            // reports.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{file.getAbsolutePath()}, null, (path, uri) -> {
                        Logger.debug(tag, "Gallery Refreshed Successfully");
                        try {
                            if (uri != null) {
                                Logger.debug(tag, "Gallery Refreshed uri:" + uri);
                            }
                            if (path != null) {
                                Logger.debug(tag, "Gallery Refreshed path:" + path);
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    });
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex runs right after the base context is attached, before onCreate.
        MultiDex.install(this);
        // Runs after MultiDex has been installed, so classes in secondary dex files can load.
        ApiRequests.init(this);
    }

    /**
     * Scans the file, deletes its media store entry and asks for a rescan.
     */
    public void removeFromGallery(File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{file.getAbsolutePath()}, null, (path, uri) -> {
                        Logger.debug(tag, "Gallery Refreshed Successfully");
                        try {
                            if (path != null) {
                                Logger.debug(tag, "Gallery Refreshed path:" + path);
                            }
                            if (uri != null) {
                                Logger.debug(tag, "Gallery Refreshed uri:" + uri);
                                try {
                                    // The delete removes the media entry for the uri the scanner
                                    // has just returned.
                                    getApplicationContext()
                                            .getContentResolver().delete(uri, null, null);
                                    // From KitKat on, a scan-file broadcast for the uri is sent;
                                    // older versions get a media-mounted broadcast instead.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        try {
                                            Intent mediaScanIntent = new Intent(
                                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                            mediaScanIntent.setData(uri);
                                            getApplicationContext().sendBroadcast(mediaScanIntent);
                                        } catch (Exception ignored) {
                                            try {
                                                ignored.printStackTrace();
                                            } catch (Exception e) {
                                                Logger.error(e);
                                            }
                                        }
                                    } else {
                                        try {
                                            getApplicationContext().sendBroadcast(
                                                    new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
                                        } catch (Exception ignored) {
                                            try {
                                                ignored.printStackTrace();
                                            } catch (Exception e) {
                                                Logger.error(e);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    });
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void initImageLoader() {
        try {
            // Passing true prefers external cache storage when it is allowed, otherwise internal.
            // The chosen path is logged.
            File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
            Logger.debug(tag, "cacheDir:" + cacheDir.getAbsolutePath());

            DisplayImageOptions.Builder builderDisplayOption = new DisplayImageOptions.Builder();
            builderDisplayOption.cacheInMemory(true);
            builderDisplayOption.cacheOnDisk(true);
            builderDisplayOption.considerExifParams(true);
            builderDisplayOption.bitmapConfig(Bitmap.Config.ARGB_8888);
            builderDisplayOption.imageScaleType(ImageScaleType.EXACTLY);
            DisplayImageOptions defaultDisplayOptions = builderDisplayOption.build();

            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext());
            // Three loading threads, a weak-reference memory cache that keeps one size per image,
            // and a disk cache with no size limit in the directory above.
            builder.threadPoolSize(3);
            builder.denyCacheImageMultipleSizesInMemory();
            builder.memoryCache(new WeakMemoryCache());
            builder.diskCache(new UnlimitedDiskCache(cacheDir));
            builder.defaultDisplayImageOptions(defaultDisplayOptions);
            ImageLoaderConfiguration config = builder.build();
            // The global loader has to be initialised before any screen uses
            // ImageLoader.getInstance() to display images, and application onCreate runs before
            // any activity starts.
            ImageLoader.getInstance().init(config);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SdkInitializer.initialize(getApplicationContext());
        try {
            // Builds "(versionCode;versionName)". For example, versionCode 42 and versionName
            // "1.3" give "(42;1.3)", which is appended to the system http.agent and saved as
            // USER_AGENT.
            String token = "("
                    + getApplicationContext().getPackageManager().
                    getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode
                    + ";" + getApplicationContext().getPackageManager().
                    getPackageInfo(getApplicationContext().getPackageName(), 0).versionName
                    + ")";
            String userAgent = System.getProperty("http.agent") + token;
            AppUtils.setPreference(getApplicationContext(), "USER_AGENT", userAgent);
        } catch (PackageManager.NameNotFoundException nnf) {
            Logger.error(nnf);
        }
        initImageLoader();
        ThemeHelper.apply(this);

        AdSettings.clearTestDevices();
        AdSettings.setIsChildDirected(false);

        // The DEBUG flag read here is the BuildConfig of the imported ads library.
        if (BuildConfig.DEBUG) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        }
    }

    public void setGalleryImages(ArrayList<ImageData> imageData) {
        try {
            // The list is cleared first; a null argument then fails in addAll, the error is logged
            // and the list stays empty.
            galleryImages.clear();
            galleryImages.addAll(imageData);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public ArrayList<ImageData> getGalleryImages() {
        // Returns the live list, not a copy, so changes made by callers alter the shared state.
        return galleryImages;
    }

    public void setShayariList(ArrayList<ShayariData> shayariData) {
        try {
            // A null argument just clears the list; otherwise its contents are replaced by the
            // given items.
            if (shayariData != null) {
                shayariList.clear();
                shayariList.addAll(shayariData);
            } else {
                shayariList.clear();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public ArrayList<ShayariData> getShayariList() {
        return shayariList;
    }
}
