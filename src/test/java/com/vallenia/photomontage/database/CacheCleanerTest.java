/*
 * Checks, under Robolectric with the application context, that CacheCleaner keeps favourites apart
 * from cached content. Favourites are found through a freshly built item with the same story id.
 * Content is read back only under the category or key it was saved with, in saved order, and
 * clear() empties the content but leaves the favourites.
 */
package com.vallenia.photomontage.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.objects.ImageData;
import com.android.objects.ShayariData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheCleanerTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own store
     * object; the last test relies on a second instance seeing this one's data.
     */
    private final CacheCleaner store = new CacheCleaner(RuntimeEnvironment.getApplication());

    /**
     * Each call builds a new object with only id and title set, so every check below matches on
     * stored data, never on the same object.
     */
    private static ShayariData shayari(String id) {
        ShayariData shayari = new ShayariData();
        shayari.story_id = id;
        shayari.title = "title " + id;
        return shayari;
    }

    @Test
    public void favouriteIsFoundListedAndRemoved() {
        store.addFavourite(shayari("7"));
        assertTrue(store.isFavourite(shayari("7")));
        assertFalse(store.isFavourite(shayari("8")));
        assertEquals("title 7", store.getFavouriteShayaris().get(0).title);
        // is_favourite was never set on the saved item, so the store sets it when it lists
        // favourites.
        assertTrue(store.getFavouriteShayaris().get(0).is_favourite);

        store.removeFavourite(shayari("7"));
        assertFalse(store.isFavourite(shayari("7")));
        assertTrue(store.getFavouriteShayaris().isEmpty());
    }

    @Test
    public void contentIsReadBackUnderItsCategoryOnlyInSavedOrder() {
        store.saveShayari(shayari("2"), "love");
        store.saveShayari(shayari("1"), "love");
        // Saving id 2 a second time must not add a row or move it: the list stays 2, 1 with size
        // 2.
        store.saveShayari(shayari("2"), "love");
        ImageData image = new ImageData();
        image.id = "5";
        image.name = "red.png";
        store.insertImage(image, "cards");
        store.cacheImage("stickers/1", "http://host/images/a.png");

        assertEquals("2", store.getShayarisByCategory("love").get(0).story_id);
        assertEquals("1", store.getShayarisByCategory("love").get(1).story_id);
        assertEquals(2, store.getShayarisByCategory("love").size());
        assertTrue(store.getShayarisByCategory("friends").isEmpty());
        assertEquals("red.png", store.getImages("cards").get(0).name);
        assertTrue(store.getImages("lamps").isEmpty());
        assertEquals("http://host/images/a.png", store.getCachedImages("stickers/1").get(0));
        assertTrue(store.getCachedImages("stickers/2").isEmpty());
    }

    @Test
    public void clearEmptiesTheContentAndKeepsTheFavourites() {
        store.saveShayari(shayari("1"), "love");
        store.addFavourite(shayari("1"));
        ImageData image = new ImageData();
        image.id = "5";
        store.insertImage(image, "cards");
        store.cacheImage("stickers/1", "a.png");

        // A separate instance clears, and the first store sees the result, so both work on the
        // same storage.
        new CacheCleaner(RuntimeEnvironment.getApplication()).clear();

        assertTrue(store.getShayarisByCategory("love").isEmpty());
        assertTrue(store.getImages("cards").isEmpty());
        assertTrue(store.getCachedImages("stickers/1").isEmpty());
        assertTrue(store.isFavourite(shayari("1")));
    }
}
