// Stand-in for the vendor's cloud API, used only by the tests: the in-memory records behind
// CloudServer and the multipart/form-data parser it uses. Plain Java, nothing is persisted.
package com.velrivik.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Everything the stand-in cloud knows; guarded by CloudServer (one lock for all requests). */
final class CloudStore {
    private long seq = 1000;

    String nextId() {
        return Long.toString(++seq);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    static final class User {
        String userId, phone, email, password, userName, companyId, countryId, os, createTime, updateTime;
        int sex, height, province, city, prefecture, registerType;
        float weight;
        String birthday, address, headImgUrl;

        boolean owns(String account) {
            return account != null && (account.equals(phone) || account.equalsIgnoreCase(email));
        }
    }

    static final class Session {
        String token, refresh, userId;
    }

    static final class Code {
        String code;
        long sentAt;
    }

    static final class Third {
        String userId, thirdId, thirdToken, thirdName, thirdHeadImg;
        int type;
    }

    static final class Family {
        String id, name, createTime, longitude, latitude, country, city, locationId;
        final List<Room> rooms = new ArrayList<>();
        final List<Member> members = new ArrayList<>();
    }

    static final class Room {
        String id, familyId, name, image;
    }

    /** A family member; while {@code pending} it is an invitation whose id is the inviteId. */
    static final class Member {
        String id, userId, nickName, inviterId;
        int userType; // 3 creator, 0 administrator, 1 member (2 is shown for pending ones)
        boolean pending;
    }

    static final class QrInvite {
        String id, familyId, inviterId;
        int userType;
    }

    static final class Product {
        String id, typeName, typeId, name, productCode;
        int lineType;
        JsonArray points = new JsonArray();
    }

    static final class Device {
        String id, uid, productId, mac, name, familyId, roomId, version;
        boolean online;
        final Map<String, String> values = new LinkedHashMap<>();
        JsonArray versions = new JsonArray();
    }

    static final class Task {
        String id, uid, cron, command;
        int enable;
    }

    static final class Firmware {
        String id, productId, version, remark;
    }

    static final class Scene {
        String id, familyId, name, pic, createTime;
        Integer isLink;
        List<String> actionIds = new ArrayList<>();
    }

    /** Scene action (linkageId null) or linkage action. */
    static final class Action {
        String id, familyId, uid, sceneId, linkageId, command;
        Integer delay;
        int actionType;
    }

    static final class Linkage {
        String id, familyId, name, pic, createTime;
        int conditionType, enable;
        List<String> conditionIds = new ArrayList<>(), actionIds = new ArrayList<>();
    }

    static final class Condition {
        String id, familyId, uid, linkageId, inputValue, indexInfo;
        int inputType, compareType;
        Integer inputIndex;
    }

    static final class Message {
        String id, kind, targetId, title, content, time;
        final Set<String> readBy = new HashSet<>(), deletedBy = new HashSet<>();
    }

    static final class RepairBill {
        String id, userId, createTime, updateTime, processInfo = "";
        int status = -1, isRead;
        final Map<String, String> fields = new LinkedHashMap<>();
        final List<String> images = new ArrayList<>();
    }

    static final class Upload {
        final String name, fileName, contentType;
        final byte[] bytes;

        Upload(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> byToken = new HashMap<>(), byRefresh = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();        // account (lower case) -> last code
    final Map<String, Long> codeSentAt = new HashMap<>();   // account|type -> time sent
    final List<Third> thirds = new ArrayList<>();
    final Map<String, Family> families = new LinkedHashMap<>();
    final Map<String, QrInvite> qrInvites = new HashMap<>();
    final Map<String, String> categoryIds = new LinkedHashMap<>(); // typeName -> id
    final Map<String, Product> products = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, Task> tasks = new LinkedHashMap<>();
    final Map<String, Firmware> firmware = new LinkedHashMap<>();
    final Map<String, JsonObject> rnVersions = new HashMap<>(); // productId ("" = any) -> entity
    final Map<String, Scene> scenes = new LinkedHashMap<>();
    final Map<String, Action> actions = new LinkedHashMap<>();
    final Map<String, Linkage> linkages = new LinkedHashMap<>();
    final Map<String, Condition> conditions = new LinkedHashMap<>();
    final Map<String, Message> messages = new LinkedHashMap<>();
    final Map<String, RepairBill> bills = new LinkedHashMap<>();
    final Map<String, Map<String, Integer>> switches = new HashMap<>(); // userId -> type -> onoff
    final List<JsonObject> feedback = new ArrayList<>(), countries = new ArrayList<>(),
            regions = new ArrayList<>(), ads = new ArrayList<>(), protocols = new ArrayList<>(),
            guides = new ArrayList<>(), repairPoints = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    int slideX = -1;

    // ---- multipart/form-data ----

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern CTYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

    /**
     * Parses a multipart body: text parts go into the returned object (repeated names are joined
     * with ","), file parts into {@code files}. Without a boundary in the header, the body's first
     * line gives it.
     */
    static JsonObject parseMultipart(byte[] body, String contentType, List<Upload> files) {
        JsonObject fields = new JsonObject();
        String boundary = null;
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "boundary=", 0, 9)) {
                    boundary = part.substring(9).replace("\"", "");
                }
            }
        }
        // Unlike the multipart format, which requires a boundary parameter in the header, a body
        // without one still parses here, taking the boundary from its first line.
        if (boundary == null) {
            int eol = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (body.length < 3 || body[0] != '-' || body[1] != '-' || eol < 3) {
                return fields;
            }
            boundary = new String(body, 2, eol - 2, StandardCharsets.ISO_8859_1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            if (start < body.length && body[start] == '\r') start++;
            if (start < body.length && body[start] == '\n') start++;
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 1 && body[end - 1] == '\n') end--;
            if (end >= 1 && body[end - 1] == '\r') end--;
            int sep = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int sepLen = 4;
            if (sep < 0 || sep > end) {
                // A blank line of bare LFs also ends the part headers here, though the multipart
                // format uses CRLF line ends.
                sep = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                sepLen = 2;
            }
            if (sep >= 0 && sep <= end) {
                String headers = new String(body, start, sep - start, StandardCharsets.UTF_8);
                byte[] content = sep + sepLen <= end ? Arrays.copyOfRange(body, sep + sepLen, end) : new byte[0];
                String name = group(NAME, headers), fileName = group(FILENAME, headers);
                if (fileName != null) {
                    files.add(new Upload(name, fileName, group(CTYPE, headers), content));
                } else if (name != null) {
                    String text = new String(content, StandardCharsets.UTF_8);
                    if (fields.has(name)) {
                        text = fields.get(name).getAsString() + "," + text;
                    }
                    fields.addProperty(name, text);
                }
            }
            pos = next;
        }
        return fields;
    }

    private static String group(Pattern p, String s) {
        Matcher m = p.matcher(s);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
