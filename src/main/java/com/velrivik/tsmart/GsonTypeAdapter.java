package com.velrivik.tsmart;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.velrivik.lib.itv.TBAttribute;

/**
 * MQTT payloads carry untyped values (TBAttribute.v): whole numbers are read as Long, others as
 * Double, instead of Gson's default Double for every number. Gson answers Object fields with its
 * own adapter before any registered factory, so TBAttribute is read and written by a Gson whose
 * Object adapter keeps whole numbers.
 */
final class GsonTypeAdapter {
    /**
     * With LONG_OR_DOUBLE a JSON 3 becomes Long 3 and 3.5 becomes Double 3.5, where the default
     * gives Double 3.0.
     */
    private static final Gson NUMBERS = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // null lets the calling Gson choose its usual adapter for every other type.
            return type.getRawType() == TBAttribute.class ? NUMBERS.getAdapter(type) : null;
        }
    };

    private GsonTypeAdapter() {
    }
}
