/*
 * Stand-in routes of the circle (尽善光圈): the protobuf endpoint (one POST carrying a Global.Payload whose head names
 * the command), the photo upload and the photos, and the friends whose info changed (members[].infoUpdatedAt). A
 * member's circle is the member and the friends linked by invite codes (the inviter and the invitees,
 * members[].inviterId).
 * Tables: circleWaves {id, senderId, type, createdAt, deletedAt, items}, circleComments {id, waveId, fromId, toId,
 * type (1 like, 2 comment), createdAt, deletedAt, items}, circleFiles {name, memberId, fileName}.
 * items: [{type, text, expressionId, picture:{url, width, height}, link:{title, pictureUrl}}] as in PBCircleBody.
 */
package backend;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pb.circle.Circle;
import pb_global.Global;

public final class CircleApi {
    /** The app's signing token (ProtobufUtils.TOKEN): signs the head of a request without access token. */
    private static final String APP_TOKEN = "YOUR_APP_TOKEN";
    private static final long APP_ID = 8;
    private static final int PAGE_SIZE = 20;
    private static final int LIKE = 1, COMMENT = 2;

    private CircleApi() {
    }

    public static void register(Backend b) {
        Data d = b.data;

        b.route("POST", "/pyq/circle", r -> {
            Global.Payload payload;
            try {
                payload = Global.Payload.parseFrom(r.bytes);
            } catch (InvalidProtocolBufferException e) {
                return new Backend.NotFound();
            }
            Global.PayloadHead head = payload.getHead();
            Map<String, Object> m = head.hasAccessToken() && !head.getAccessToken().isEmpty()
                    ? d.find("members", "circleToken", head.getAccessToken()) : null;
            if (head.getAppId() != APP_ID || m == null && !signed(head)) {
                return new Backend.NotFound();
            }
            if (m == null) {
                // a signed head without a member can run no circle command
                return new Backend.NotFound();
            }
            ByteString in = payload.getExtentionData();
            com.google.protobuf.GeneratedMessage out;
            switch (head.getCmd()) {
            case CmdCircle_FetchWaveIDs:
                out = fetchWaveIds(d, m, Circle.PBReqFetchWaveIDs.parseFrom(in));
                break;
            case CmdCircle_FetchWavesAndComments:
                out = fetchWavesAndComments(d, Circle.PBReqFetchWavesAndComments.parseFrom(in));
                break;
            case CmdCircle_FetchCommentIDsByWaveIDs:
                out = fetchCommentIds(d, Circle.PBReqFetchCommentIDsByWaveIDs.parseFrom(in));
                break;
            case CmdCircle_SendWaveComment:
                out = sendComment(d, m, Circle.PBReqSendWaveComment.parseFrom(in));
                break;
            case CmdCircle_DeleteWavesAndComments:
                out = delete(d, m, Circle.PBReqDeleteWavesAndComments.parseFrom(in));
                break;
            case CmdCircle_SendWave:
                out = sendWave(d, m, Circle.PBReqSendWave.parseFrom(in));
                break;
            case CmdCircle_ClearMyUnreadComments:
                m.put("circleReadUpTo", (double) maxId(d.table("circleComments")));
                out = null;
                break;
            default:
                return new Backend.NotFound();
            }
            Global.Payload.Builder reply = Global.Payload.newBuilder()
                    .setHead(Global.PayloadHead.newBuilder().setCmd(head.getCmd()).setAppId(APP_ID));
            if (out != null) {
                reply.setExtentionData(out.toByteString());
            }
            return reply.build().toByteArray();
        });

        // Photo upload (multipart: token, appid, uploadfiles); answers the key to append to the upload url.
        b.route("POST", "/pyq/file/", r -> {
            Map<String, String> parts = multipart(r);
            Map<String, Object> m = d.find("members", "circleToken", parts.get("token"));
            String appId = parts.get("appid");
            if (m == null || appId != null && !String.valueOf(APP_ID).equals(appId) || !parts.containsKey("uploadfiles")) {
                return Backend.fail("上传失败");
            }
            String name = "circle_" + (d.table("circleFiles").size() + 1) + ".jpg";
            d.insert("circleFiles", Data.row("id", (double) (d.table("circleFiles").size() + 1), "name", name,
                    "memberId", m.get("memberId"), "fileName", parts.get("uploadfiles")));
            return Data.row("keys", List.of(name));
        });
        // An uploaded photo (its thumbnail too: ?w=200); the stand-in keeps the record, not the pixels.
        b.route("GET", "/pyq/file/{name}", r -> d.find("circleFiles", "name", r.param("name")) == null
                ? new Backend.NotFound() : Backend.placeholderImage());

        // Ids of the members of my circle whose info changed after the given time (0: all of them).
        b.route("GET", "/mobile/api/v1/after/{time}/friends/info", r -> {
            Map<String, Object> m = r.member();
            if (m == null) {
                return Backend.expired();
            }
            double time = Double.parseDouble(r.param("time"));
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> x : circle(d, m)) {
                if (time <= 0 || num(x.get("infoUpdatedAt")) > time) {
                    ids.add(x.get("memberId"));
                }
            }
            return Backend.ok("message", "", "ids", ids);
        });
    }

    // ---- commands ----

    private static Circle.PBRespFetchWaveIDs fetchWaveIds(Data d, Map<String, Object> m, Circle.PBReqFetchWaveIDs req) {
        List<Object> senders = new ArrayList<>();
        if (req.hasSenderPassportId()) {
            senders.add(req.getSenderPassportId());
        } else {
            for (Map<String, Object> x : circle(d, m)) {
                senders.add(x.get("memberId"));
            }
        }
        List<Map<String, Object>> waves = d.where("circleWaves", w -> num(w.get("deletedAt")) <= 0
                && senders.stream().anyMatch(s -> Data.same(s, w.get("senderId")))
                && (!req.hasBeforeWaveId() || num(w.get("id")) < req.getBeforeWaveId()));
        waves.sort(Comparator.comparingDouble((Map<String, Object> w) -> num(w.get("id"))).reversed());
        Circle.PBRespFetchWaveIDs.Builder out = Circle.PBRespFetchWaveIDs.newBuilder()
                .setHasMore(waves.size() > PAGE_SIZE);
        for (Map<String, Object> w : Data.page(waves, 1, PAGE_SIZE)) {
            List<Map<String, Object>> comments = commentsOf(d, w.get("id"));
            Circle.PBRespFetchWaveIDs.PBAbstract.Builder a = Circle.PBRespFetchWaveIDs.PBAbstract.newBuilder()
                    .setWaveId(id(w)).setLikeCommentCount(count(comments, LIKE))
                    .setTextCommentCount(count(comments, COMMENT));
            for (Map<String, Object> c : comments) {
                a.addCommentIds(id(c));
                if (num(c.get("type")) == LIKE && Data.same(c.get("fromId"), m.get("memberId"))) {
                    a.setYouLikeCommentId(id(c));
                }
            }
            out.addAbstracts(a);
        }
        // what others said on my waves or to me, newer than the last "clear"
        List<Map<String, Object>> mine = d.where("circleComments", c -> num(c.get("deletedAt")) <= 0
                && !Data.same(c.get("fromId"), m.get("memberId"))
                && num(c.get("id")) > num(m.get("circleReadUpTo"))
                && (Data.same(c.get("toId"), m.get("memberId")) || isSender(d, c.get("waveId"), m)));
        mine.sort(Comparator.comparingDouble((Map<String, Object> c) -> num(c.get("id"))).reversed());
        for (Map<String, Object> c : mine) {
            out.addMyCommentIds(id(c));
        }
        return out.build();
    }

    private static Circle.PBRespFetchWavesAndComments fetchWavesAndComments(Data d,
            Circle.PBReqFetchWavesAndComments req) {
        Circle.PBRespFetchWavesAndComments.Builder out = Circle.PBRespFetchWavesAndComments.newBuilder();
        for (long id : req.getWaveIdsList()) {
            Map<String, Object> w = d.find("circleWaves", "id", id);
            if (w != null) {
                out.addWaves(wave(w));
            }
        }
        for (long id : req.getCommentIdsList()) {
            Map<String, Object> c = d.find("circleComments", "id", id);
            if (c != null) {
                out.addComments(comment(c));
            }
        }
        return out.build();
    }

    private static Circle.PBRespFetchCommentIDsByWaveIDs fetchCommentIds(Data d,
            Circle.PBReqFetchCommentIDsByWaveIDs req) {
        Circle.PBRespFetchCommentIDsByWaveIDs.Builder out = Circle.PBRespFetchCommentIDsByWaveIDs.newBuilder();
        for (long waveId : req.getWaveIdsList()) {
            List<Map<String, Object>> comments = commentsOf(d, waveId);
            Circle.PBRespFetchCommentIDsByWaveIDs.PBAbstract.Builder a = Circle.PBRespFetchCommentIDsByWaveIDs.PBAbstract
                    .newBuilder().setWaveId(waveId).setLikeCommentCount(count(comments, LIKE))
                    .setTextCommentCount(count(comments, COMMENT));
            for (Map<String, Object> c : comments) {
                a.addCommentIds(id(c));
            }
            out.addAbstracts(a);
        }
        return out.build();
    }

    /** A like or a comment of the caller; liking twice answers the like already there. */
    private static Circle.PBRespSendWaveComment sendComment(Data d, Map<String, Object> m,
            Circle.PBReqSendWaveComment req) {
        Circle.PBWaveComment in = req.getComment();
        Map<String, Object> w = d.find("circleWaves", "id", in.getWaveId());
        Circle.PBRespSendWaveComment.Builder out = Circle.PBRespSendWaveComment.newBuilder();
        if (w == null || num(w.get("deletedAt")) > 0) {
            return out.build();
        }
        int type = in.getType().getNumber();
        if (type == LIKE) {
            for (Map<String, Object> c : commentsOf(d, in.getWaveId())) {
                if (num(c.get("type")) == LIKE && Data.same(c.get("fromId"), m.get("memberId"))) {
                    return out.setComment(comment(c)).build();
                }
            }
        }
        Map<String, Object> c = d.insert("circleComments", Data.row("id", (double) (maxId(d.table("circleComments")) + 1),
                "waveId", (double) in.getWaveId(), "fromId", m.get("memberId"),
                "toId", in.hasToPassportId() ? (double) in.getToPassportId() : 0.0, "type", (double) type,
                "createdAt", (double) (in.getCreatedAt() > 0 ? in.getCreatedAt() : System.currentTimeMillis()),
                "deletedAt", 0.0, "items", items(in.getBody())));
        return out.setComment(comment(c)).build();
    }

    /** Deletes the caller's waves, and comments the caller wrote or that are on the caller's waves. */
    private static Circle.PBRespDeleteWavesAndComments delete(Data d, Map<String, Object> m,
            Circle.PBReqDeleteWavesAndComments req) {
        double now = System.currentTimeMillis();
        Circle.PBRespDeleteWavesAndComments.Builder out = Circle.PBRespDeleteWavesAndComments.newBuilder();
        for (long id : req.getWaveIdsList()) {
            Map<String, Object> w = d.find("circleWaves", "id", id);
            if (w != null && num(w.get("deletedAt")) <= 0 && Data.same(w.get("senderId"), m.get("memberId"))) {
                w.put("deletedAt", now);
                out.addDeletedWaveIds(id);
                infoUpdated(m);
            }
        }
        for (long id : req.getCommentIdsList()) {
            Map<String, Object> c = d.find("circleComments", "id", id);
            if (c != null && num(c.get("deletedAt")) <= 0
                    && (Data.same(c.get("fromId"), m.get("memberId")) || isSender(d, c.get("waveId"), m))) {
                c.put("deletedAt", now);
                out.addDeletedCommentIds(id);
            }
        }
        return out.build();
    }

    private static Circle.PBRespSendWave sendWave(Data d, Map<String, Object> m, Circle.PBReqSendWave req) {
        Circle.PBWave in = req.getWave();
        Map<String, Object> w = d.insert("circleWaves", Data.row("id", (double) (maxId(d.table("circleWaves")) + 1),
                "senderId", m.get("memberId"), "type", (double) in.getType().getNumber(),
                "createdAt", (double) System.currentTimeMillis(), "deletedAt", 0.0, "items", items(in.getBody())));
        infoUpdated(m);
        return Circle.PBRespSendWave.newBuilder().setWave(wave(w)).build();
    }

    // ---- rows and messages ----

    private static Circle.PBWave wave(Map<String, Object> w) {
        return Circle.PBWave.newBuilder().setId(id(w)).setSenderPassportId((long) num(w.get("senderId")))
                .setType(Circle.PBWaveType.forNumber((int) num(w.get("type")))).setBody(body(w.get("items")))
                .setCreatedAt((long) num(w.get("createdAt"))).setDeletedAt((long) num(w.get("deletedAt"))).build();
    }

    private static Circle.PBWaveComment comment(Map<String, Object> c) {
        Circle.PBWaveComment.Builder b = Circle.PBWaveComment.newBuilder().setId(id(c))
                .setWaveId((long) num(c.get("waveId"))).setFromPassportId((long) num(c.get("fromId")))
                .setType(Circle.PBWaveCommentType.forNumber((int) num(c.get("type")))).setBody(body(c.get("items")))
                .setCreatedAt((long) num(c.get("createdAt"))).setDeletedAt((long) num(c.get("deletedAt")));
        if (num(c.get("toId")) > 0) {
            b.setToPassportId((long) num(c.get("toId")));
        }
        return b.build();
    }

    @SuppressWarnings("unchecked")
    private static Circle.PBCircleBody body(Object items) {
        Circle.PBCircleBody.Builder body = Circle.PBCircleBody.newBuilder();
        if (items instanceof List) {
            for (Object o : (List<Object>) items) {
                Map<String, Object> x = (Map<String, Object>) o;
                Circle.PBCircleBody.Item.Builder item = Circle.PBCircleBody.Item.newBuilder();
                if (x.containsKey("type")) {
                    item.setType(Circle.PBCircleBody.Item.Type.forNumber((int) num(x.get("type"))));
                }
                if (x.get("text") != null) {
                    item.setText((String) x.get("text"));
                }
                if (x.get("expressionId") != null) {
                    item.setExpressionId((int) num(x.get("expressionId")));
                }
                if (x.get("picture") instanceof Map) {
                    Map<String, Object> p = (Map<String, Object>) x.get("picture");
                    item.setPicture(Circle.PBCircleBody.Item.Picture.newBuilder().setUrl(String.valueOf(p.get("url")))
                            .setWidth((int) num(p.get("width"))).setHeight((int) num(p.get("height"))));
                }
                if (x.get("link") instanceof Map) {
                    Map<String, Object> l = (Map<String, Object>) x.get("link");
                    Circle.PBCircleBody.Item.Link.Builder link = Circle.PBCircleBody.Item.Link.newBuilder();
                    if (l.get("title") != null) {
                        link.setTitle((String) l.get("title"));
                    }
                    if (l.get("pictureUrl") != null) {
                        link.setPictureUrl((String) l.get("pictureUrl"));
                    }
                    item.setLink(link);
                }
                body.addItems(item);
            }
        }
        return body.build();
    }

    private static List<Object> items(Circle.PBCircleBody body) {
        List<Object> items = new ArrayList<>();
        for (Circle.PBCircleBody.Item item : body.getItemsList()) {
            Map<String, Object> x = Data.row();
            if (item.hasType()) {
                x.put("type", (double) item.getType().getNumber());
            }
            if (item.hasText()) {
                x.put("text", item.getText());
            }
            if (item.hasExpressionId()) {
                x.put("expressionId", (double) item.getExpressionId());
            }
            if (item.hasPicture()) {
                x.put("picture", Data.row("url", item.getPicture().getUrl(), "width", (double) item.getPicture().getWidth(),
                        "height", (double) item.getPicture().getHeight()));
            }
            if (item.hasLink()) {
                x.put("link", Data.row("title", item.getLink().getTitle(), "pictureUrl", item.getLink().getPictureUrl()));
            }
            items.add(x);
        }
        return items;
    }

    /** The wave's likes and comments not deleted, newest first. */
    private static List<Map<String, Object>> commentsOf(Data d, Object waveId) {
        List<Map<String, Object>> comments = d.where("circleComments", c -> Data.same(c.get("waveId"), waveId)
                && num(c.get("deletedAt")) <= 0);
        comments.sort(Comparator.comparingDouble((Map<String, Object> c) -> num(c.get("id"))).reversed());
        return comments;
    }

    private static int count(List<Map<String, Object>> comments, int type) {
        return (int) comments.stream().filter(c -> num(c.get("type")) == type).count();
    }

    private static boolean isSender(Data d, Object waveId, Map<String, Object> m) {
        Map<String, Object> w = d.find("circleWaves", "id", waveId);
        return w != null && Data.same(w.get("senderId"), m.get("memberId"));
    }

    /** Marks the member's info (profile, waves) changed now: friends' timelines fetch his info again (after/{time}). */
    static void infoUpdated(Map<String, Object> m) {
        m.put("infoUpdatedAt", (double) System.currentTimeMillis());
    }

    /** The member and the friends linked by invite codes: the inviter and the invitees. */
    static List<Map<String, Object>> circle(Data d, Map<String, Object> m) {
        List<Map<String, Object>> out = new ArrayList<>();
        out.add(m);
        for (Map<String, Object> x : d.table("members")) {
            if (x != m && (Data.same(x.get("memberId"), m.get("inviterId"))
                    || Data.same(x.get("inviterId"), m.get("memberId")))) {
                out.add(x);
            }
        }
        return out;
    }

    /** A head without access token is signed: sha1 of the sorted app token, timestamp and nonce, in hex. */
    private static boolean signed(Global.PayloadHead head) throws NoSuchAlgorithmException {
        String[] parts = {APP_TOKEN, String.valueOf(head.getTimestamp()), String.valueOf(head.getNonce())};
        Arrays.sort(parts);
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(String.join("", parts).getBytes());
        StringBuilder hex = new StringBuilder();
        for (byte x : digest) {
            hex.append(String.format("%02x", x & 0xff));
        }
        return hex.toString().equals(head.getSignature());
    }

    /** The text fields of a multipart form, and the file name of each file field. */
    private static Map<String, String> multipart(Req r) {
        Map<String, String> out = new java.util.LinkedHashMap<>();
        String type = String.valueOf(r.header("Content-Type"));
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!bm.find()) {
            return out;
        }
        for (String part : r.body.split("--" + Pattern.quote(bm.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            String value = part.substring(split + 4);
            out.put(name.group(1), file.find() ? file.group(1) : value.replaceAll("\r\n$", ""));
        }
        return out;
    }

    private static long maxId(List<Map<String, Object>> rows) {
        long max = 0;
        for (Map<String, Object> row : rows) {
            max = Math.max(max, (long) num(row.get("id")));
        }
        return max;
    }

    private static long id(Map<String, Object> row) {
        return (long) num(row.get("id"));
    }

    private static double num(Object v) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            return v == null ? 0 : Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
