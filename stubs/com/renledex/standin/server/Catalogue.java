/*
 * Part of the stand-in for the app's HTTP server (see StandInServer): the seed data (catalogue.json
 * beside this file) and the files the server hands out for download (album and banner pictures,
 * music, firmware and app packages), which it makes itself from their names.
 */
package com.renledex.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Catalogue {

    public static final String DATA_PROPERTY = "standin.data";
    public static final String DEFAULT_DATA = "stubs/com/renledex/standin/server/catalogue.json";

    public final JsonObject data;

    public Catalogue(JsonObject data) {
        this.data = data;
    }

    /** Reads the data file named by -Dstandin.data, else the default path under the working directory or one of its parents. */
    public static Catalogue load() throws IOException {
        String path = System.getProperty(DATA_PROPERTY);
        File file = null;
        if (path != null && path.length() > 0) {
            file = new File(path);
        } else {
            File dir = new File("").getAbsoluteFile();
            while (dir != null) {
                File f = new File(dir, DEFAULT_DATA);
                if (f.isFile()) {
                    file = f;
                    break;
                }
                dir = dir.getParentFile();
            }
        }
        if (file == null || !file.isFile()) {
            throw new IOException("stand-in server data file not found: " + (path != null ? path : DEFAULT_DATA)
                    + " (set -D" + DATA_PROPERTY + "=<path>)");
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return new Catalogue(JsonParser.parseString(text).getAsJsonObject());
    }

    public JsonArray array(String key) {
        JsonElement e = data.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    public JsonObject object(String key) {
        JsonElement e = data.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    public JsonObject musicById(long seqid) {
        for (JsonElement e : array("music")) {
            if (e.getAsJsonObject().get("seqid").getAsLong() == seqid) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Files served under /files/...

    /**
     * The bytes of a served file, or null when the name is not one the server hands out.
     * img/NAME.png: a small picture of one colour taken from the name; music/ID.wav: a tone of the
     * catalogue's length; firmware/TYPE_VER.bin and app/VER.apk: bytes made from the name.
     */
    public byte[] file(String relPath) {
        if (relPath.startsWith("img/") && relPath.endsWith(".png")) {
            int h = relPath.hashCode();
            int w = 16, ht = 16;
            // a name ending in _WxH (ads are asked for at the screen size, list pictures as banners) gets that size
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("_(\\d{1,4})x(\\d{1,4})\\.png$").matcher(relPath);
            if (m.find()) {
                w = Math.max(1, Math.min(2000, Integer.parseInt(m.group(1))));
                ht = Math.max(1, Math.min(2000, Integer.parseInt(m.group(2))));
            }
            return png(w, ht, (h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff);
        }
        if (relPath.startsWith("music/") && relPath.endsWith(".wav")) {
            try {
                long id = Long.parseLong(relPath.substring(6, relPath.length() - 4));
                JsonObject m = musicById(id);
                if (m == null) {
                    return null;
                }
                return wav(m.get("seconds").getAsInt(), 220 + 40 * (int) (id % 10));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if ((relPath.startsWith("firmware/") && relPath.endsWith(".bin"))
                || (relPath.startsWith("app/") && relPath.endsWith(".apk"))) {
            byte[] b = new byte[4096];
            new Random(relPath.hashCode()).nextBytes(b);
            return b;
        }
        return null;
    }

    public static long crc32(byte[] b) {
        CRC32 c = new CRC32();
        c.update(b);
        return c.getValue();
    }

    static byte[] png(int w, int h, int r, int g, int b) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write(r);
                    raw.write(g);
                    raw.write(b);
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!d.finished()) {
                z.write(buf, 0, d.deflate(buf));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, w);
            writeInt(ihdr, h);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        writeInt(out, body.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(body);
        CRC32 c = new CRC32();
        c.update(t);
        c.update(body);
        writeInt(out, (int) c.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static void writeLe(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(v >>> (8 * i));
        }
    }

    /** 8 kHz, 8-bit mono PCM WAV with a sine tone. */
    static byte[] wav(int seconds, int freq) {
        int rate = 8000;
        int n = rate * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n);
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        writeLe(out, 36 + n, 4);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        writeLe(out, 16, 4);
        writeLe(out, 1, 2);
        writeLe(out, 1, 2);
        writeLe(out, rate, 4);
        writeLe(out, rate, 4);
        writeLe(out, 1, 2);
        writeLe(out, 8, 2);
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        writeLe(out, n, 4);
        for (int i = 0; i < n; i++) {
            out.write(128 + (int) (40 * Math.sin(2 * Math.PI * freq * i / rate)));
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------------------------------
    // The demo night (/pro/data/history/demo): one record {summary, detail, analysis} made from
    // the "demoNight" parameters with a seeded random walk, its analysis computed from its arrays.

    public JsonObject demoNight(int userId) {
        JsonObject p = object("demoNight");
        int start = p.get("startTime").getAsInt();
        int minutes = p.get("minutes").getAsInt();
        int tz = p.get("timezone").getAsInt();
        Random rnd = new Random(p.get("seed").getAsLong());

        int[] heart = new int[minutes], breath = new int[minutes], status = new int[minutes], statusValue = new int[minutes];
        int[] sleepState = new int[minutes], event = new int[minutes];
        float[] curve = new float[minutes];
        int[] eTemp = new int[minutes], eHum = new int[minutes], eLight = new int[minutes], eNoise = new int[minutes];
        int hr = 66, br = 15;
        int deep = 0, light = 0, rem = 0, wake = 0, moves = 0, turns = 0;
        int hrSum = 0, brSum = 0, hrMax = 0, hrMin = 999, brMax = 0, brMin = 999;
        JsonArray intensity = new JsonArray(), density = new JsonArray();
        for (int i = 0; i < minutes; i++) {
            // a 90-minute cycle: awake at the edges, deep early in the night, REM later
            double phase = (i % 90) / 90.0;
            double depth = Math.sin(Math.PI * phase) * (1.0 - 0.5 * i / minutes);
            int st;
            if (i < 15 || i >= minutes - 10) {
                st = 0;
            } else if (depth > 0.6) {
                st = 3;
            } else if (phase > 0.8) {
                st = 2;
            } else {
                st = 1;
            }
            sleepState[i] = st;
            curve[i] = (float) Math.round(Math.max(0, Math.min(1, (st == 0 ? 0.05 : 0.3 + 0.6 * depth))) * 100) / 100f;
            hr = Math.max(48, Math.min(90, hr + rnd.nextInt(5) - 2 - (st == 3 ? 1 : 0) + (hr < 56 ? 1 : 0)));
            br = Math.max(10, Math.min(22, br + rnd.nextInt(3) - 1));
            heart[i] = hr;
            breath[i] = br;
            int move = st == 0 ? 2 + rnd.nextInt(3) : (rnd.nextInt(20) == 0 ? 1 : 0);
            status[i] = move > 0 ? 1 : 0;
            statusValue[i] = move;
            event[i] = move > 2 ? 1 : 0;
            if (move > 0) moves++;
            if (move > 2) turns++;
            intensity.add(move * 10);
            density.add(move);
            eTemp[i] = 2300 - i;
            eHum[i] = 45;
            eLight[i] = st == 0 ? 5 : 0;
            eNoise[i] = 30 + rnd.nextInt(5);
            if (st == 0) wake++; else if (st == 1) light++; else if (st == 2) rem++; else deep++;
            hrSum += hr; brSum += br;
            hrMax = Math.max(hrMax, hr); hrMin = Math.min(hrMin, hr);
            brMax = Math.max(brMax, br); brMin = Math.min(brMin, br);
        }
        java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
        c.setTimeInMillis((start + (long) tz) * 1000L);

        JsonObject summary = new JsonObject();
        summary.addProperty("deviceId", p.get("deviceId").getAsString());
        summary.addProperty("source", p.get("source").getAsInt());
        summary.addProperty("memberId", userId);
        summary.addProperty("recordCount", minutes);
        summary.addProperty("startTime", start);
        summary.addProperty("year", c.get(java.util.Calendar.YEAR));
        summary.addProperty("month", c.get(java.util.Calendar.MONTH) + 1);
        summary.addProperty("day", c.get(java.util.Calendar.DAY_OF_MONTH));
        summary.addProperty("week", c.get(java.util.Calendar.DAY_OF_WEEK));
        summary.addProperty("weekYear", c.get(java.util.Calendar.WEEK_OF_YEAR));
        summary.addProperty("stopMode", 0);
        summary.addProperty("timeStep", 60);
        summary.addProperty("timezone", tz);
        int asleep = minutes - wake;
        // score: half the sleep efficiency, plus deep sleep (up to 25 %) and REM (up to 20 %) shares
        int score = Math.max(0, Math.min(100, Math.round(0.5f * asleep * 100 / minutes
                + 1.2f * Math.min(25, deep * 100 / minutes) + 0.5f * Math.min(20, rem * 100 / minutes))));
        summary.addProperty("score", score);
        summary.addProperty("arithmeticVer", "1.0");
        summary.addProperty("originStartTime", start);

        JsonObject detail = dated(start, c);
        detail.addProperty("saveInfo", "");
        detail.add("sleepState", ints(sleepState));
        detail.add("heartRate", ints(heart));
        detail.add("breathRate", ints(breath));
        detail.add("status", ints(status));
        detail.add("statusValue", ints(statusValue));
        detail.add("eTemp", ints(eTemp));
        detail.add("eHumidity", ints(eHum));
        detail.add("eLight", ints(eLight));
        detail.add("eNoise", ints(eNoise));
        detail.add("eCo2", ints(new int[minutes]));
        detail.add("mTemp", ints(new int[minutes]));
        detail.add("mHumidity", ints(new int[minutes]));
        JsonArray curveArr = new JsonArray();
        for (float f : curve) curveArr.add(f);
        detail.add("Sleep_Curve", curveArr);
        detail.add("Sleep_Event", ints(event));

        int firstAsleep = 0;
        while (firstAsleep < minutes && sleepState[firstAsleep] == 0) firstAsleep++;
        JsonObject a = dated(start, c);
        // as the app's analysis has them: minutes asleep, minutes to fall asleep, minutes awake before getting up
        a.addProperty("duration", minutes - firstAsleep - 10);
        a.addProperty("asleepTime", firstAsleep);
        a.addProperty("mdWakeUpTime", 10);
        a.addProperty("deepSleepDuration", deep);
        a.addProperty("lightSleepDuration", light);
        a.addProperty("remSleepDuration", rem);
        a.addProperty("mdDeepSleepPerc", deep * 100 / minutes);
        a.addProperty("mdLightSleepPerc", light * 100 / minutes);
        a.addProperty("mdRemSleepPerc", rem * 100 / minutes);
        a.addProperty("mdWakeSleepPerc", 100 - deep * 100 / minutes - light * 100 / minutes - rem * 100 / minutes);
        a.addProperty("avgHeartRate", hrSum / minutes);
        a.addProperty("maxHeartRate", hrMax);
        a.addProperty("minHeartRate", hrMin);
        a.addProperty("avgBreathRate", brSum / minutes);
        a.addProperty("maxBreathRate", brMax);
        a.addProperty("minBreathRate", brMin);
        a.addProperty("bodyMoveCount", moves);
        a.addProperty("turningOverCount", turns);
        a.addProperty("bodyMoveLevel", moves * 3 / Math.max(1, minutes / 60));
        a.addProperty("wakeTimes", 0);
        a.addProperty("wake", 0);
        a.addProperty("outOfBedCount", 0);
        a.addProperty("outOfBedDuration", 0);
        a.addProperty("apneaCount", 0);
        a.addProperty("apneaDuration", 0);
        a.addProperty("heartbeatPauseCount", 0);
        a.addProperty("heartbeatPauseDuration", 0);
        a.addProperty("bradycardiaDuration", 0);
        a.addProperty("tachycardiaDuration", 0);
        a.addProperty("bradypneaDuration", 0);
        a.addProperty("tachypneaDuration", 0);
        a.addProperty("scale", score);
        a.addProperty("sleepEfficient", asleep * 100 / minutes);
        a.addProperty("advice", "");
        a.addProperty("analyVersion", "1.0");
        a.addProperty("flaginvalid", 0);
        a.add("motionIntensityArray", intensity);
        a.add("motionDensityArray", density);
        a.add("sleepCurveArray", curveArr.deepCopy());
        a.add("sleepState", ints(sleepState));
        a.add("sleepEventArray", ints(event));

        JsonObject rec = new JsonObject();
        rec.add("summary", summary);
        rec.add("detail", detail);
        rec.add("analysis", a);
        return rec;
    }

    /** A part of a night's record that starts with its start time and date. */
    private static JsonObject dated(int start, java.util.Calendar c) {
        JsonObject o = new JsonObject();
        o.addProperty("startTime", start);
        o.addProperty("year", c.get(java.util.Calendar.YEAR));
        o.addProperty("month", c.get(java.util.Calendar.MONTH) + 1);
        o.addProperty("week", c.get(java.util.Calendar.DAY_OF_WEEK));
        o.addProperty("weekYear", c.get(java.util.Calendar.WEEK_OF_YEAR));
        return o;
    }

    private static JsonArray ints(int[] v) {
        JsonArray a = new JsonArray();
        for (int x : v) a.add(x);
        return a;
    }
}
