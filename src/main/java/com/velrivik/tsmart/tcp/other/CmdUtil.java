package com.velrivik.tsmart.tcp.other;

import android.content.Context;

import com.google.gson.JsonObject;
import com.velrivik.tsmart.interfaces.ICommand;

import java.nio.charset.StandardCharsets;

/**
 * The messages to local devices: one JSON object a line,
 * {"cmd":int,"serial":"..","sessionId":"..","data":{..}}; the session request (cmd 0) has no
 * sessionId yet.
 */
public final class CmdUtil {
    private CmdUtil() {
    }

    /** The body of the session request: the app's language, company and package. */
    public static JsonObject rkCmd(Context context, String lang, String companyId) {
        JsonObject json = new JsonObject();
        json.addProperty("lang", lang);
        json.addProperty("companyId", companyId);
        json.addProperty("appId", context.getPackageName());
        return json;
    }

    public static byte[] pack(ICommand command, String sessionId) {
        JsonObject json = new JsonObject();
        json.addProperty("cmd", command.getCmd());
        json.addProperty("serial", command.getSerial());
        // When sessionId is null the key is left out entirely, as the session request needs.
        if (sessionId != null) {
            json.addProperty("sessionId", sessionId);
        }
        json.add("data", command.getJsonObject());
        // Only the UTF-8 bytes of the JSON; no line separator is added here.
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
