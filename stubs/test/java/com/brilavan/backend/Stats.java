/*
 * Part of the backend replacement (see Backend): the statistics servers. Keeps every batch the SDK uploads
 * (gunzipped), serves the white-list config (gzip JSON) and the black list with the upload cfg, answers uploads
 * with the key parameters it holds for the device, and locates the caller's IP.
 */
package com.brilavan.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Stats {
    /** batches received by d./v4/postSdkData and by the bd_ip endpoint, as JSON text */
    public final List<String> uploads = new CopyOnWriteArrayList<>();
    public final List<String> ipUploads = new CopyOnWriteArrayList<>();
    public volatile boolean uploadDown;
    public volatile boolean ipUploadDown;
    /** attribution the server holds for the device: groupid, planid, creativeid, channel, campaginId */
    public final Map<String, String> attribution = new ConcurrentHashMap<>();
    public volatile String whiteFlag = "0";
    public final List<String> whiteNames = new CopyOnWriteArrayList<>();
    public final List<String> countEvents = new CopyOnWriteArrayList<>();
    public final List<String> adCountEvents = new CopyOnWriteArrayList<>();
    public final List<String> blackNames = new CopyOnWriteArrayList<>();
    /** the upload cfg both config endpoints hand out */
    public final Map<String, Object> cfg = new ConcurrentHashMap<>();
    /** IP location data */
    public final Map<String, String> cities = new ConcurrentHashMap<>();

    Stats(Backend backend) {
        cfg.put("bd_gap", 60);
        cfg.put("bd_mount", 30);
        cfg.put("bd_enable", 1);
        cfg.put("bd_url", "https://d.sdk.test/v4/postSdkData");
        cfg.put("bd_ip", "http://localhost/v3/postSdkData");
        cities.put("127.0.0.1", "Loopback");

        backend.route("/v4/postSdkData", request -> {
            if (uploadDown) {
                return new Backend.Answer(503, "upload service unavailable");
            }
            uploads.add(gunzip(request.body));
            JSONObject answer = new JSONObject().put("errCode", 200).put("errMsg", "success");
            for (Map.Entry<String, String> entry : attribution.entrySet()) {
                answer.put(entry.getKey(), entry.getValue());
            }
            return new Backend.Answer(200, answer.toString());
        });
        backend.route("/v3/postSdkData", request -> {
            if (ipUploadDown) {
                return new Backend.Answer(503, "upload service unavailable");
            }
            ipUploads.add(gunzip(request.body));
            return new Backend.Answer(200, "ok");
        });
        backend.route("/v2/getBigSdkEvent", request -> {
            JSONObject answer = new JSONObject()
                    .put("white_flag", whiteFlag)
                    .put("names", new JSONArray(whiteNames))
                    .put("countEvents", new JSONArray(countEvents))
                    .put("adCountEvents", new JSONArray(adCountEvents))
                    .put("cfg", new JSONObject(cfg));
            return new Backend.Answer(200, gzip(answer.toString()));
        });
        backend.route("/getBlackSdkEventV2", request -> {
            return new Backend.Answer(200, new JSONObject().put("names", new JSONArray(blackNames))
                    .put("cfg", new JSONObject(cfg)).toString());
        });
        backend.route("/cn", request -> new Backend.Answer(200, new JSONObject().put("ip", request.remoteAddress)
                .put("location", new JSONObject().put("city", cities.getOrDefault(request.remoteAddress, ""))).toString()));
    }

    /** the events of every batch received so far, in order, by either upload endpoint */
    public List<JSONObject> events(List<String> batches) throws Exception {
        List<JSONObject> events = new CopyOnWriteArrayList<>();
        for (String batch : batches) {
            JSONArray array = new JSONObject(batch).getJSONArray("events");
            for (int i = 0; i < array.length(); i++) {
                events.add(array.getJSONObject(i));
            }
        }
        return events;
    }

    static String decodeValue(Backend.Request request) {
        // the SDK puts raw Base64 in the query: a "+" arrives as a space
        String value = request.query.getOrDefault("value", "").replace(' ', '+');
        return new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
    }

    static String gunzip(byte[] bytes) throws Exception {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static byte[] gzip(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
