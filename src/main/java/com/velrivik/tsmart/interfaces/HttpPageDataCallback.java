package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.http.IHttpBaseTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses an envelope whose data is a page {"list":[...],"total":int} into
 * onSuccess(task, total, list). A missing data or list gives an empty list; a missing total the
 * list size; a plain array as data is taken as the list. Other envelope rules as in
 * HttpFormatCallback. The list is never null and is mutable.
 */
public abstract class HttpPageDataCallback<T> implements HttpCallback {
    public abstract void onSuccess(IHttpBaseTask task, int total, List<T> data);

    @Override
    public abstract void onFailure(IHttpBaseTask task, int code, String msg);

    @Override
    @SuppressWarnings("unchecked")
    public void onFormatData(IHttpBaseTask task, String body) {
        HttpFormatCallback.Envelope envelope = HttpFormatCallback.Envelope.parse(body);
        if (envelope == null) {
            onFailure(task, HttpFormatCallback.CODE_PARSE_ERROR, HttpFormatCallback.MSG_PARSE_ERROR);
            return;
        }
        if (envelope.status != 0) {
            onFailure(task, envelope.status, envelope.message);
            return;
        }
        List<T> list;
        // -1 marks a total that was not given; it is replaced by the list size below. Example: 3
        // items with no total give total 3.
        int total = -1;
        try {
            JsonElement data = envelope.data;
            JsonElement items = null;
            if (data != null) {
                if (data.isJsonArray()) {
                    items = data;
                } else if (data.isJsonObject()) {
                    JsonObject page = data.getAsJsonObject();
                    items = page.get("list");
                    JsonElement count = page.get("total");
                    // A total given as a string of digits is read too; any other string throws and
                    // ends as a parse failure.
                    if (count != null && count.isJsonPrimitive()) {
                        total = count.getAsInt();
                    }
                } else {
                    // A string or number as data is neither a page nor a list, so it is a parse
                    // failure.
                    throw new IllegalStateException("page data is not an object");
                }
            }
            list = null;
            if (items != null && !items.isJsonNull()) {
                // Uses the same Gson as HttpFormatCallback, so the items also skip Observable's
                // fields.
                list = (List<T>) HttpFormatCallback.GSON.fromJson(items, getListType());
            }
            if (list == null) {
                list = new ArrayList<>();
            }
        } catch (RuntimeException e) {
            onFailure(task, HttpFormatCallback.CODE_PARSE_ERROR, HttpFormatCallback.MSG_PARSE_ERROR);
            return;
        }
        if (total < 0) {
            total = list.size();
        }
        onSuccess(task, total, list);
    }

    private Type getListType() {
        // ArrayList rather than List, so the delivered list is mutable as the class comment
        // promises.
        Type item = HttpFormatCallback.resolveTypeArgument(getClass(), HttpPageDataCallback.class);
        return TypeToken.getParameterized(ArrayList.class, item).getType();
    }
}
