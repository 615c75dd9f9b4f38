package com.vallenia.photomontage.config;

import android.content.Context;

import com.android.objects.ImageData;
import com.app.diwaligreetingcardmaker.R;
import com.loopj.android.http.RequestParams;
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.ads.RequestCodes;

/**
 * The content server's requests: their URLs, under the base URL in R.string.content_server_url,
 * and the form fields each POST sends.
 */
public class ApiRequests {

    private static Context application;

    /** Keeps the application, whose resources hold the base URL; MyApplication calls it first. */
    public static void init(Context context) {
        application = context;
    }

    private static String baseUrl() {
        return application.getString(R.string.content_server_url);
    }

    public static String getAppDataUrl() {
        return baseUrl() + "app_data";
    }

    public static RequestParams buildParams(Context context) {
        RequestParams params = new RequestParams();
        params.put("package_name", context.getPackageName());
        params.put("token", AppUtils.getString(context, RequestCodes.FCM_TOKEN_KEY, ""));
        return params;
    }

    public static String getShayariUrl() {
        return baseUrl() + "shayari";
    }

    /** One page of a category's items, from offset (the number already shown). */
    private static RequestParams pageParams(Context context, String categoryId, String offset) {
        RequestParams params = buildParams(context);
        params.put("category_id", categoryId);
        params.put("offset", offset);
        return params;
    }

    public static RequestParams buildShayariParams(Context context, String categoryId, String offset) {
        return pageParams(context, categoryId, offset);
    }

    public static String getIdeasUrl() {
        return baseUrl() + "ideas";
    }

    public static RequestParams getIdeasParams(Context context, String categoryId, String offset) {
        return pageParams(context, categoryId, offset);
    }

    public static String getDirectoryUrl() {
        return baseUrl() + "directory";
    }

    public static RequestParams getDirectoryParams(String path) {
        RequestParams params = new RequestParams();
        params.put("path", path);
        return params;
    }

    public static String getImageUrl(ImageData image) {
        return baseUrl() + "images/" + image.name;
    }

    /** The image scaled on the server to the given height. */
    public static String getResizedImageUrl(ImageData image, int height) {
        return getImageUrl(image) + "?height=" + height;
    }
}
