package com.vallenia.photomontage.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Reads the server's JSON into the model classes, binding each field to its {@link JsonField} key;
 * a field without one keeps its own name.
 */
public class JsonParser {

    private final Gson gson = new GsonBuilder()
            .setFieldNamingStrategy(field -> {
                JsonField key = field.getAnnotation(JsonField.class);
                return key != null ? key.value() : field.getName();
            })
            .create();

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public Object parse(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
