/*
 * Registers the detail, purchase, comment and download handlers. register() first builds every
 * book's package through pack(), which keeps each zip by GUID in PACKAGES, so bookSize, the file
 * lists and later downloads all use the same bytes. The add, reply, praise and delete handlers
 * change comments in place in the shared detail data, and new ids come from nextCommentId and
 * nextReplyId.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The book detail page and the download: detail, purchase mode, extension info, publisher,
 * comments (list, write, reply, like once per user, unlike, delete), buying a book with coins
 * or diamonds, and the book's package with its file list. Books come from books.json,
 * balances and owned books from users.json (owned), comments from
 * detail.json.
 * A package is the book's folder as the reader opens it: others/config.xml naming the pages
 * (markers P01, P02, ...) and markers/P01.png, ... (plain pages of the book's colour, made
 * here), zipped; its file list names those files with their sizes.
 */
public class DetailEndpoints {

    static final int PAGE_WIDTH = 800;
    static final int PAGE_HEIGHT = 600;
    /** the built packages by GUID: the same bytes for every download */
    private static final Map<String, byte[]> PACKAGES = new HashMap<>();

    static void register(BackendServer s) {
        // every book's size is its package's, for all the answers that give it
        for (JsonElement book : s.store.data("books").getAsJsonArray("books")) {
            book.getAsJsonObject().addProperty("bookSize", pack(book.getAsJsonObject()).length);
        }
        s.onPrefix("/core/book/detail/", call -> detail(s, call, book(s, call.tail("/core/book/detail/"))));
        s.onPrefix("/core/book/purchase/mode/", call -> purchaseMode(book(s, call.tail("/core/book/purchase/mode/"))));
        s.onPrefix("/core/book/extension/", call -> extension(s, call, book(s, call.tail("/core/book/extension/"))));
        s.on("/core/book/publisher", call -> publisher(s, book(s, call.param("bookGuid"))));
        s.onPrefix("/core/book/filelist/", call -> fileList(book(s, call.tail("/core/book/filelist/"))));
        s.onPrefix("/core/book/package/", call ->
                new BackendServer.Raw(pack(book(s, call.tail("/core/book/package/"))), "application/zip"));
        s.onPrefix("/files/books/", call -> {
            String guid = call.tail("/files/books/").replace("/filelist.json", "");
            return new BackendServer.Raw(fileList(book(s, guid)).toString().getBytes(StandardCharsets.UTF_8),
                    "application/json");
        });
        s.onPrefix("/files/cover/", call -> {
            JsonObject book = book(s, call.tail("/files/cover/").replace(".png", ""));
            return new BackendServer.Raw(png(300, 400, color(book, 0)), "image/png");
        });
        s.on("/core/book/buy", call -> buy(s, call));
        s.onPrefix("/core/comment/book/", call -> {
            String guid = call.tail("/core/comment/book/").replace("/list", "");
            return commentList(s, call, book(s, guid));
        });
        s.on("/core/comment/add", call -> commentAdd(s, call));
        s.on("/core/comment/reply", call -> replyAdd(s, call));
        s.on("/core/comment/praise", call -> praise(s, call, true));
        s.on("/core/comment/praise/cancel", call -> praise(s, call, false));
        s.on("/core/comment/delete", call -> {
            int user = userId(call);
            JsonObject comment = comment(s, call.intParam("bcId", 0));
            if (comment.get("userId").getAsInt() != user) {
                throw new BackendServer.Refusal(403, "only its writer deletes a comment");
            }
            remove(comments(s), comment);
            return new JsonObject();
        });
    }

    // ---- books ----

    private static JsonObject book(BackendServer s, String guid) {
        JsonObject book = guid == null ? null : MainEndpoints.book(s, guid);
        if (book == null) {
            throw new BackendServer.Refusal(404, "no such book: " + guid);
        }
        return book;
    }

