package com.velrivik.tsmart.tcp.other;

import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The session of each device, by "ip_port"; a new session tells the observers its "ip_port".
 */
public class KeyCache extends Observable {
    private static final KeyCache INSTANCE = new KeyCache();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    public static KeyCache instance() {
        return INSTANCE;
    }

    public boolean hasServerSessionId(String ip, int port) {
        // Key is ip and port joined by "_", e.g. host h and port 80 give "h_80".
        return sessions.containsKey(ip + "_" + port);
    }

    public String getSessionId(String ip, int port) {
        return sessions.get(ip + "_" + port);
    }

    public void putSessionId(String ip, int port, String sessionId) {
        sessions.put(ip + "_" + port, sessionId);
        // notifyObservers sends nothing unless setChanged was called first.
        setChanged();
        notifyObservers(ip + "_" + port);
    }

    public void removeSessionId(String ip, int port) {
        // Removing a session notifies nobody.
        sessions.remove(ip + "_" + port);
    }

    public void release() {
        sessions.clear();
        // Observers are dropped too and must add themselves again after a new init.
        deleteObservers();
    }
}
