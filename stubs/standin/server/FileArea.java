/*
 * Part of the stand-in for the maker's cloud server (see StandInServer): the files under /Data/
 * (RetrofitHelper.URL_DOWNLOAD): photo images, voice messages, the help document with its pictures
 * (HelpApi), and the published app version (UpgradeApi, RfCaterApp).
 */
package standin.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class FileArea {

    /** The help document (HelpResult / HelpItem / HelpImg). */
    static final String HELP_JSON = "helpImg/android.json";

    /** The help topics the server starts with; each has two pictures. */
    private static final String[] HELP_TOPICS = {"添加门锁", "添加成员与指纹", "远程开门"};
    private static final int HELP_PICTURES = 2;

    private static final int[] COLOURS = {0x4E79A7, 0xF28E2B, 0xE15759, 0x76B7B2, 0x59A14F, 0xEDC948, 0xB07AA1};

    static final class Stored {
        final String type;
        final byte[] bytes;

        Stored(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final StandInServer server;
    private final Map<String, Stored> files = new HashMap<>();
    private final JsonObject help = new JsonObject();

    FileArea(StandInServer server) {
        this.server = server;
        int colour = 0;
        for (int t = 0; t < HELP_TOPICS.length; t++) {
            JsonObject imgs = new JsonObject();
            for (int i = 1; i <= HELP_PICTURES; i++) {
                String url = "helpImg/" + (t + 1) + "_" + i + ".png";
                byte[] picture = png(++colour);
                put(url, "image/png", picture);
                JsonObject img = new JsonObject();
                img.addProperty("url", url);
                img.addProperty("md5", md5(picture));
                imgs.add(String.valueOf(i), img);
            }
            JsonObject topic = new JsonObject();
            topic.addProperty("title", HELP_TOPICS[t]);
            topic.add("imgs", imgs);
            help.add(String.valueOf(t + 1), topic);
        }
    }

    void publishHelpTopic(String title) {
        JsonObject topic = new JsonObject();
        topic.addProperty("title", title);
        help.add(String.valueOf(help.size() + 1), topic);
    }

    /** A file by its path under /Data/, or null. */
    Stored get(String path) {
        if (HELP_JSON.equals(path)) {
            return new Stored("application/json; charset=UTF-8", server.gson.toJson(help).getBytes(StandardCharsets.UTF_8));
        }
        return files.get(path);
    }

    void put(String path, String type, byte[] bytes) {
        files.put(path, new Stored(type, bytes));
    }

    void remove(String path) {
        files.remove(path);
    }

    /**
     * apkdownload/NAME.apk is the app; apkdownload/NAME.json tells of it:
     * {"versionCode": int, "versionName": text, "apk": "apkdownload/NAME.apk" (under URL_DOWNLOAD),
     * "size": bytes, "md5": hex of the APK, "notes": text}.
     */
    void publishUpgrade(String name, int versionCode, String versionName, String notes, byte[] apk) {
        String apkPath = "apkdownload/" + name + ".apk";
        put(apkPath, "application/vnd.android.package-archive", apk);
        JsonObject info = new JsonObject();
        info.addProperty("versionCode", versionCode);
        info.addProperty("versionName", versionName);
        info.addProperty("apk", apkPath);
        info.addProperty("size", apk.length);
        info.addProperty("md5", md5(apk));
        info.addProperty("notes", notes);
        put("apkdownload/" + name + ".json", "application/json; charset=UTF-8",
                server.gson.toJson(info).getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 320 x 240 PNG of one colour picked by the number (what a camera stand-in shows). */
    static byte[] png(int number) {
        int width = 320;
        int height = 240;
        int rgb = COLOURS[Math.floorMod(number, COLOURS.length)];
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, at = 0; y < height; y++) {
            raw[at++] = 0; // no filter
            for (int x = 0; x < width; x++) {
                raw[at++] = (byte) (rgb >> 16);
                raw[at++] = (byte) (rgb >> 8);
                raw[at++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            packed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter, no interlace
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", packed.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
