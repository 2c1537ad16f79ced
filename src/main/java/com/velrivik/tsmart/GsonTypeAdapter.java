package com.velrivik.tsmart;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * MQTT payloads carry untyped values (TBAttribute.v): whole numbers are read as Long, others as
 * Double, instead of Gson's default Double for every number.
 */
final class GsonTypeAdapter {
    private static final TypeAdapter<Object> OBJECT = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().getAdapter(Object.class);

    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            return type.getRawType() == Object.class ? (TypeAdapter<T>) OBJECT : null;
        }
    };

    private GsonTypeAdapter() {
    }
}
