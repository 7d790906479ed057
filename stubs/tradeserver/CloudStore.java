// Stand-in for the host's cloud store (Host=cloud_store) that keeps files per user; used on this machine only.
package tradeserver;

import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Frames 4214 (upload) and 4215 (download) of page 1101. The text is
 * "Url=reqtype=upload|download&amp;storepath=..&amp;version=..&amp;token=&lt;user id&gt;[&amp;file=&lt;Base64
 * UploadRequest&gt;]\r\nflag=post\r\nHost=cloud_store\r\n". Per user (token) and store path it keeps the files
 * (id → value) and a version. An upload made on the stored version (0 while nothing is stored) replaces the
 * files of the same ids, the version goes up by one and the answer is UploadResponse{code 200, version}; an
 * upload made on another version changes nothing and answers code 409 with the stored version. A download
 * answers DownloadResponse{code 200, version, files}, or code 404 while nothing is stored. Answers are binary
 * (data type 5), in the protobuf messages of the app's HXEntityFileFactory/HXUploadResponse.
 */
public final class CloudStore {
    public static final int FRAME_UPLOAD = 4214, FRAME_DOWNLOAD = 4215;
    public static final int OK = 200, CONFLICT = 409, NOT_FOUND = 404, BAD_REQUEST = 400;

    /** One user's store path: its files and version. */
    public static final class Store {
        public long version;
        public final Map<String, byte[]> files = new LinkedHashMap<>();
    }

    /** token + "|" + store path → store. */
    private final Map<String, Store> stores = new HashMap<>();

    synchronized JsonObject answer(int frame, String text) {
        Map<String, String> q = new HashMap<>();
        for (String line : (text == null ? "" : text).split("\r\n")) {
            if (line.startsWith("Url=")) {
                for (String pair : line.substring(4).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        q.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
            }
        }
        String key = q.getOrDefault("token", "") + "|" + q.getOrDefault("storepath", "");
        Store store = stores.get(key);
        try {
            if (frame == FRAME_DOWNLOAD) {
                return store == null ? reply(NOT_FOUND, 0, null) : reply(OK, store.version, store.files);
            }
            long base = Long.parseLong(q.getOrDefault("version", "0").trim());
            if (base != (store == null ? 0 : store.version)) {
                return reply(CONFLICT, store == null ? 0 : store.version, null);
            }
            Map<String, byte[]> files = readFiles(Base64.getDecoder().decode(q.getOrDefault("file", "")));
            if (store == null) {
                store = new Store();
                stores.put(key, store);
            }
            store.files.putAll(files);
            store.version++;
            return reply(OK, store.version, null);
        } catch (IOException | IllegalArgumentException e) {
            return reply(BAD_REQUEST, store == null ? 0 : store.version, null);
        }
    }

    /** The store of a user's path, or null while nothing is stored there. */
    public synchronized Store store(String userId, String storePath) {
        return stores.get(userId + "|" + storePath);
    }

    /** UploadRequest { repeated EntityFile file = 1; }, EntityFile { bytes id = 1; bytes value = 2; } */
    private static Map<String, byte[]> readFiles(byte[] request) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        CodedInputStream in = CodedInputStream.newInstance(request);
        for (int tag; (tag = in.readTag()) != 0; ) {
            if (tag != ((1 << 3) | 2)) {
                in.skipField(tag);
                continue;
            }
            CodedInputStream file = CodedInputStream.newInstance(in.readByteArray());
            String id = "";
            byte[] value = new byte[0];
            for (int t; (t = file.readTag()) != 0; ) {
                if (t == ((1 << 3) | 2)) {
                    id = file.readBytes().toStringUtf8();
                } else if (t == ((2 << 3) | 2)) {
                    value = file.readByteArray();
                } else {
                    file.skipField(t);
                }
            }
            files.put(id, value);
        }
        return files;
    }

    /** {code = 1, version = 2, repeated EntityFile file = 3}: DownloadResponse, and UploadResponse without files. */
    private static JsonObject reply(int code, long version, Map<String, byte[]> files) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(bytes);
            out.writeInt32(1, code);
            out.writeInt64(2, version);
            if (files != null) {
                for (Map.Entry<String, byte[]> f : files.entrySet()) {
                    ByteArrayOutputStream fileBytes = new ByteArrayOutputStream();
                    CodedOutputStream file = CodedOutputStream.newInstance(fileBytes);
                    file.writeBytes(1, ByteString.copyFromUtf8(f.getKey()));
                    file.writeBytes(2, ByteString.copyFrom(f.getValue()));
                    file.flush();
                    out.writeBytes(3, ByteString.copyFrom(fileBytes.toByteArray()));
                }
            }
            out.flush();
            JsonObject r = new JsonObject();
            r.addProperty("kind", "binary");
            r.addProperty("data_type", 5);
            r.addProperty("status", 0);
            r.addProperty("data", Base64.getEncoder().encodeToString(bytes.toByteArray()));
            return r;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
