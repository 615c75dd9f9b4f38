/*
 * Checks with Gson that ResponseApp and MetaDataCategory bind JSON keys to fields whose names
 * differ from the keys, and keep their starting values when a key is absent.
 */
package com.android.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class ServerModelsTest {

    @Test
    public void responseAppBindsEachFieldToItsKey() {
        // meta_data is sent as a JSON string rather than an object, so the model must keep it as
        // raw text.
        ResponseApp app = new Gson().fromJson("{\"statuscode\":1,\"current_app_version\":7,"
                + "\"ad_data\":1,\"meta_data\":\"{\\\"clear_data_count\\\":3}\","
                + "\"related\":[{\"app_name\":\"Other\",\"package_name\":\"com.other\"}]}", ResponseApp.class);
        assertEquals(7, app.current_version_code);
        assertEquals(1, app.add_data);
        assertEquals("{\"clear_data_count\":3}", app.meta_data);
        assertEquals("com.other", app.moreAppDataArrayList.get(0).package_name);
        // set_cancelable and direct_position are not in the JSON, so these assertions pin the
        // values the model starts with.
        assertEquals(1, app.set_cancelable);
        assertEquals(0, app.direct_position);
    }

    @Test
    public void metaDataListsComeFromTheirKeysAndStayEmptyWhenAbsent() {
        MetaDataCategory meta = new Gson().fromJson(
                "{\"shayari_sub_category\":[{\"id\":\"4\",\"name\":\"Love\"}]}", MetaDataCategory.class);
        assertEquals("Love", meta.shayariSubCategoryDataArrayList.get(0).name);
        // An absent list key must leave an empty list, not null.
        assertTrue(meta.ideasSubCategoryDataArrayList.isEmpty());
        // clear_data_count is absent here too, so 7 is the field's starting value.
        assertEquals(7, meta.clear_data_count);
    }
}