    static JsonObject detail(BackendServer s, BackendServer.Call call, JsonObject book) {
        String guid = book.get("bookGUID").getAsString();
        JsonObject answer = new JsonObject();
        for (String field : new String[]{"bookGUID", "bookId", "bookName", "bookDESC", "bookType",
                "bookUnlockType", "bookPrice", "bookLockedPage", "bookCategory", "bookPublisherID",
                "bookSeries", "bookCreateTime", "bookStar", "bookDownloadTimes", "bookReadTimes",
                "bookStarClickNum", "vipFlag", "qaId", "isFreeByScan", "isSupportIsli"}) {
            answer.add(field, book.get(field));
        }
        JsonObject publisher = publisherOf(s, book);
        answer.addProperty("bookPublisherName", publisher.get("name").getAsString());
        answer.add("isNeedShowPublisherInfo", publisher.get("isNeedShowPublisherInfo"));
        answer.addProperty("bookMailURL", book.has("bookMailURL") ? book.get("bookMailURL").getAsString() : "");
        answer.add("bookSize", book.get("bookSize"));
        answer.addProperty("bookCoverURL", base() + "/files/cover/" + guid + ".png");
        answer.addProperty("bookFileList", base() + "/core/book/filelist/" + guid);
        int count = 0;
        for (JsonElement comment : comments(s)) {
            if (visible(comment.getAsJsonObject(), guid, call.uid())) {
                count++;
            }
        }
        answer.addProperty("bookCommentCount", count);
        return answer;
    }

    /** how the book is sold: by coins (price type 1) or diamonds (2), no activity, no codes */
    private static JsonObject purchaseMode(JsonObject book) {
        double price = book.get("bookPrice").getAsDouble();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        JsonObject answer = new JsonObject();
        answer.addProperty("activityId", 0);
        answer.addProperty("activityType", -1);
        answer.addProperty("sysTime", now);
        answer.addProperty("endTime", now);
        answer.addProperty("payMoney", price > 0);
        answer.addProperty("payActivationCode", book.get("bookUnlockType").getAsInt() == 2);
        answer.addProperty("normalPriceType", price > 0 ? book.get("priceType").getAsInt() : -1);
        answer.addProperty("normalPrice", (int) Math.ceil(price));
        answer.addProperty("discountPriceType", -1);
        answer.addProperty("discountPrice", -1);
        answer.addProperty("activationType", -1);
        return answer;
    }

    /**
     * the book's tags, the stars that the asking user gave it (its best rated comment), and the
     * books recommended beside it
     */
    private static JsonObject extension(BackendServer s, BackendServer.Call call, JsonObject book) {
        JsonArray tags = new JsonArray();
        for (JsonElement id : book.getAsJsonArray("tags")) {
            for (JsonElement tag : s.store.data("books").getAsJsonArray("tags")) {
                if (tag.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) {
                    tags.add(tag);
                }
            }
        }
        int stars = 0;
        for (JsonElement c : comments(s)) {
            JsonObject comment = c.getAsJsonObject();
            if (comment.get("bookGUID").getAsString().equals(book.get("bookGUID").getAsString())
                    && call.uid() != 0 && comment.get("userId").getAsInt() == call.uid()) {
                stars = Math.max(stars, comment.get("starNum").getAsInt());
            }
        }
        // the store's other books, as many as fill rows of three
        JsonArray recommend = new JsonArray();
        for (JsonElement other : s.store.data("books").getAsJsonArray("books")) {
            if (!other.getAsJsonObject().get("bookGUID").equals(book.get("bookGUID"))) {
                recommend.add(detail(s, call, other.getAsJsonObject()));
            }
        }
        while (recommend.size() % 3 != 0) {
            recommend.remove(recommend.size() - 1);
        }
        JsonObject answer = new JsonObject();
        answer.add("bookTags", tags);
        answer.add("topicInfo", JsonNull.INSTANCE);
        answer.addProperty("userClickedStarsNum", stars);
        answer.add("recommendBooks", recommend);
        return answer;
    }

    private static JsonObject publisherOf(BackendServer s, JsonObject book) {
        for (JsonElement p : s.store.data("books").getAsJsonArray("publishers")) {
            if (p.getAsJsonObject().get("id").getAsString().equals(book.get("bookPublisherID").getAsString())) {
                return p.getAsJsonObject();
            }
        }
        if ("200".equals(book.get("bookType").getAsString())) {
            // a DIY book: its maker, shown by no publisher page
            JsonObject maker = new JsonObject();
            maker.addProperty("name", book.get("author").getAsString());
            maker.addProperty("isNeedShowPublisherInfo", 0);
            return maker;
        }
        throw new BackendServer.Refusal(404, "no publisher for " + book.get("bookGUID").getAsString());
    }

    private static JsonObject publisher(BackendServer s, JsonObject book) {
        JsonObject p = publisherOf(s, book);
        JsonObject answer = new JsonObject();
        answer.addProperty("publisher", p.get("name").getAsString() + " (" + p.get("editor").getAsString() + ")");
        answer.add("publisherSex", p.get("editorSex"));
        answer.add("publisherTeachingAge", p.get("teachingAge"));
        answer.add("subject", p.get("subject"));
        return answer;
    }

