// Stand-in for the host app's TCP client (the host app is not part of this app). It hands out
// increasing instance ids and passes each framework request to the server replacement over
// loopback (POST <base URL>frame, base URL from the app's asset appconfig.properties, key
// allalia_base_url), then calls the app's callback on its sender thread, as the host's network
// thread does, with the struct built from the answer. While real-time requests are buffered, a push thread waits on the server's quote
// changes (POST <base URL>frame/push) and sends them again when the quotes move.
package com.evtanix.bull.host;

import android.content.Context;
import android.util.Base64;

import com.evtanix.bull.plugininterface.BullTcpClientInterface;
import com.evtanix.bull.plugininterface.TcpRequestParamBuilder;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.BinaryResponse;
import unnamed.CtrlStruct;
import unnamed.NoticeStruct;
import unnamed.ResponseData;

/**
 * Answer of the server (JSON), by "kind":
 * <ul>
 * <li>"text": tip_id, title, content → a text reply ({@link NoticeStruct});</li>
 * <li>"ctrl": values {id: text} → a control reply ({@link CtrlStruct});</li>
 * <li>"table": col_ids [id], rows n, columns {id: [text]}, colors {id: [int]}, ext {id: int}
 * → a table reply ({@link StuffTableStruct});</li>
 * <li>"binary": data_type, status, data (Base64) → a binary reply ({@link BinaryResponse}).</li>
 * </ul>
 */
public final class LoopbackTcpClient implements BullTcpClientInterface {
    public static final String ASSET_CONFIG = "appconfig.properties";
    public static final String KEY_BASE_URL = "allalia_base_url";
    private static final LoopbackTcpClient INSTANCE = new LoopbackTcpClient();

