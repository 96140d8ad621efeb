package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The read-through: the books recommended beside a book (the catalogue's books that share a tag
 * with it, itself included, in catalogue order), and the read-through part of the packages that
 * have one (readthrough.json): readThrough.zip, a read-through audio a page (readThrough/P01.wav,
 * ..., made here), which the book's config names as the course of each page.
 */
public class ReadThroughEndpoints {

    private static final String PART = "readThrough.zip";
    private static JsonObject sData;
    /** the built parts by GUID: the same bytes for every download */
    private static final Map<String, byte[]> PARTS = new HashMap<>();

    static void register(BackendServer s) {
        s.onPrefix("/core/book/recommend/", call -> recommended(s, call.tail("/core/book/recommend/")));
        s.onPrefix("/core/book/file/", call -> {
            String[] path = call.tail("/core/book/file/").split("/");
            JsonObject book = path.length == 2 && PART.equals(path[1]) ? MainEndpoints.book(s, path[0]) : null;
            if (book == null || seconds(book) == 0) {
                throw new BackendServer.Refusal(404, "no such part: " + call.path);
            }
            return new BackendServer.Raw(part(book), "application/zip");
        });
    }

    /** [{"bookGuid","index"}]: the books sharing a tag with this one, itself included */
    private static JsonArray recommended(BackendServer s, String guid) {
        JsonObject book = MainEndpoints.book(s, guid);
        if (book == null) {
            throw new BackendServer.Refusal(404, "no such book: " + guid);
        }
        Set<Integer> tags = new HashSet<>();
        for (JsonElement tag : book.getAsJsonArray("tags")) {
            tags.add(tag.getAsInt());
        }
        JsonArray answer = new JsonArray();
        for (JsonElement other : s.store.data("books").getAsJsonArray("books")) {
            boolean shares = false;
            for (JsonElement tag : other.getAsJsonObject().getAsJsonArray("tags")) {
                shares |= tags.contains(tag.getAsInt());
            }
            if (shares) {
                JsonObject row = new JsonObject();
                row.add("bookGuid", other.getAsJsonObject().get("bookGUID"));
                row.addProperty("index", answer.size());
                answer.add(row);
            }
        }
        return answer;
    }

    /** the config's lines for the read-through: a resource and a course a page ("" for a book without) */
    static String config(JsonObject book) {
        if (seconds(book) == 0) {
            return "";
        }
        StringBuilder resources = new StringBuilder("  <resources>\n");
        StringBuilder courses = new StringBuilder("  <courses>\n");
        for (int page = 1; page <= book.get("pages").getAsInt(); page++) {
            String id = String.format(Locale.US, "P%02d", page);
            resources.append("    <resource id=\"").append(id).append("_read\" path=\"readThrough/").append(id)
                    .append(".wav\"/>\n");
            courses.append("    <course id=\"C").append(page).append("\" audioID=\"").append(id).append("_read\"/>\n");
        }
        return resources.append("  </resources>\n").append(courses).append("  </courses>\n").toString();
    }

    /** the seconds of each page's read-through of the book, 0 when it has none */
    private static synchronized int seconds(JsonObject book) {
        if (sData == null) {
            try (InputStream in = ReadThroughEndpoints.class.getResourceAsStream("readthrough.json")) {
                sData = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        JsonElement seconds = sData.getAsJsonObject("books").get(book.get("bookGUID").getAsString());
        return seconds == null ? 0 : seconds.getAsInt();
    }

    private static synchronized byte[] part(JsonObject book) {
        String guid = book.get("bookGUID").getAsString();
        byte[] zip = PARTS.get(guid);
        if (zip == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream stream = new ZipOutputStream(out)) {
                for (int page = 1; page <= book.get("pages").getAsInt(); page++) {
                    ZipEntry entry = new ZipEntry(String.format(Locale.US, "readThrough/P%02d.wav", page));
                    entry.setTime(0);
                    stream.putNextEntry(entry);
                    stream.write(wav(page, seconds(book)));
                    stream.closeEntry();
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            zip = out.toByteArray();
            PARTS.put(guid, zip);
        }
        return zip;
    }

    /** a page's read-through: a tone of its own pitch, rising and falling once a second, 8-bit mono PCM */
    static byte[] wav(int page, int seconds) {
        int rate = 4000;
        int samples = rate * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII), 0, 4);
        little(out, 36 + samples);
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, 8);
        little(out, 16);
        out.write(new byte[]{1, 0, 1, 0}, 0, 4);
        little(out, rate);
        little(out, rate);
        out.write(new byte[]{1, 0, 8, 0}, 0, 4);
        out.write("data".getBytes(StandardCharsets.US_ASCII), 0, 4);
        little(out, samples);
        double pitch = 330 * Math.pow(2, page / 12.0);
        for (int i = 0; i < samples; i++) {
            double loudness = 0.5 + 0.4 * Math.sin(2 * Math.PI * i / rate);
            out.write(128 + (int) (100 * loudness * Math.sin(2 * Math.PI * pitch * i / rate)));
        }
        return out.toByteArray();
    }

    private static void little(ByteArrayOutputStream out, int value) {
        for (int i = 0; i < 4; i++) {
            out.write(value >> (8 * i));
        }
    }
}