    /**
     * Buys the book for the user of the request: its price in coins (price type 1) or diamonds (2)
     * leaves the balance, and the book is the user's (users.json "owned"). A book already owned
     * costs nothing again; a balance below the price is refused (1001 coins, 1002 diamonds).
     */
    private static JsonObject buy(BackendServer s, BackendServer.Call call) {
        JsonObject user = MainEndpoints.loginUser(s, call);
        JsonObject book = book(s, call.param("bookGuid"));
        String guid = book.get("bookGUID").getAsString();
        JsonArray owned = MainEndpoints.list(user, "owned");
        if (!contains(owned, guid)) {
            int price = (int) Math.ceil(book.get("bookPrice").getAsDouble());
            boolean diamonds = book.get("priceType").getAsInt() == 2;
            String purse = diamonds ? "diamonds" : "coins";
            int balance = user.get(purse).getAsInt();
            if (balance < price) {
                throw new BackendServer.Refusal(diamonds ? 1002 : 1001, "not enough " + purse);
            }
            user.addProperty(purse, balance - price);
            owned.add(guid);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("bookGUID", guid);
        answer.add("coins", user.get("coins"));
        answer.add("diamonds", user.get("diamonds"));
        return answer;
    }

    // ---- the package ----

    private static JsonObject fileList(JsonObject book) {
        String guid = book.get("bookGUID").getAsString();
        JsonArray files = new JsonArray();
        for (Map.Entry<String, byte[]> file : packageFiles(book).entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("name", file.getKey());
            row.addProperty("size", file.getValue().length);
            files.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("bookGUID", guid);
        answer.add("bookName", book.get("bookName"));
        answer.add("bookPrice", book.get("bookPrice"));
        answer.add("unlockType", book.get("bookUnlockType"));
        answer.addProperty("bookIconUrl", base() + "/files/cover/" + guid + ".png");
        answer.addProperty("preview", false);
        answer.addProperty("readMode", "offline");
        answer.addProperty("packageSize", pack(book).length);
        answer.add("files", files);
        return answer;
    }

    /**
     * The files of the book's folder: its config, one plain page image a page, and a folder a
     * page (P01/, ...) with the resources of its hot spots: a voice, a picture, a web page and,
     * when the stand-in holds one, a video. The config names the pages, a chapter a page for the
     * catalogue and, for each page, the buttons its tracked event shows and what touching each
     * one runs.
     */
    private static Map<String, byte[]> packageFiles(JsonObject book) {
        int pages = book.get("pages").getAsInt();
        String name = book.get("bookName").getAsString().replace("&", "&amp;").replace("\"", "&quot;")
                .replace("<", "&lt;");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        xml.append("<book guid=\"").append(book.get("bookGUID").getAsString()).append("\" name=\"").append(name)
                .append("\" type=\"").append(book.get("bookType").getAsString()).append("\">\n");
        xml.append("  <environment templateID=\"0\" bookModeType=\"0\" width=\"").append(PAGE_WIDTH)
                .append("\" height=\"").append(PAGE_HEIGHT).append("\"/>\n");
        StringBuilder resources = new StringBuilder("  <resources>\n");
        StringBuilder markers = new StringBuilder("  <markers>\n");
        StringBuilder events = new StringBuilder("  <events>\n");
        // the catalogue: a chapter a page
        StringBuilder chapters = new StringBuilder("  <cardCourses>\n");
        Map<String, byte[]> files = new java.util.LinkedHashMap<>();
        byte[] video = video();
        for (int page = 1; page <= pages; page++) {
            String id = String.format(Locale.US, "P%02d", page);
            markers.append("    <marker id=\"").append(id).append("\" page=\"").append(page)
                    .append("\" path=\"markers/").append(id).append(".png\" folder=\"").append(id)
                    .append("\" course=\"C").append(page).append("\"/>\n");
            chapters.append("    <cardCourse id=\"C").append(page).append("\" name=\"Page ").append(page)
                    .append("\"><cardPage index=\"").append(page).append("\"/></cardCourse>\n");
            files.put("markers/" + id + ".png", png(PAGE_WIDTH, PAGE_HEIGHT, color(book, page)));
            // the page's hot spots: x across and z down the page, from -1 to 1
            Map<String, String> spots = new java.util.LinkedHashMap<>();
            spots.put("audio", "<audio id=\"" + id + "_audio\" audioID=\"" + id + "_voice\"/>");
            files.put(id + "/voice.wav", wav(page));
            spots.put("image", "<image id=\"" + id + "_image\" imageID=\"" + id + "_picture\"/>");
            files.put(id + "/picture.png", png(320, 240, color(book, page + 4)));
            if (video != null) {
                spots.put("video", "<video id=\"" + id + "_video\" videoID=\"" + id + "_film\"/>");
                files.put(id + "/film.mp4", video);
            }
            spots.put("website", "<website id=\"" + id + "_website\" link=\"" + id + "/page.html\"/>");
            files.put(id + "/page.html", ("<html><body><h1>" + name + "</h1><p>Page " + page
                    + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            resources.append("    <resource id=\"").append(id).append("_voice\" path=\"").append(id).append("/voice.wav\"/>\n");
            resources.append("    <resource id=\"").append(id).append("_picture\" path=\"").append(id).append("/picture.png\"/>\n");
            if (video != null) {
                resources.append("    <resource id=\"").append(id).append("_film\" path=\"").append(id).append("/film.mp4\"/>\n");
            }
            events.append("    <event id=\"DE_EVENT_TRACKED+").append(id).append("\">\n");
            int n = 0;
            for (String kind : spots.keySet()) {
                events.append("      <button id=\"").append(id).append('_').append(kind).append("_button\" x=\"")
                        .append(-0.6f + 0.4f * n++).append("\" z=\"0.6\"/>\n");
            }
            events.append("    </event>\n");
            for (Map.Entry<String, String> spot : spots.entrySet()) {
                events.append("    <event id=\"DE_EVENT_TOUCH_BUTTON+").append(id).append('_').append(spot.getKey())
                        .append("_button\">\n      ").append(spot.getValue()).append("\n    </event>\n");
            }
        }
        xml.append(resources).append("  </resources>\n").append(markers).append("  </markers>\n")
                .append(chapters).append("  </cardCourses>\n")
                .append(ReadThroughEndpoints.config(book))
                .append(events).append("  </events>\n</book>\n");
        Map<String, byte[]> all = new java.util.LinkedHashMap<>();
        all.put("others/config.xml", xml.toString().getBytes(StandardCharsets.UTF_8));
        if ("200".equals(book.get("bookType").getAsString())) {
            // a DIY book also lists its pages in the order its maker set ({"markers":[{"num","url"}]})
            JsonArray diyPages = new JsonArray();
            for (int page = 1; page <= pages; page++) {
                JsonObject marker = new JsonObject();
                marker.addProperty("num", page);
                marker.addProperty("url", String.format(Locale.US, "markers/P%02d.png", page));
                diyPages.add(marker);
            }
            JsonObject config = new JsonObject();
            config.add("markers", diyPages);
            all.put("config.xml", config.toString().getBytes(StandardCharsets.UTF_8));
        }
        all.putAll(files);
        return all;
    }

    /** a short voice: a tone of its own pitch a page, 16-bit mono PCM */
    private static byte[] wav(int page) {
        int rate = 8000;
        int samples = rate / 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] header = new byte[44];
        System.arraycopy("RIFF".getBytes(StandardCharsets.US_ASCII), 0, header, 0, 4);
        putLittle(header, 4, 36 + samples * 2);
        System.arraycopy("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, header, 8, 8);
        putLittle(header, 16, 16);
        header[20] = 1;
        header[22] = 1;
        putLittle(header, 24, rate);
        putLittle(header, 28, rate * 2);
        header[32] = 2;
        header[34] = 16;
        System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, header, 36, 4);
        putLittle(header, 40, samples * 2);
        out.write(header, 0, header.length);
        double pitch = 220 * Math.pow(2, page / 12.0);
        for (int i = 0; i < samples; i++) {
            int value = (int) (8000 * Math.sin(2 * Math.PI * pitch * i / rate));
            out.write(value & 0xff);
            out.write((value >> 8) & 0xff);
        }
        return out.toByteArray();
    }

    private static void putLittle(byte[] bytes, int at, int value) {
        for (int i = 0; i < 4; i++) {
            bytes[at + i] = (byte) (value >> (8 * i));
        }
    }

    /** the stand-in's short video (video.mp4 beside this file), null when it holds none */
    private static byte[] video() {
        try (java.io.InputStream in = DetailEndpoints.class.getResourceAsStream("video.mp4")) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    static byte[] pack(JsonObject book) {
        String guid = book.get("bookGUID").getAsString();
        byte[] zip = PACKAGES.get(guid);
        if (zip == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream stream = new ZipOutputStream(out)) {
                for (Map.Entry<String, byte[]> file : packageFiles(book).entrySet()) {
                    ZipEntry entry = new ZipEntry(file.getKey());
                    entry.setTime(0);
                    stream.putNextEntry(entry);
                    stream.write(file.getValue());
                    stream.closeEntry();
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            zip = out.toByteArray();
            PACKAGES.put(guid, zip);
        }
        return zip;
    }

    /** the book's colour, a shade lighter for each page (page 0: the cover) */
    private static int color(JsonObject book, int page) {
        int rgb = Integer.parseInt(book.get("color").getAsString(), 16);
        int shade = Math.min(page * 12, 120);
        int r = Math.min(255, ((rgb >> 16) & 0xff) + shade);
        int g = Math.min(255, ((rgb >> 8) & 0xff) + shade);
        int b = Math.min(255, (rgb & 0xff) + shade);
        return (r << 16) | (g << 8) | b;
    }

    /** a PNG of one colour */
    static byte[] png(int width, int height, int rgb) {
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int y = 0; y < height; y++) {
            deflater.setInput(row);
            while (!deflater.needsInput()) {
                pixels.write(buffer, 0, deflater.deflate(buffer));
            }
        }
        deflater.finish();
        while (!deflater.finished()) {
            pixels.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        putInt(header, 0, width);
        putInt(header, 4, height);
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] length = new byte[4];
        putInt(length, 0, data.length);
        out.write(length, 0, 4);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(name, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        byte[] sum = new byte[4];
        putInt(sum, 0, (int) crc.getValue());
        out.write(sum, 0, 4);
    }

    private static void putInt(byte[] target, int at, int value) {
        target[at] = (byte) (value >>> 24);
        target[at + 1] = (byte) (value >>> 16);
        target[at + 2] = (byte) (value >>> 8);
        target[at + 3] = (byte) value;
    }

    // ---- comments ----

    private static JsonArray comments(BackendServer s) {
        return s.store.data("detail").getAsJsonArray("comments");
    }

    private static JsonObject comment(BackendServer s, int id) {
        for (JsonElement comment : comments(s)) {
            if (comment.getAsJsonObject().get("commentId").getAsInt() == id) {
                return comment.getAsJsonObject();
            }
        }
        throw new BackendServer.Refusal(404, "no such comment: " + id);
    }

    /** a comment in audit (status 2, 3) shows only to its writer */
    private static boolean visible(JsonObject comment, String guid, int uid) {
        return comment.get("bookGUID").getAsString().equals(guid)
                && (comment.get("status").getAsInt() == 0 || comment.get("userId").getAsInt() == uid);
    }

    /** newest first, "page" (from 1) of "rows" */
    private static JsonObject commentList(BackendServer s, BackendServer.Call call, JsonObject book) {
        String guid = book.get("bookGUID").getAsString();
        int page = Math.max(1, call.intParam("page", 1));
        int rows = Math.max(1, call.intParam("rows", 10));
        JsonArray mine = new JsonArray();
        JsonArray all = comments(s);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (visible(all.get(i).getAsJsonObject(), guid, call.uid())) {
                mine.add(all.get(i));
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * rows; i < Math.min(mine.size(), page * rows); i++) {
            list.add(commentRow(s, mine.get(i).getAsJsonObject(), call.uid()));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", mine.size());
        answer.add("list", list);
        return answer;
    }

    private static JsonObject commentRow(BackendServer s, JsonObject comment, int uid) {
        JsonObject writer = UserEndpoints.user(s.store, comment.get("userId").getAsInt());
        JsonArray praisedBy = comment.getAsJsonArray("praisedBy");
        JsonObject row = new JsonObject();
        row.add("commentId", comment.get("commentId"));
        row.add("creatorId", comment.get("userId"));
        row.add("creatorName", writer.get("nickName"));
        row.add("creatorIcon", writer.get("icon"));
        row.addProperty("vipFlag", MyEndpoints.vipFlag(writer, LocalDateTime.now()));
        row.add("starNum", comment.get("starNum"));
        row.add("commentContent", comment.get("content"));
        row.add("createTime", comment.get("createTime"));
        row.add("commentStatus", comment.get("status"));
        row.addProperty("praisedNum", praisedBy.size());
        row.addProperty("isPraisedComment", uid != 0 && contains(praisedBy, String.valueOf(uid)));
        JsonArray replies = new JsonArray();
        for (JsonElement r : comment.getAsJsonArray("replies")) {
            replies.add(replyRow(s, comment, r.getAsJsonObject()));
        }
        row.addProperty("replyCount", replies.size());
        row.add("commentReplyList", replies);
        return row;
    }

    private static JsonObject replyRow(BackendServer s, JsonObject comment, JsonObject reply) {
        JsonObject writer = UserEndpoints.user(s.store, reply.get("userId").getAsInt());
        JsonObject row = new JsonObject();
        row.add("commentId", comment.get("commentId"));
        row.add("replyId", reply.get("replyId"));
        row.add("replierId", reply.get("userId"));
        row.add("replierName", writer.get("nickName"));
        row.add("oldReplierName", reply.get("oldReplierName"));
        row.add("replyContent", reply.get("content"));
        row.add("replyStatus", reply.get("status"));
        row.addProperty("vipFlag", MyEndpoints.vipFlag(writer, LocalDateTime.now()));
        return row;
    }

    /** a new comment of the asking user, with its stars (0 to 10); answered as a list row */
    private static JsonObject commentAdd(BackendServer s, BackendServer.Call call) {
        int user = userId(call);
        JsonObject book = book(s, call.param("bookGuid"));
        String content = text(call, "content");
        JsonObject data = s.store.data("detail");
        int id = data.get("nextCommentId").getAsInt();
        data.addProperty("nextCommentId", id + 1);
        JsonObject comment = new JsonObject();
        comment.addProperty("commentId", id);
        comment.add("bookGUID", book.get("bookGUID"));
        comment.addProperty("userId", user);
        comment.addProperty("starNum", Math.max(0, Math.min(10, call.intParam("starNum", 0))));
        comment.addProperty("content", content);
        comment.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
        comment.addProperty("status", 0);
        comment.add("praisedBy", new JsonArray());
        comment.add("replies", new JsonArray());
        comments(s).add(comment);
        JsonObject row = commentRow(s, comment, user);
        row.addProperty("clientUuid", call.param("clientUuid"));
        return row;
    }

    private static JsonObject replyAdd(BackendServer s, BackendServer.Call call) {
        int user = userId(call);
        JsonObject comment = comment(s, call.intParam("commentId", 0));
        String content = text(call, "content");
        JsonObject data = s.store.data("detail");
        int id = data.get("nextReplyId").getAsInt();
        data.addProperty("nextReplyId", id + 1);
        JsonObject reply = new JsonObject();
        reply.addProperty("replyId", id);
        reply.addProperty("userId", user);
        reply.addProperty("content", content);
        reply.addProperty("oldReplierName", UserEndpoints.user(s.store, comment.get("userId").getAsInt())
                .get("nickName").getAsString());
        reply.addProperty("status", 0);
        comment.getAsJsonArray("replies").add(reply);
        return replyRow(s, comment, reply);
    }

    /** a like counts once per user; unliking takes the user's like away */
    private static JsonObject praise(BackendServer s, BackendServer.Call call, boolean like) {
        String user = String.valueOf(userId(call));
        JsonArray praisedBy = comment(s, call.intParam("bcId", 0)).getAsJsonArray("praisedBy");
        if (like && !contains(praisedBy, user)) {
            praisedBy.add(Integer.parseInt(user));
        } else if (!like) {
            remove(praisedBy, user);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("praisedNum", praisedBy.size());
        return answer;
    }

    // ---- helpers ----

    /** the asking user: the "mxr-key" header's, else the body's userId; a guest is refused */
    private static int userId(BackendServer.Call call) {
        int id = call.uid() != 0 ? call.uid() : call.intParam("userId", 0);
        if (id == 0) {
            throw new BackendServer.Refusal(401, "not logged in");
        }
        return id;
    }

    private static String text(BackendServer.Call call, String name) {
        String text = call.param(name);
        if (text == null || text.trim().isEmpty()) {
            throw new BackendServer.Refusal(1, "empty " + name);
        }
        return text.trim();
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static void remove(JsonArray array, String value) {
        for (int i = array.size() - 1; i >= 0; i--) {
            if (array.get(i).getAsString().equals(value)) {
                array.remove(i);
            }
        }
    }

    private static void remove(JsonArray array, JsonObject item) {
        for (int i = array.size() - 1; i >= 0; i--) {
            if (array.get(i) == item) {
                array.remove(i);
            }
        }
    }

    private static String base() {
        return System.getProperty("dreambook.server", "http://127.0.0.1:" + BackendServer.DEFAULT_PORT);
    }
}
