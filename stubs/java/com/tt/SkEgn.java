/*
 * Stand-in for the speech-scoring engine SDK (vendor JNI library, not served). It keeps the
 * native call surface the project uses and scores on the device from the PCM it is fed: 10 ms
 * frames are measured (energy, zero crossings, clipping), voiced stretches are found against the
 * measured noise floor, and pronunciation, fluency and integrity scores are derived from them and
 * from the reference text's expected length. Messages reach the callback on the engine's own
 * thread as JSON: progress {"tokenId","vad_status","sound_intensity"} (only when VAD or
 * soundIntensityEnable is on), and one final result {"tokenId","recordId","refText","eof":1,
 * "result":{"overall","pron","fluency","integrity","duration","speech_duration","words":[...]}}
 * or error {"tokenId","errId","error","eof":1}. A session ends on skegn_stop, or when no audio
 * has been fed for END_GAP_MS (NO_AUDIO_MS before the first audio).
 */
package com.tt;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class SkEgn {

    public static final int SKEGN_MESSAGE_TYPE_JSON = 1;

    /** Ends a session this long after the last audio. */
    static final long END_GAP_MS = 1000;
    /** Ends a session that got no audio at all after this long. */
    static final long NO_AUDIO_MS = 5000;

    public interface skegn_callback {
        int run(byte[] id, int type, byte[] message, int size);
    }

    private static final Map<Long, Engine> ENGINES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(0x5E0001L);

    /**
     * cfg: {"appKey","secretKey", "vad":{"enable","seek"}, and "provision" (a readable provision
     * file, native engine) or "cloud"}. Returns the engine handle, or 0 when the config is refused.
     */
    public static long skegn_new(String cfg, Context context) {
        try {
            JSONObject config = new JSONObject(cfg);
            if (config.optString("appKey").isEmpty() || config.optString("secretKey").isEmpty()) {
                return 0;
            }
            if (config.has("provision")) {
                File provision = new File(config.getString("provision"));
                if (!provision.isFile() || !provision.canRead() || provision.length() == 0) {
                    return 0;
                }
            } else if (!config.has("cloud")) {
                return 0;
            }
            JSONObject vad = config.optJSONObject("vad");
            int seek = vad == null ? 0 : vad.optInt("seek", 0);
            long handle = NEXT_HANDLE.getAndIncrement();
            Engine engine = new Engine(handle, vad != null && vad.optInt("enable") == 1, seek > 0 ? seek : 60);
            ENGINES.put(handle, engine);
            engine.start();
            return handle;
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * Opens a scoring session (a running one is dropped). The session token is written,
     * NUL-padded, into id. Returns 0, or -1 for an unknown engine or unusable params.
     */
    public static int skegn_start(long engine, String param, byte[] id, skegn_callback callback, Context context) {
        Engine e = ENGINES.get(engine);
        if (e == null || callback == null || param == null) {
            return -1;
        }
        Session session;
        try {
            session = new Session(new JSONObject(param), e, callback);
        } catch (JSONException | IllegalArgumentException ex) {
            return -1;
        }
        if (id != null) {
            byte[] token = session.token.getBytes(StandardCharsets.US_ASCII);
            Arrays.fill(id, (byte) 0);
            System.arraycopy(token, 0, id, 0, Math.min(token.length, id.length));
        }
        e.queue.add(new Object[]{Engine.START, session});
        return 0;
    }

    /** Queues size bytes of 16-bit little-endian PCM for the running session. */
    public static int skegn_feed(long engine, byte[] data, int size) {
        Engine e = ENGINES.get(engine);
        if (e == null || data == null || size <= 0) {
            return -1;
        }
        e.queue.add(new Object[]{Engine.FEED, Arrays.copyOf(data, Math.min(size, data.length))});
        return 0;
    }

    /** Ends the running session; its result follows through the callback. */
    public static int skegn_stop(long engine) {
        Engine e = ENGINES.get(engine);
        if (e == null) {
            return -1;
        }
        e.queue.add(new Object[]{Engine.STOP, null});
        return 0;
    }

    /** Drops the engine and any running session without a result. */
    public static int skegn_delete(long engine) {
        Engine e = ENGINES.remove(engine);
        if (e == null) {
            return -1;
        }
        e.queue.add(new Object[]{Engine.DELETE, null});
        return 0;
    }

    private static final class Engine extends Thread {
        static final int START = 0, FEED = 1, STOP = 2, DELETE = 3;

        final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();
        final boolean vadEnabled;
        final int vadSeek;

        Engine(long handle, boolean vadEnabled, int vadSeek) {
            super("skegn-" + Long.toHexString(handle));
            setDaemon(true);
            this.vadEnabled = vadEnabled;
            this.vadSeek = vadSeek;
        }

        @Override
        public void run() {
            Session current = null;
            long lastInput = 0;
            try {
                while (true) {
                    Object[] cmd;
                    if (current == null) {
                        cmd = queue.take();
                    } else {
                        long gap = current.frames > 0 ? END_GAP_MS : NO_AUDIO_MS;
                        cmd = queue.poll(Math.max(0, lastInput + gap - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                    }
                    int kind = cmd == null ? STOP : (Integer) cmd[0];
                    if (kind == START) {
                        current = (Session) cmd[1];
                        lastInput = System.currentTimeMillis();
                    } else if (kind == FEED) {
                        if (current != null) {
                            current.feed((byte[]) cmd[1]);
                            lastInput = System.currentTimeMillis();
                        }
                    } else if (kind == STOP) {
                        if (current != null) {
                            current.finish();
                            current = null;
                        }
                    } else {
                        return;
                    }
                }
            } catch (InterruptedException ignored) {
            }
        }
    }

    private static final class Session {
        final String token = UUID.randomUUID().toString().replace("-", "");
        final skegn_callback callback;
        final JSONObject params;
        final String refText;
        final boolean includeWords;
        final boolean echoParams;
        final boolean intensityEnabled;
        final boolean vadEnabled;
        final int vadSeek;
        final int channels;
        final int frameBytes;
        final double scale;
        final double precision;

        final byte[] carry;
        int carryLen;
        boolean headerChecked;
        float[] db = new float[256];
        float[] zcr = new float[256];
        int frames;
        long samples;
        long clipped;

        float noiseTrack = Float.NaN;
        int vadStatus;
        int lastReportedStatus;
        int voicedRun;
        int silentRun;
        int framesSinceReport;
        double dbSinceReport;

        Session(JSONObject params, Engine engine, skegn_callback callback) throws JSONException {
            JSONObject request = params.getJSONObject("request");
            String coreType = request.getString("coreType");
            if (coreType.isEmpty()) {
                throw new IllegalArgumentException("coreType");
            }
            JSONObject audio = params.optJSONObject("audio");
            int sampleRate = audio == null ? 16000 : audio.optInt("sampleRate", 16000);
            channels = Math.max(1, audio == null ? 1 : audio.optInt("channel", 1));
            if (sampleRate < 100 || (audio != null && audio.optInt("sampleBytes", 2) != 2)) {
                throw new IllegalArgumentException("audio");
            }
            this.params = params;
            this.callback = callback;
            refText = request.optString("refText", "");
            includeWords = !coreType.startsWith("para") || request.optInt("paragraph_need_word_score", 1) == 1;
            echoParams = request.optInt("getParam", 0) == 1;
            intensityEnabled = params.optInt("soundIntensityEnable", 0) == 1;
            vadEnabled = engine.vadEnabled;
            vadSeek = engine.vadSeek;
            scale = request.optDouble("scale", 100);
            double p = request.optDouble("precision", 1);
            precision = p > 0 ? p : 1;
            frameBytes = sampleRate / 100 * channels * 2;
            carry = new byte[frameBytes];
        }

        void feed(byte[] data) {
            int offset = 0;
            if (!headerChecked) {
                headerChecked = true;
                if (data.length >= 44 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F') {
                    offset = 44;
                }
            }
            while (offset < data.length) {
                int n = Math.min(frameBytes - carryLen, data.length - offset);
                System.arraycopy(data, offset, carry, carryLen, n);
                carryLen += n;
                offset += n;
                if (carryLen == frameBytes) {
                    frame(carry);
                    carryLen = 0;
                }
            }
        }

        /** Measures one 10 ms frame and updates the live voice detector. */
        private void frame(byte[] pcm) {
            int count = frameBytes / 2 / channels;
            double energy = 0;
            int crossings = 0;
            double previous = 0;
            for (int i = 0; i < count; i++) {
                double mixed = 0;
                for (int c = 0; c < channels; c++) {
                    int at = (i * channels + c) * 2;
                    int s = (short) ((pcm[at] & 0xff) | (pcm[at + 1] << 8));
                    if (s >= 32767 || s <= -32768) {
                        clipped++;
                    }
                    mixed += s / 32768.0;
                }
                mixed /= channels;
                energy += mixed * mixed;
                if (i > 0 && (mixed >= 0) != (previous >= 0)) {
                    crossings++;
                }
                previous = mixed;
            }
            samples += (long) count * channels;
            float level = (float) Math.max(-100, 20 * Math.log10(Math.sqrt(energy / count) + 1e-9));
            float zc = count > 1 ? crossings / (float) (count - 1) : 0;
            if (frames == db.length) {
                db = Arrays.copyOf(db, frames * 2);
                zcr = Arrays.copyOf(zcr, frames * 2);
            }
            db[frames] = level;
            zcr[frames] = zc;
            frames++;

            if (Float.isNaN(noiseTrack) || level < noiseTrack) {
                noiseTrack = level;
            } else {
                noiseTrack += 0.002f * (level - noiseTrack);
            }
            if (isVoiced(level, zc, threshold(noiseTrack))) {
                voicedRun++;
                silentRun = 0;
                if (voicedRun >= 5) {
                    vadStatus = 1;
                }
            } else {
                voicedRun = 0;
                silentRun++;
                if (vadEnabled && vadStatus == 1 && silentRun >= vadSeek) {
                    vadStatus = 2;
                }
            }
            framesSinceReport++;
            dbSinceReport += level;
            boolean changed = vadStatus != lastReportedStatus;
            if ((intensityEnabled && framesSinceReport >= 10) || ((intensityEnabled || vadEnabled) && changed)) {
                int intensity = (int) Math.round(clamp((dbSinceReport / framesSinceReport + 60) / 60) * 100);
                JSONObject progress = new JSONObject();
                try {
                    progress.put("tokenId", token);
                    progress.put("vad_status", vadStatus);
                    progress.put("sound_intensity", intensity);
                } catch (JSONException ignored) {
                }
                lastReportedStatus = vadStatus;
                framesSinceReport = 0;
                dbSinceReport = 0;
                send(progress);
            }
        }

        /** Scores everything fed so far and sends the final message. */
        void finish() {
            JSONObject out = new JSONObject();
            try {
                out.put("tokenId", token);
                if (frames == 0) {
                    out.put("errId", 41001);
                    out.put("error", "no audio data was fed");
                    out.put("eof", 1);
                    send(out);
                    return;
                }
                float[] sorted = Arrays.copyOf(db, frames);
                Arrays.sort(sorted);
                float noiseFloor = sorted[frames / 10];
                float threshold = threshold(noiseFloor);
                boolean[] voiced = new boolean[frames];
                for (int i = 0; i < frames; i++) {
                    voiced[i] = isVoiced(db[i], zcr[i], threshold);
                }
                // Voiced stretches that may hold short gaps (150 ms); clicks under 50 ms are dropped.
                List<int[]> segments = new ArrayList<>();
                int start = -1, last = -1, count = 0;
                for (int i = 0; i <= frames; i++) {
                    if (i < frames && !voiced[i]) {
                        continue;
                    }
                    if (start >= 0 && (i == frames || i - last > 15)) {
                        if (count >= 5) {
                            segments.add(new int[]{start, last, count});
                        }
                        start = -1;
                    }
                    if (i < frames) {
                        if (start < 0) {
                            start = i;
                            count = 0;
                        }
                        last = i;
                        count++;
                    }
                }
                int speech = 0;
                double sum = 0, squares = 0;
                for (int[] s : segments) {
                    for (int i = s[0]; i <= s[1]; i++) {
                        if (voiced[i]) {
                            speech++;
                            sum += db[i];
                            squares += db[i] * db[i];
                        }
                    }
                }
                List<String> words = words(refText);
                int[] syllables = new int[words.size()];
                int totalSyllables = 0;
                for (int i = 0; i < syllables.length; i++) {
                    syllables[i] = syllables(words.get(i));
                    totalSyllables += syllables[i];
                }

                double pron = 0, fluency = 0, integrity = 0, overall = 0, quality = 0, clipFactor = 1;
                boolean voice = speech >= 10;
                if (voice) {
                    double expected = totalSyllables * 25.0;
                    integrity = expected > 0 ? clamp(speech / (0.6 * expected)) : clamp(speech / 100.0);
                    double pauses = 0;
                    for (int i = 1; i < segments.size(); i++) {
                        int gap = segments.get(i)[0] - segments.get(i - 1)[1] - 1;
                        if (gap > 30) {
                            pauses += Math.min(25, (gap - 30) / 4.0);
                        }
                    }
                    double ratio = expected > 0 ? speech / expected : 1;
                    double slow = ratio > 2.5 ? Math.min(40, (ratio - 2.5) * 20) : 0;
                    fluency = clamp((100 - pauses - slow) / 100);
                    double mean = sum / speech;
                    double spread = Math.sqrt(Math.max(0, squares / speech - mean * mean));
                    double snr = clamp((mean - noiseFloor - 6) / 24);
                    quality = 0.5 + 0.5 * clamp(spread / 5);
                    clipFactor = 1 - Math.min(1, clipped * 20.0 / Math.max(1, samples));
                    pron = (0.4 + 0.6 * snr) * quality * clipFactor;
                    overall = pron * (0.5 + 0.25 * fluency + 0.25 * integrity) * Math.sqrt(integrity);
                }

                JSONObject result = new JSONObject();
                putScore(result, "overall", overall);
                putScore(result, "pron", pron);
                putScore(result, "fluency", fluency);
                putScore(result, "integrity", integrity);
                result.put("duration", Math.round(frames * 10.0) / 1000.0);
                result.put("speech_duration", Math.round(speech * 10.0) / 1000.0);
                if (includeWords) {
                    JSONArray details = new JSONArray();
                    int from = voice ? segments.get(0)[0] : 0;
                    int span = voice ? segments.get(segments.size() - 1)[1] + 1 - from : 0;
                    int done = 0;
                    for (int w = 0; w < words.size(); w++) {
                        int a = from + (int) ((long) span * done / totalSyllables);
                        done += syllables[w];
                        int b = from + (int) ((long) span * done / totalSyllables);
                        int hits = 0;
                        double level = 0;
                        for (int i = a; i < b; i++) {
                            if (voiced[i]) {
                                hits++;
                                level += db[i];
                            }
                        }
                        double score = 0;
                        if (voice && hits > 0) {
                            double snr = clamp((level / hits - noiseFloor - 6) / 24);
                            score = (0.4 + 0.6 * snr) * clamp(hits / (0.5 * (b - a))) * quality * clipFactor;
                        }
                        JSONObject scores = new JSONObject();
                        putScore(scores, "overall", score);
                        putScore(scores, "pron", score);
                        JSONObject time = new JSONObject();
                        time.put("start", a * 10);
                        time.put("end", b * 10);
                        JSONObject word = new JSONObject();
                        word.put("word", words.get(w));
                        word.put("scores", scores);
                        word.put("span", time);
                        details.put(word);
                    }
                    result.put("words", details);
                }
                out.put("recordId", token);
                out.put("refText", refText);
                out.put("eof", 1);
                out.put("result", result);
                if (echoParams) {
                    out.put("params", params);
                }
            } catch (JSONException ignored) {
            }
            send(out);
        }

        /** A fraction 0..1 as a score on the requested scale, rounded to the requested precision. */
        private void putScore(JSONObject target, String key, double fraction) throws JSONException {
            double value = Math.round(fraction * scale / precision) * precision;
            if (value == Math.rint(value)) {
                target.put(key, (long) value);
            } else {
                target.put(key, value);
            }
        }

        private void send(JSONObject message) {
            byte[] bytes = message.toString().getBytes(StandardCharsets.UTF_8);
            try {
                callback.run(token.getBytes(StandardCharsets.US_ASCII), SKEGN_MESSAGE_TYPE_JSON, bytes, bytes.length);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** Voice lies 12 dB over the noise floor, but never needs more than -30 dBFS nor less than -50. */
    static float threshold(float noiseFloor) {
        return Math.max(Math.min(noiseFloor + 12, -30), -50);
    }

    /** Loud enough, and not noise-like (white noise crosses zero at about every other sample). */
    static boolean isVoiced(float level, float zeroCrossingRate, float threshold) {
        return level >= threshold && zeroCrossingRate <= 0.35f;
    }

    static double clamp(double fraction) {
        return Math.max(0, Math.min(1, fraction));
    }

    /** The reference text's words without edge punctuation; each CJK ideograph counts as a word. */
    static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String token : text.trim().split("\\s+")) {
            String word = token.replaceAll("^[^\\p{L}\\p{N}']+|[^\\p{L}\\p{N}']+$", "");
            if (word.isEmpty()) {
                continue;
            }
            List<String> ideographs = new ArrayList<>();
            for (int i = 0; i < word.length(); i += Character.charCount(word.codePointAt(i))) {
                int c = word.codePointAt(i);
                if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                    ideographs.add(new String(Character.toChars(c)));
                }
            }
            words.addAll(ideographs.isEmpty() ? Collections.singletonList(word) : ideographs);
        }
        return words;
    }

    /** Vowel groups, less a silent final e; at least one. */
    static int syllables(String word) {
        String w = word.toLowerCase(Locale.US);
        int groups = 0;
        boolean inVowel = false;
        for (int i = 0; i < w.length(); i++) {
            boolean vowel = "aeiouy".indexOf(w.charAt(i)) >= 0;
            if (vowel && !inVowel) {
                groups++;
            }
            inVowel = vowel;
        }
        if (groups > 1 && w.endsWith("e") && !w.endsWith("le")) {
            groups--;
        }
        return Math.max(1, groups);
    }
}
