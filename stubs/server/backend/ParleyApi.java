// Stand-in for the app's backend: the /parleyserver/ JSON endpoints of the stand-in server.
package backend;

import static backend.BackendServer.*;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ParleyApi {
    private static final List<String> NO_SESSION = Arrays.asList("user/getpin", "user/login", "user/checkversion", "mv/browse");

    static BackendServer.Reply call(String name, Map<String, Object> q, String session) {
        User u = null;
        if (!NO_SESSION.contains(name)) {
            Integer id = session == null ? null : sessions.get(session);
            u = id == null ? null : users.get(id);
            if (u == null) return plainExpiry ? new BackendServer.Reply(200, "text/plain; charset=utf-8", utf8("Hello World")) : json(obj("msg", "Hello World"));
        }
        switch (name) {
            case "user/getpin": return json(getPin(q));
            case "user/login": return login(q);
            case "user/checkversion": return json(checkVersion(q));
            case "user/editprofile": return json(editProfile(u, q));
            case "user/logout": sessions.remove(session); return json(obj("retCode", 1));
            case "user/getmvlist": return json(movieList(u, q));
            case "user/getmessages": return json(messageList(u, q));
            case "user/newgroupmembers": return json(obj("retCode", 1));
            case "user/sendfeedback": feedback.add(obj("userId", u.id, "content", str(q, "content"))); return json(obj("retCode", 1));
            case "mv/uploadfile": return json(upload(u, q));
            case "mv/status": return json(status(q));
            case "mv/delete": return json(delete(u, q));
            case "mv/like": return json(like(u, q));
            case "mv/browse": browses.merge(num(q, "mvId"), 1, Integer::sum); return json(obj("retCode", 1));
            case "mv/detail": return json(detail(q));
            case "mv/edit": return json(edit(u, q));
            case "mv/personvideo": return json(personVideo(u, q));
            case "mv/tipoff": return json(tipOff(u, q));
            case "mv/getpath": return json(getPath(u, q));
            case "mv/joinlotus": return json(join(u, q));
            case "mv/getcomments": return json(commentList(q));
            case "mv/comment": return json(comment(u, q));
            case "event/detail": return json(eventDetail(u, q));
            case "event/search": return json(eventSearch(q));
            case "event/create": return json(eventCreate(u, q));
            case "lbs/searchevents": return json(searchEvents(q));
            default: return null;
        }
    }

    private static Map<String, Object> getPin(Map<String, Object> q) {
        String phone = str(q, "phoneNumber");
        String pin = String.format("%04d", random.nextInt(10000));
        pins.put(phone, pin);
        System.out.println("SMS to " + phone + ": " + pin);
        return obj("retCode", 1);
    }

    private static BackendServer.Reply login(Map<String, Object> q) {
        String token = str(q, "token"), type = str(q, "accountType"), account = str(q, "account");
        User u = null;
        if (!token.isEmpty()) {
            for (User x : users.values()) if (x.token.equals(token)) u = x;
            if (u == null) return json(obj("retCode", 0));
        } else if (type.equals("phone")) {
            String pin = pins.get(account);
            if (pin == null || !pin.equals(str(q, "pin"))) return json(obj("retCode", 1001));
            pins.remove(account);
            u = account(type, account);
            u.phone = account;
        } else if ((type.equals("wechat") || type.equals("facebook")) && !account.isEmpty()) {
            u = account(type, account);
        } else {
            return json(obj("retCode", 0));
        }
        if (!str(q, "jpushId").isEmpty()) u.jpushId = str(q, "jpushId");
        String session = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        sessions.put(session, u.id);
        BackendServer.Reply r = json(obj("retCode", 1, "token", u.token, "videoLength", videoLength,
                "userInfo", obj("id", u.id, "nickname", u.nickname, "icon", u.icon, "phone", u.phone, "gender", u.gender,
                        "city", u.city, "birthday", u.birthday, "jpushId", u.jpushId, "videoLength", videoLength)));
        r.cookie = session;
        return r;
    }

    private static Map<String, Object> checkVersion(Map<String, Object> q) {
        int must = str(q, "version").equals(currentVersion) ? 3 : forceUpdate ? 1 : 2;
        return obj("retCode", 1, "isMustUpdate", must, "newVersion", currentVersion, "downloadUrl", downloadUrl, "remark", updateRemark);
    }

    private static Map<String, Object> editProfile(User u, Map<String, Object> q) {
        if (!str(q, "nickname").isEmpty()) u.nickname = str(q, "nickname");
        if (!str(q, "gender").isEmpty()) u.gender = str(q, "gender");
        if (!str(q, "city").isEmpty()) u.city = str(q, "city");
        if (!str(q, "birthday").isEmpty()) u.birthday = str(q, "birthday");
        if (!str(q, "jpushId").isEmpty()) u.jpushId = str(q, "jpushId");
        return obj("retCode", 1);
    }

    private static Map<String, Object> movieList(User u, Map<String, Object> q) {
        User p = num(q, "playerId") == 0 ? u : users.get(num(q, "playerId"));
        if (p == null) return obj("retCode", 0, "mv", new ArrayList<>());
        List<Object> mine = new ArrayList<>();
        for (Movie m : newestFirst(movies.values())) if (participants(m).contains(p.id)) mine.add(m);
        int unread = 0;
        for (Message m : messages) if (m.toUserId == u.id && !m.isRead) unread++;
        List<Object> items = new ArrayList<>();
        for (Object m : page(mine, q)) items.add(movieItem((Movie) m, u.id));
        return obj("retCode", 1, "userId", p.id, "nickname", p.nickname, "icon", p.icon, "newMsg", p == u ? unread : 0, "mv", items);
    }

    private static Map<String, Object> messageList(User u, Map<String, Object> q) {
        List<Object> mine = new ArrayList<>();
        for (Message m : newestFirst(messages)) if (m.toUserId == u.id) mine.add(m);
        List<Object> items = new ArrayList<>();
        for (Object o : page(mine, q)) {
            Message m = (Message) o;
            Tag t = tags.get(m.tagId);
            items.add(obj("isRead", m.isRead, "playerId", m.fromUserId, "nickname", users.get(m.fromUserId).nickname,
                    "createdAt", String.valueOf(now() - m.createdAt), "comment", m.comment, "compoundCount", m.compoundCount,
                    "tagName", t.name, "tagId", t.id, "messageType", m.messageType, "icon", pairs(m.userIds)));
            m.isRead = true;
        }
        return obj("retCode", 1, "msg", items);
    }

    /**
     * An avatar (Base64 text) becomes the user's icon. A video (byte array) becomes a slice and a new movie of the
     * uploader under its tag: the new slice first, then (except for the special tag) the newest slice of up to 5
     * other users of the tag, each of whom gets a "combined" message.
     */
    private static Map<String, Object> upload(User u, Map<String, Object> q) {
        Object file = q.get("file");
        if (file instanceof String) {
            String name = "u" + u.id + "-" + str(q, "fileName").replaceAll("[^\\w.-]", "_");
            files.put(name, Base64.getMimeDecoder().decode((String) file));
            u.icon = MEDIA_URL + name;
            return obj("retCode", 1, "icons", Collections.singletonList(u.icon));
        }
        Tag t = tags.get(num(q, "tagId"));
        if (!(file instanceof List) || t == null || str(q, "fileName").isEmpty()) return obj("retCode", 0);
        List<?> numbers = (List<?>) file;
        byte[] video = new byte[numbers.size()];
        for (int i = 0; i < video.length; i++) video[i] = ((Number) numbers.get(i)).byteValue();
        Slice s = new Slice();
        s.id = nextSlice++;
        s.ownerId = u.id;
        s.tagId = t.id;
        s.fileName = str(q, "fileName");
        files.put("slice" + s.id + ".mp4", video);
        files.put("slice" + s.id + ".png", png(Color.getHSBColor((s.id * 0.17f) % 1f, 0.5f, 0.8f)));
        s.url = MEDIA_URL + "slice" + s.id + ".mp4";
        s.coverUrl = MEDIA_URL + "slice" + s.id + ".png";
        s.videoLength = str(q, "length").matches("\\d+(\\.\\d+)?") ? str(q, "length") : "2048";
        s.beginTime = str(q, "startTime").matches("\\d+") ? Long.parseLong(str(q, "startTime")) : now() * 1000;
        s.endTime = s.beginTime + (long) Double.parseDouble(s.videoLength);
        slices.put(s.id, s);
        Movie m = new Movie();
        m.id = nextMovie++;
        m.ownerId = u.id;
        m.tagId = t.id;
        m.address = str(q, "address");
        m.createdAt = now();
        m.sliceIds.add(s.id);
        if (t.id != SPECIAL_TAG) {
            List<Integer> others = new ArrayList<>();
            for (Slice o : newestFirst(slices.values())) {
                if (o.tagId == t.id && o.ownerId != u.id && !others.contains(o.ownerId) && others.size() < 5) {
                    others.add(o.ownerId);
                    m.sliceIds.add(o.id);
                }
            }
            for (int owner : others) combined(owner, u.id, t.id);
        }
        processing.put(s.fileName, t.id == SPECIAL_TAG ? 0 : processingPolls);
        movies.put(m.id, m);
        return obj("retCode", 1);
    }

    private static void combined(int owner, int by, int tagId) {
        Message msg = null;
        for (Message x : messages) if (x.messageType == 3 && x.toUserId == owner && x.tagId == tagId) msg = x;
        if (msg == null) {
            msg = new Message();
            msg.messageType = 3;
            msg.toUserId = owner;
            msg.fromUserId = owner;
            msg.tagId = tagId;
            msg.userIds.add(owner);
        }
        messages.remove(msg);
        messages.add(msg);
        msg.compoundCount++;
        if (!msg.userIds.contains(by)) msg.userIds.add(by);
        msg.isRead = false;
        msg.createdAt = now();
    }

    private static void notify(int type, User from, Movie m, String comment) {
        if (from.id == m.ownerId) return;
        Message msg = new Message();
        msg.messageType = type;
        msg.toUserId = m.ownerId;
        msg.fromUserId = from.id;
        msg.tagId = m.tagId;
        msg.comment = comment;
        msg.userIds.add(from.id);
        msg.createdAt = now();
        messages.add(msg);
    }

    private static Map<String, Object> status(Map<String, Object> q) {
        Integer left = processing.get(str(q, "fileName"));
        if (left == null) return obj("retCode", 1, "status", 2);
        if (left == 0) return obj("retCode", 1, "status", 1);
        processing.put(str(q, "fileName"), left - 1);
        return obj("retCode", 1, "status", 3);
    }

    private static Map<String, Object> delete(User u, Map<String, Object> q) {
        Movie m = movies.get(num(q, "mvId"));
        if (m == null || m.ownerId != u.id) return obj("retCode", 0);
        movies.remove(m.id);
        comments.removeIf(c -> c.mvId == m.id);
        return obj("retCode", 1);
    }

    private static Map<String, Object> like(User u, Map<String, Object> q) {
        Movie m = movies.get(num(q, "mvId"));
        if (m == null) return obj("retCode", 0);
        if (!m.likes.remove(u.id)) {
            m.likes.add(u.id);
            notify(1, u, m, "");
        }
        boolean like = m.likes.contains(u.id);
        return obj("retCode", 1, "like", like, "isLike", like, "likeCount", m.likes.size());
    }

    private static Map<String, Object> sliceItem(Slice s) {
        User o = users.get(s.ownerId);
        return obj("videoId", s.id, "sliceUrl", s.url, "sliceTitlePageUrl", s.coverUrl, "beginTime", s.beginTime, "endTime", s.endTime,
                "ownerId", o.id, "ownerName", o.nickname, "ownerIcon", o.icon, "videoLength", s.videoLength);
    }

    private static Map<String, Object> detail(Map<String, Object> q) {
        Movie m = movies.get(num(q, "mvId"));
        if (m == null) return obj("retCode", 0, "slices", new ArrayList<>());
        List<Object> items = new ArrayList<>();
        for (int id : m.sliceIds) items.add(sliceItem(slices.get(id)));
        return obj("retCode", 1, "mvId", m.id, "subtitle", m.subtitle, "slices", items);
    }

    private static Map<String, Object> edit(User u, Map<String, Object> q) {
        Movie m = movies.get(num(q, "mvId"));
        List<Integer> ids = new ArrayList<>();
        if (q.get("videoId") instanceof List) for (Object o : (List<?>) q.get("videoId")) ids.add(((Number) o).intValue());
        if (m == null || m.ownerId != u.id || !slices.keySet().containsAll(ids)) return obj("retCode", 0);
        m.sliceIds = ids;
        m.subtitle = str(q, "subtitle");
        return obj("retCode", 1);
    }

    private static Map<String, Object> personVideo(User u, Map<String, Object> q) {
        List<Object> mine = new ArrayList<>();
        for (Slice s : newestFirst(slices.values())) if (s.ownerId == u.id) mine.add(s);
        List<Object> items = new ArrayList<>();
        for (Object s : page(mine, q)) items.add(sliceItem((Slice) s));
        return obj("retCode", 1, "videoList", items);
    }

    private static Map<String, Object> tipOff(User u, Map<String, Object> q) {
        if (!movies.containsKey(num(q, "mvId"))) return obj("retCode", 0);
        reports.add(obj("userId", u.id, "isMv", Boolean.TRUE.equals(q.get("isMv")), "videoId", num(q, "videoId"), "mvId", num(q, "mvId"),
                "prosecuteType", str(q, "prosecuteType"), "reason", str(q, "reason")));
        return obj("retCode", 1);
    }

    private static Map<String, Object> getPath(User u, Map<String, Object> q) {
        if (!movies.containsKey(num(q, "mvId"))) return obj("retCode", 0);
        shares.add(obj("userId", u.id, "mvId", num(q, "mvId"), "shareWhere", str(q, "shareWhere")));
        return obj("retCode", 1, "sharePageUrl", APP_URL + "mv/share?mvId=" + num(q, "mvId"));
    }

    private static Map<String, Object> join(User u, Map<String, Object> q) {
        Movie m = movies.get(num(q, "mvId"));
        if (m == null || m.ownerId != u.id || str(q, "phoneNumber").trim().isEmpty()) return obj("retCode", 2);
        for (Map<String, Object> j : joins) if (j.get("mvId").equals(m.id)) return obj("retCode", 0);
        joins.add(obj("userId", u.id, "mvId", m.id, "phoneNumber", str(q, "phoneNumber")));
        return obj("retCode", 1);
    }

    private static Map<String, Object> commentList(Map<String, Object> q) {
        List<Object> list = new ArrayList<>();
        for (Comment c : newestFirst(comments)) if (c.mvId == num(q, "mvId")) list.add(c);
        List<Object> items = new ArrayList<>();
        for (Object o : page(list, q)) {
            Comment c = (Comment) o;
            User p = users.get(c.playerId);
            items.add(obj("playerId", p.id, "nickname", p.nickname, "icon", p.icon, "comment", c.comment, "createdAt", now() - c.createdAt));
        }
        return obj("retCode", 1, "comments", items);
    }

    private static Map<String, Object> comment(User u, Map<String, Object> q) {
        Movie m = movies.get(num(q, "mvId"));
        if (m == null || str(q, "comment").trim().isEmpty()) return obj("retCode", 0);
        Comment c = new Comment();
        c.mvId = m.id;
        c.playerId = u.id;
        c.comment = str(q, "comment");
        c.createdAt = now();
        comments.add(c);
        notify(2, u, m, c.comment);
        return obj("retCode", 1);
    }

    private static Map<String, Object> eventDetail(User u, Map<String, Object> q) {
        Tag t = tags.get(num(q, "tagId"));
        if (t == null) return obj("retCode", 0, "videos", new ArrayList<>());
        List<Object> list = new ArrayList<>();
        for (Movie m : newestFirst(movies.values())) if (m.tagId == t.id) list.add(m);
        List<Object> items = new ArrayList<>();
        for (Object m : page(list, q)) items.add(movieItem((Movie) m, u.id));
        return obj("retCode", 1, "tagId", t.id, "eventName", t.name, "createdAt", String.valueOf(t.createdAt), "continueTime", "",
                "city", t.city, "location", t.location, "videos", items);
    }

    private static Map<String, Object> eventSearch(Map<String, Object> q) {
        List<Object> found = new ArrayList<>();
        for (Tag t : tags.values()) {
            if (t.name.toLowerCase().contains(str(q, "tagName").toLowerCase())) found.add(obj("tagId", t.id, "tagName", t.name));
        }
        return obj("retCode", 1, "tags", page(found, q));
    }

    private static Map<String, Object> eventCreate(User u, Map<String, Object> q) {
        String name = str(q, "tagName").trim();
        if (name.isEmpty()) return obj("retCode", 0);
        for (Tag t : tags.values()) if (t.name.equalsIgnoreCase(name)) return obj("retCode", 2, "tagId", t.id, "tagName", t.name);
        Tag t = new Tag();
        t.id = nextTag++;
        t.name = name;
        t.creatorId = u.id;
        t.city = str(q, "city");
        t.address = str(q, "address");
        t.location = str(q, "location");
        t.createdAt = now();
        tags.put(t.id, t);
        return obj("retCode", 1, "tagId", t.id, "tagName", t.name);
    }

    private static Map<String, Object> searchEvents(Map<String, Object> q) {
        List<Integer> order = new ArrayList<>();
        Map<Integer, List<Integer>> people = new LinkedHashMap<>();
        Map<Integer, Integer> count = new LinkedHashMap<>();
        for (Movie m : newestFirst(movies.values())) {
            if (!order.contains(m.tagId)) order.add(m.tagId);
            count.merge(m.tagId, 1, Integer::sum);
            List<Integer> p = people.computeIfAbsent(m.tagId, k -> new ArrayList<>());
            for (int id : participants(m)) if (!p.contains(id) && p.size() < 4) p.add(id);
        }
        List<Object> list = new ArrayList<>();
        for (int id : order) {
            list.add(obj("tagId", id, "tagName", tags.get(id).name, "count", count.get(id), "icons", pairs(people.get(id))));
        }
        return obj("retCode", 1, "tags", page(list, q));
    }

    /** A video item as the lists read it; the movie plays as its first slice's file. */
    static Map<String, Object> movieItem(Movie m, int viewer) {
        Slice first = m.sliceIds.isEmpty() ? null : slices.get(m.sliceIds.get(0));
        int commentCount = 0;
        for (Comment c : comments) if (c.mvId == m.id) commentCount++;
        return obj("mvId", m.id, "ownerId", m.ownerId, "ownerName", users.get(m.ownerId).nickname, "tagName", tags.get(m.tagId).name,
                "tagId", m.tagId, "like", m.likes.contains(viewer), "likeCount", m.likes.size(), "commentCount", commentCount,
                "videoUrl", first == null ? "" : first.url, "coverUrl", first == null ? "" : first.coverUrl, "address", m.address,
                "createdAt", (int) m.createdAt, "icons", pairs(participants(m)));
    }

    /** The owner, then each other slice owner once. */
    static List<Integer> participants(Movie m) {
        List<Integer> ids = new ArrayList<>();
        ids.add(m.ownerId);
        for (int id : m.sliceIds) if (!ids.contains(slices.get(id).ownerId)) ids.add(slices.get(id).ownerId);
        return ids;
    }

    private static List<Object> pairs(List<Integer> ids) {
        List<Object> l = new ArrayList<>();
        for (int id : ids) {
            l.add(id);
            l.add(users.get(id).icon);
        }
        return l;
    }

    private static List<Object> page(List<Object> all, Map<String, Object> q) {
        int from = (Math.max(num(q, "pageNum"), 1) - 1) * PAGE;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size())));
    }

    private static <T> List<T> newestFirst(java.util.Collection<T> c) {
        List<T> l = new ArrayList<>(c);
        Collections.reverse(l);
        return l;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String str(Map<String, Object> q, String k) {
        Object v = q.get(k);
        return v == null ? "" : v.toString();
    }

    private static int num(Map<String, Object> q, String k) {
        Object v = q.get(k);
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return v == null ? 0 : (int) Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
