// Stand-in for a device in hotspot (AP) mode, used only by the tests: a TCP server on 127.0.0.1
// (port 0) that reads one JSON object a line and answers the session request (cmd 0) with a new
// sessionId, its uid and productId, and the Wi-Fi command (cmd 1) of that session by keeping the
// credentials for the test to read. It can be told to close the connection instead of answering,
// or to leave the Wi-Fi command unanswered.
package com.velrivik.stubs.devices;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HotspotDevice implements Closeable {
    private final String uid;
    private final String productId;
    private final ServerSocket server;
    /** Closes each connection at its first message. */
    public volatile boolean closeInsteadOfAnswer;
    /** Leaves the Wi-Fi command unanswered. */
    public volatile boolean silentOnWifi;
    /** The credentials of the last Wi-Fi command ({ssid, pwd, auth}), null before one came. */
    public volatile JsonObject wifi;

    public HotspotDevice(String uid, String productId) throws IOException {
        this.uid = uid;
        this.productId = productId;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread serve = new Thread(() -> serve(socket), "hotspot-device");
                    serve.setDaemon(true);
                    serve.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "hotspot-device-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void serve(Socket socket) {
        String sessionId = null;
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = in.readLine()) != null && !closeInsteadOfAnswer) {
                JsonObject request = JsonParser.parseString(line).getAsJsonObject();
                JsonObject reply = new JsonObject();
                reply.add("cmd", request.get("cmd"));
                reply.add("serial", request.get("serial"));
                int cmd = request.get("cmd").getAsInt();
                if (cmd == 0) {
                    sessionId = UUID.randomUUID().toString();
                    JsonObject data = new JsonObject();
                    data.addProperty("sessionId", sessionId);
                    data.addProperty("uid", uid);
                    data.addProperty("productId", productId);
                    reply.addProperty("result", 0);
                    reply.add("data", data);
                } else if (cmd == 1 && silentOnWifi) {
                    continue;
                } else if (cmd == 1 && request.has("sessionId") && request.get("sessionId").getAsString().equals(sessionId)) {
                    wifi = request.getAsJsonObject("data");
                    reply.addProperty("result", 0);
                } else {
                    reply.addProperty("result", 1);
                }
                out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            // the phone went away
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
