package com.vallenia.photomontage.ads;

/**
 * Request codes for permissions and started activities. Each is distinct and differs from the
 * literal codes the activities use (108, 222, 292, 311-317, 393, 666, 777, 888, 9824).
 */
public class RequestCodes {

    public static final int PERMISSION_PHOTO = 1001;
    public static final int PERMISSION_SHAYARI = 1003;
    public static final int PERMISSION_SHAYARI_GALLERY = 1004;
    public static final int PERMISSION_IDEAS = 1005;
    public static final int PERMISSION_GALLERY = 1006;
    public static final int PERMISSION_ALBUM = 1007;
    public static final int PERMISSION_EDITOR = 1008;
    public static final int STORAGE_PERMISSION = 1009;
    public static final int STORAGE_PERMISSION_CODE = 1010;
    public static final int REQUEST_ALBUM = 1011;
    public static final int REQUEST_IDEAS = 1012;
    public static final int SHARE = 1013;
    public static final int SHARE_IMAGE = 1014;
    public static final int shareRequestCode = 1015;

    /**
     * Preference key of the FCM token. The server's own "token" is stored under another key.
     */
    public static final String FCM_TOKEN_KEY = "fcm_token";
}
