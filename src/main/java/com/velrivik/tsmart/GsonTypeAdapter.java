package com.velrivik.tsmart;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.velrivik.lib.itv.TBAttribute;

import java.io.IOException;

/**
 * MQTT payloads carry untyped values (TBAttribute.v): whole numbers are read as Long, others as
 * Double, instead of Gson's default Double for every number. Gson answers Object fields with its
 * own adapter before any registered factory, so the value is read again from the TBAttribute's
 * JSON.
 */
final class GsonTypeAdapter {
    private static final TypeAdapter<Object> OBJECT = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().getAdapter(Object.class);

    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getRawType() != TBAttribute.class) {
                return null;
            }
            TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) {
                    JsonElement tree = JsonParser.parseReader(in);
                    T attribute = delegate.fromJsonTree(tree);
                    JsonElement v = attribute == null ? null : tree.getAsJsonObject().get("v");
                    if (v != null) {
                        ((TBAttribute) attribute).setV(OBJECT.fromJsonTree(v));
                    }
                    return attribute;
                }
            };
        }
    };

    private GsonTypeAdapter() {
    }
}