    private final AtomicInteger lastInstanceId = new AtomicInteger();
    /** One sender thread, so requests reach the server in the order they were made. */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "loopback-tcp-client");
        t.setDaemon(true);
        return t;
    });
    /** Real-time requests waiting for the next flush. */
    private final List<Buffered> buffer = new ArrayList<>();
    /** Waits on the server's quote changes while real-time requests are buffered; started on the first one. */
    private Thread pushThread;
    private volatile Context context;
    private volatile String baseUrl;
    /** The app's callback, kept from its requests for the real-time flushes. */
    private volatile TcpClientCallBack lastCallBack;
    private volatile int loginStatus = 1;
    private volatile BullAccount account;
    private NetOperationCallback netOperationCallback;

    private static final class Buffered {
        final int frameId, pageId, instanceId;
        final String text;

        Buffered(int frameId, int pageId, int instanceId, String text) {
            this.frameId = frameId;
            this.pageId = pageId;
            this.instanceId = instanceId;
            this.text = text;
        }
    }

    private LoopbackTcpClient() {
    }

    public static LoopbackTcpClient getInstance() {
        return INSTANCE;
    }

    /** Gives the client the app's context, for reading the base URL from its assets. */
    public void attach(Context context) {
        if (context != null) {
            this.context = context;
        }
    }

    /** Sets the server's base URL directly (e.g. http://127.0.0.1:18380/), instead of the asset. */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public int getInstanceid() {
        return lastInstanceId.incrementAndGet();
    }

    /** The id is released: its waiting real-time requests are dropped. */
    @Override
    public void removeTcpClient(int instanceId) {
        synchronized (buffer) {
            buffer.removeIf(b -> b.instanceId == instanceId);
        }
    }

    @Override
    public void request(int instanceId, TcpRequestParamBuilder param, TcpClientCallBack callBack) {
        lastCallBack = callBack;
        BullAccount acct = param.getBullAccount();
        send(instanceId, param.getFrameId(), param.getPageId(), param.getRequestText(), param.getRequestType(),
                param.getBuffer(), acct, callBack);
    }

    @Override
    public void addToBuff(int frameId, int pageId, int instanceId, String requestText) {
        synchronized (buffer) {
            buffer.removeIf(b -> b.instanceId == instanceId && b.pageId == pageId);
            buffer.add(new Buffered(frameId, pageId, instanceId, requestText));
            if (pushThread == null) {
                pushThread = new Thread(this::push, "loopback-tcp-push");
                pushThread.setDaemon(true);
                pushThread.start();
            }
            buffer.notifyAll();
        }
    }

    /**
     * While requests are buffered: waits on the server's quote version; when it moves, or when the
     * wait starts (a change may fall between a request and the wait), sends the buffered requests
     * again (as a flush). Server errors pause it a second.
     */
    private void push() {
        long version = -1;
        while (true) {
            try {
                synchronized (buffer) {
                    while (buffer.isEmpty()) {
                        buffer.wait();
                        version = -1;
                    }
                }
                Map<String, String> form = new LinkedHashMap<>();
                form.put("since", String.valueOf(version));
                long now = new JSONObject(post("frame/push", form)).getLong("version");
                if (now != version) {
                    requestFlush(true);
                }
                version = now;
            } catch (InterruptedException e) {
                return;
            } catch (IOException | JSONException | RuntimeException e) {
                version = -1;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException stop) {
                    return;
                }
            }
        }
    }

    /** Sends every buffered real-time request; they stay buffered for later flushes. */
    @Override
    public void requestFlush(boolean background) {
        TcpClientCallBack callBack = lastCallBack;
        if (callBack == null) {
            return;
        }
        List<Buffered> list;
        synchronized (buffer) {
            list = new ArrayList<>(buffer);
        }
        for (Buffered b : list) {
            send(b.instanceId, b.frameId, b.pageId, b.text, 0, null, account, callBack);
        }
    }

    @Override
    public void requestStopRealTimeData(int frameId) {
        synchronized (buffer) {
            buffer.removeIf(b -> b.frameId == frameId);
        }
    }

    @Override
    public void clearBuff() {
        synchronized (buffer) {
            buffer.clear();
        }
    }

    /** 2 = the user's phone is bound, 1 = not bound. */
    @Override
    public void setLoginStatus(int status) {
        loginStatus = status;
    }

    @Override
    public int getLoginStatus() {
        return loginStatus;
    }

    @Override
    public void loginSuccess(BullAccount account) {
        this.account = account;
    }

    @Override
    public void reset(BullAccount account) {
        this.account = null;
    }

    @Override
    public void logout() {
        account = null;
        clearBuff();
    }

    @Override
    public void setNetOperationCallback(NetOperationCallback callback) {
        this.netOperationCallback = callback;
    }

    private void send(final int instanceId, final int frameId, final int pageId, final String text,
                      final int requestType, final byte[] data, final BullAccount acct,
                      final TcpClientCallBack callBack) {
        final Map<String, String> form = new LinkedHashMap<>();
        form.put("frame", String.valueOf(frameId));
        form.put("page", String.valueOf(pageId));
        form.put("instance", String.valueOf(instanceId));
        form.put("text", text == null ? "" : text);
        if (data != null) {
            form.put("request_type", String.valueOf(requestType));
            form.put("buffer", Base64.encodeToString(data, Base64.NO_WRAP));
        }
        if (acct != null) {
            form.put("account", acct.account == null ? "" : acct.account);
            form.put("branch", acct.branchId == null ? "" : acct.branchId);
        }
        form.put("user", LocalUserService.USER_ID);
        sender.execute(() -> {
            try {
                final ResponseData struct = toStruct(new JSONObject(post("frame", form)));
                struct.setInstanceId(instanceId);
                struct.setFrameId(frameId);
                struct.setPageId(pageId);
                callBack.callback(struct, instanceId);
            } catch (IOException | JSONException | RuntimeException e) {
                callBack.callback(e);
            }
        });
    }

    private String post(String path, Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            if (status != 200) {
                throw new IOException("server answered HTTP " + status + " for " + path);
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }

    private String baseUrl() throws IOException {
        String url = baseUrl;
        if (url == null) {
            Context ctx = context;
            if (ctx == null) {
                throw new IOException("no server address: the host has no app context yet");
            }
            Properties p = new Properties();
            try (InputStream in = ctx.getAssets().open(ASSET_CONFIG)) {
                p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            }
            url = p.getProperty(KEY_BASE_URL);
            if (url == null || url.trim().isEmpty()) {
                throw new IOException("no " + KEY_BASE_URL + " in assets/" + ASSET_CONFIG);
            }
            url = url.trim();
            baseUrl = url;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    /** Builds the reply struct from the server's answer. */
    static ResponseData toStruct(JSONObject a) throws JSONException {
        String kind = a.getString("kind");
        switch (kind) {
            case "text": {
                NoticeStruct s = new NoticeStruct(1);
                s.setTipId(a.optInt("tip_id"));
                s.setTitle(a.optString("title"));
                s.setContent(a.optString("content"));
                return s;
            }
            case "ctrl": {
                CtrlStruct s = new CtrlStruct();
                JSONObject values = a.optJSONObject("values");
                Hashtable<Integer, Integer> ids = new Hashtable<>();
                Hashtable<Integer, Integer> buttons = new Hashtable<>();
                Hashtable<Integer, String> tips = new Hashtable<>();
                if (values != null) {
                    for (Iterator<String> it = values.keys(); it.hasNext(); ) {
                        String k = it.next();
                        int id = Integer.parseInt(k);
                        ids.put(id, 0);
                        buttons.put(id, 0);
                        tips.put(id, values.getString(k));
                    }
                }
                s.setCtrlCount(tips.size());
                s.setStartIndex(0);
                s.setIdTable(ids);
                s.setButtonTypeTable(buttons);
                s.setTipTable(tips);
                return s;
            }
            case "table": {
                StuffTableStruct s = new StuffTableStruct(false);
                JSONArray colIds = a.getJSONArray("col_ids");
                int[] ids = new int[colIds.length()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = colIds.getInt(i);
                }
                int rows = a.getInt("rows");
                JSONObject columns = a.optJSONObject("columns");
                JSONObject colors = a.optJSONObject("colors");
                JSONObject ext = a.optJSONObject("ext");
                Hashtable<Integer, String[]> data = new Hashtable<>();
                Hashtable<Integer, int[]> colorData = new Hashtable<>();
                for (int id : ids) {
                    JSONArray col = columns == null ? null : columns.optJSONArray(String.valueOf(id));
                    JSONArray clr = colors == null ? null : colors.optJSONArray(String.valueOf(id));
                    String[] cells = new String[rows];
                    int[] cellColors = new int[rows];
                    for (int r = 0; r < rows; r++) {
                        cells[r] = col == null ? "" : col.optString(r, "");
                        cellColors[r] = clr == null ? -1 : clr.optInt(r, -1);
                    }
                    data.put(id, cells);
                    colorData.put(id, cellColors);
                }
                Hashtable<Integer, Object> extData = new Hashtable<>();
                if (ext != null) {
                    for (Iterator<String> it = ext.keys(); it.hasNext(); ) {
                        String k = it.next();
                        extData.put(Integer.parseInt(k), ext.getInt(k));
                    }
                }
                s.setColIds(ids);
                s.setColCount(ids.length);
                s.setRowCount(rows);
                s.setColData(data);
                s.setColColors(colorData);
                s.setExtraData(extData);
                return s;
            }
            case "binary": {
                byte[] bytes = Base64.decode(a.optString("data"), Base64.DEFAULT);
                return new BinaryResponse(a.getInt("data_type"), a.optInt("status"), bytes);
            }
            default:
                throw new JSONException("unknown reply kind " + kind);
        }
    }
}
