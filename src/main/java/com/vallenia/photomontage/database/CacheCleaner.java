package com.vallenia.photomontage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.objects.ImageData;
import com.android.objects.ShayariData;

import java.util.ArrayList;

/**
 * The app's local store: the user's favourite shayari, and the content fetched from the server
 * kept per category (shayari, idea images and directory image paths). clear() empties the content
 * and keeps the favourites. Lists come back in the order they were saved.
 */
public class CacheCleaner extends SQLiteOpenHelper {

    private static final String[] CONTENT_TABLES = {"shayari", "image", "cached_image"};

    public CacheCleaner(Context context) {
        super(context.getApplicationContext(), "content_cache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favourite (story_id TEXT PRIMARY KEY, title TEXT, short_description TEXT,"
                + " description TEXT, image TEXT)");
        db.execSQL("CREATE TABLE shayari (category_id TEXT, story_id TEXT, title TEXT, short_description TEXT,"
                + " description TEXT, image TEXT, PRIMARY KEY (category_id, story_id))");
        db.execSQL("CREATE TABLE image (category_id TEXT, id TEXT, name TEXT, PRIMARY KEY (category_id, id))");
        db.execSQL("CREATE TABLE cached_image (category_id TEXT, path TEXT, PRIMARY KEY (category_id, path))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void clear() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : CONTENT_TABLES) {
            db.delete(table, null, null);
        }
        close();
    }

    public boolean isFavourite(ShayariData shayari) {
        try (Cursor cursor = getReadableDatabase().query("favourite", new String[]{"story_id"},
                "story_id = ?", new String[]{shayari.story_id}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    public void addFavourite(ShayariData shayari) {
        getWritableDatabase().insertWithOnConflict("favourite", null, shayariValues(shayari), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFavourite(ShayariData shayari) {
        getWritableDatabase().delete("favourite", "story_id = ?", new String[]{shayari.story_id});
    }

    public ArrayList<ShayariData> getFavouriteShayaris() {
        ArrayList<ShayariData> favourites = readShayaris("favourite", null, null);
        for (ShayariData shayari : favourites) {
            shayari.is_favourite = true;
        }
        return favourites;
    }

    /** Saves a shayari under a category; one already saved there keeps its place. */
    public void saveShayari(ShayariData shayari, String categoryId) {
        ContentValues values = shayariValues(shayari);
        values.put("category_id", categoryId);
        getWritableDatabase().insertWithOnConflict("shayari", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public ArrayList<ShayariData> getShayarisByCategory(String categoryId) {
        return readShayaris("shayari", "category_id = ?", new String[]{categoryId});
    }

    public void insertImage(ImageData image, String categoryId) {
        ContentValues values = new ContentValues();
        values.put("category_id", categoryId);
        values.put("id", image.id);
        values.put("name", image.name);
        getWritableDatabase().insertWithOnConflict("image", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public ArrayList<ImageData> getImages(String categoryId) {
        ArrayList<ImageData> images = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("image", new String[]{"id", "name"},
                "category_id = ?", new String[]{categoryId}, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                ImageData image = new ImageData();
                image.id = cursor.getString(0);
                image.name = cursor.getString(1);
                images.add(image);
            }
        }
        return images;
    }

    public void cacheImage(String categoryId, String path) {
        ContentValues values = new ContentValues();
        values.put("category_id", categoryId);
        values.put("path", path);
        getWritableDatabase().insertWithOnConflict("cached_image", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public ArrayList<String> getCachedImages(String categoryId) {
        ArrayList<String> paths = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("cached_image", new String[]{"path"},
                "category_id = ?", new String[]{categoryId}, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }

    private static ContentValues shayariValues(ShayariData shayari) {
        ContentValues values = new ContentValues();
        values.put("story_id", shayari.story_id);
        values.put("title", shayari.title);
        values.put("short_description", shayari.short_description);
        values.put("description", shayari.description);
        values.put("image", shayari.image);
        return values;
    }

    private ArrayList<ShayariData> readShayaris(String table, String selection, String[] args) {
        ArrayList<ShayariData> shayaris = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(table,
                new String[]{"story_id", "title", "short_description", "description", "image"},
                selection, args, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                ShayariData shayari = new ShayariData();
                shayari.story_id = cursor.getString(0);
                shayari.title = cursor.getString(1);
                shayari.short_description = cursor.getString(2);
                shayari.description = cursor.getString(3);
                shayari.image = cursor.getString(4);
                shayaris.add(shayari);
            }
        }
        return shayaris;
    }
}
