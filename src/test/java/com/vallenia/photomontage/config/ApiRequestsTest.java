package com.vallenia.photomontage.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.objects.Category;
import com.android.objects.DirectoryCategoryData;
import com.android.objects.MetaDataCategory;
import com.android.objects.ResponseApp;
import com.android.objects.ShayariDataList;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.vallenia.photomontage.ContentServerRule;
import com.vallenia.photomontage.Looping;
import com.vallenia.photomontage.json.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import cz.msebera.android.httpclient.Header;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final JsonParser parser = new JsonParser();

    /** Sends the request as the screens do (a POST with params, a GET without) and waits for the reply. */
    private byte[] fetch(String url, RequestParams params) throws InterruptedException {
        final byte[][] reply = new byte[1][];
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                reply[0] = body;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                throw new AssertionError(url + " failed with " + statusCode, error);
            }
        };
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        if (params == null) {
            client.get(context, url, handler);
        } else {
            client.post(context, url, params, handler);
        }
        Looping.until(() -> reply[0] != null);
        return reply[0];
    }

    private <T> T read(String url, RequestParams params, Class<T> type) throws InterruptedException {
        return parser.fromJson(new String(fetch(url, params), StandardCharsets.UTF_8), type);
    }

    @Test
    public void eachRequestIsAnsweredFromTheServersData() throws Exception {
        ContentServerRule.ensureStarted();

        ResponseApp app = read(ApiRequests.getAppDataUrl(), ApiRequests.buildParams(context), ResponseApp.class);
        assertEquals(1, app.statuscode);
        assertNotNull(app.google_banner_id);
        assertNotNull(app.facebook_interstitial_id);
        assertNotNull(ImageIO.read(new ByteArrayInputStream(fetch(app.moreAppDataArrayList.get(0).app_icon_url, null))));
        MetaDataCategory meta = parser.fromJson(app.meta_data, MetaDataCategory.class);
        assertTrue(meta.shayariSubCategoryDataArrayList.size() > 1);
        assertTrue(meta.ideasSubCategoryDataArrayList.size() > 1);
        assertFalse(meta.textureCategoryDatas.isEmpty());

        String shayariCategory = meta.shayariSubCategoryDataArrayList.get(0).id;
        ShayariDataList first = read(ApiRequests.getShayariUrl(), ApiRequests.buildShayariParams(context, shayariCategory, "0"), ShayariDataList.class);
        ShayariDataList second = read(ApiRequests.getShayariUrl(), ApiRequests.buildParams(context, shayariCategory, "20"), ShayariDataList.class);
        ShayariDataList other = read(ApiRequests.getShayariUrl(), ApiRequests.buildParams(context, meta.shayariSubCategoryDataArrayList.get(1).id, "0"), ShayariDataList.class);
        ShayariDataList pastTheEnd = read(ApiRequests.getShayariUrl(), ApiRequests.buildParams(context, shayariCategory, "" + (20 + second.shayariDatas.size())), ShayariDataList.class);
        assertEquals(20, first.shayariDatas.size());
        assertEquals(1, second.statuscode);
        assertNotEquals(first.shayariDatas.get(0).story_id, second.shayariDatas.get(0).story_id);
        assertNotEquals(first.shayariDatas.get(0).story_id, other.shayariDatas.get(0).story_id);
        assertEquals(0, pastTheEnd.statuscode);

        Category ideas = read(ApiRequests.getIdeasUrl(), ApiRequests.getIdeasParams(context, meta.ideasSubCategoryDataArrayList.get(0).category_id, "0"), Category.class);
        assertEquals(1, ideas.statuscode);
        assertEquals(20, ideas.imageData.size());
        assertEquals(40, ImageIO.read(new ByteArrayInputStream(fetch(ApiRequests.getResizedImageUrl(ideas.imageData.get(0), 40), null))).getHeight());
        assertNotEquals(40, ImageIO.read(new ByteArrayInputStream(fetch(ApiRequests.getImageUrl(ideas.imageData.get(0)), null))).getHeight());

        DirectoryCategoryData stickers = meta.stickerCategoryDatas.get(0);
        ArrayList<String> urls = parser.fromJson(new String(fetch(ApiRequests.getDirectoryUrl(),
                ApiRequests.getDirectoryParams(stickers.dir_path + stickers.category_id)), StandardCharsets.UTF_8),
                new TypeToken<ArrayList<String>>() {
                }.getType());
        assertTrue(urls.size() > 1);
        assertNotNull(ImageIO.read(new ByteArrayInputStream(fetch(urls.get(0), null))));
    }
}
