// Stand-in for the WeChat app and WeChat's OAuth API (a sign-in service), used only by the tests.
// The open SDK lets only the signed WeChat app answer (it checks the app's signature, the token and
// the checksum of its answer), so a test begins behind that check: answer() is what the WeChat app
// sends back for the account that the test's own call signed in with (signIn), "cancelled" while
// none is, handed to WeChatPlatform where WXEntryActivity hands on what the SDK has checked. The
// HTTP part (127.0.0.1, port 0) serves /sns/oauth2/access_token and /sns/userinfo for the codes it
// issued.
package com.velrivik.stubs.auth;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WeChatStandIn {
    private final HttpServer server;
    private final Map<String, JsonObject> byCode = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> byToken = new ConcurrentHashMap<>();
    private JsonObject account;

    public WeChatStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sns/oauth2/access_token", ex -> reply(ex, byCode.remove(param(ex, "code")), true));
        // The openid argument is not checked here, unlike WeChat, which also requires it.
        server.createContext("/sns/userinfo", ex -> reply(ex, byToken.get(param(ex, "access_token")), false));
        server.start();
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The account the WeChat app is signed in with; null signs it out. */
    public void signIn(String openId, String token, String nickname, String headImage) {
        account = null;
        if (openId != null) {
            account = new JsonObject();
            account.addProperty("openid", openId);
            account.addProperty("access_token", token);
            account.addProperty("nickname", nickname);
            account.addProperty("headimgurl", headImage);
        }
    }

    /** The WeChat app's answer to an auth request: a code for the signed-in account, else cancelled. */
    public SendAuth.Resp answer() {
        SendAuth.Resp resp = new SendAuth.Resp();
        if (account == null) {
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        } else {
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = UUID.randomUUID().toString();
            byCode.put(resp.code, account);
            byToken.put(account.get("access_token").getAsString(), account);
        }
        return resp;
    }

    public void stop() {
        server.stop(0);
    }

    private static String param(HttpExchange ex, String name) {
        for (String pair : ex.getRequestURI().getQuery().split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static void reply(HttpExchange ex, JsonObject found, boolean tokenOnly) throws IOException {
        JsonObject body = new JsonObject();
        if (found == null) {
            body.addProperty("errcode", 40029);
            body.addProperty("errmsg", "invalid code or token");
        } else if (tokenOnly) {
            body.add("access_token", found.get("access_token"));
            body.add("openid", found.get("openid"));
        } else {
            body = found;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
