/*
 * Runs one recognition session. It starts recording, waits a second, then takes consecutive
 * fixed-size slices of the recorded PCM by offset, downsamples each from 44.1 kHz to 8 kHz, adds a
 * WAV header and POSTs it with query parameters. Each exit other than an interrupted sleep posts
 * one message to eventHandler: success with the parsed EPGIdentify, content failure on cancel,
 * timeout, missing data or bad JSON, or network failure after repeated null responses. startTime
 * and identifyCount can be read from other threads while the session runs.
 */
package com.ralrebex.tv.record;

import android.os.Handler;
import android.os.Message;

import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.EPGIdentify;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.record.convert.Resampler;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.URLHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyThread extends Thread {

    public static final String TAG = "IdentifyThread";

    private AudioRecordManager recordManager;
    private Handler eventHandler;
    private long startTime;
    /**
     * Number of successful uploads in this session; guarded by this object's monitor so
     * getIdentifyCount sees a consistent value.
     */
    private Integer identifyCount = 0;
    /**
     * Read once per loop pass, so a cancel takes effect only after the current wait or upload
     * returns.
     */
    private boolean isCanceled;

    public synchronized int getIdentifyCount() {
        return identifyCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setCanceled(boolean isCanceled){
        this.isCanceled = isCanceled;
    }

    public IdentifyThread(AudioRecordManager recordManager, Handler eventHandler) {
        this.recordManager = recordManager;
        this.eventHandler = eventHandler;
    }

    @Override
    public void run() {
        setPriority(Thread.NORM_PRIORITY);
        // Record audio
        recordManager.start();
        try {
            // Gives the reader thread a second to fill the stream before the first slice is
            // requested; an interrupt here ends the thread without posting any message.
            TimeUnit.MILLISECONDS.sleep(1000);
        } catch (InterruptedException e) {
            return;
        }

        int emptyCount = 0;
        int times = 0;
        int failures = 0;
        identifyCount = 0;

        int offset = 0;
        // 196,608 bytes, which is 98,304 mono 16-bit samples, or about 2.23 s at 44.1 kHz.
        int length = 32 * 2 * 3072; // 网络传输包的大小,数据在没有写文件头的情况下
        byte[] buffer;
        int maxTime = 0;
        startTime = System.currentTimeMillis();

        while (true) {
            // to stop
            if (isCanceled) {
                eventHandler.sendEmptyMessage(Constants.MSG_HANDLER_EPG_IDENTIFY_FAILURE_CONTENT);
                break;
            }
            // Returns null until offset + length bytes exist, so slices never overlap and each one
            // covers new audio; after the stream is emptied at 2 MiB, null comes back until it
            // refills past offset + length.
            buffer = recordManager.getAudioByteArray(offset, length);
            if (buffer == null) {
                try {
                    TimeUnit.MILLISECONDS.sleep(250);
                } catch (InterruptedException e) {
                    break;
                }
                // emptyCount is never reset, so the session allows 101 waits of 250 ms in total,
                // about 25 s, before reporting a content failure.
                if (emptyCount <= 100) {
                    emptyCount++;
                    Console.i(TAG, ":> 等待数据ing");
                    continue;
                }
                eventHandler.sendEmptyMessage(Constants.MSG_HANDLER_EPG_IDENTIFY_FAILURE_CONTENT);
                break;
            }

            Console.i(TAG, "times = " + times);

            offset += buffer.length;
            // byte to little-endian short to double in [-1, 1) to 8 kHz double to short to bytes;
            // a slice of 98,304 samples becomes 17,832 samples, or 35,664 bytes before the header.
            double[] resampledData = convert(toDoubleArray(toShortArray(buffer)));
            buffer = WAVEManager.addWAVEHead(toByteArray(toShortArray(resampledData)));

            if (buffer == null) {
                eventHandler.sendEmptyMessage(Constants.MSG_HANDLER_EPG_IDENTIFY_FAILURE_CONTENT);
                break;
            }
            // request
            Console.i(TAG, "开始上传.");
            // new_query is 1 only on the first upload of a query, including the first upload after
            // a failure resets times.
            String result = uploadData(buffer, times == 0);
            Console.i(TAG, "result = " + result);
            Console.i(TAG, "上传结束.");
            if (result == null) {
                // A failure before the fourth successful upload resets times and moves on to the
                // next slice as a new query, up to the third failure. The failed slice is not
                // resent.
                if (times < 3 && ++failures < 3) {
                    times = 0;
                    continue;
                }
                eventHandler.sendEmptyMessage(Constants.MSG_HANDLER_EPG_IDENTIFY_FAILURE_NETWORK);
                break;
            }
            // times counts successful uploads in the current query; it sets new_query and limits
            // how many failures are tolerated above.
            times++;
            synchronized (this) {
                identifyCount++;
            }

            EPGIdentify epgIdentify;
            try {
                JSONObject jsonObject = new JSONObject(result);
                jsonObject = jsonObject.getJSONObject("Response");
                epgIdentify = EPGIdentify.json2EPGIdentify(null, jsonObject);
            } catch (JSONException e) {
                Console.printStackTrace(e);
                eventHandler.sendEmptyMessage(Constants.MSG_HANDLER_EPG_IDENTIFY_FAILURE_CONTENT);
                break;
            }

            // A confirmed answer with neither advertising nor list entries skips the success
            // branch and falls through to the content failure below, without waiting for more
            // audio.
            if (epgIdentify.confirm.equals("1")) {
                if (epgIdentify.containAdvertising() || !epgIdentify.list.isEmpty()) {
                    Message m = new Message();
                    m.obj = epgIdentify;
                    m.what = Constants.MSG_HANDLER_EPG_IDENTIFY_SUCCESS;
                    eventHandler.sendMessage(m);
                    break;
                }
            }
            else {
                // 如果识别不成功, 判断是否已经超过最长识别时间, 超过则退出.
                if (maxTime == 0) {
                    // Set once per session from the first unconfirmed response; a missing or
                    // non-numeric max_time leaves this 20000 ms default.
                    maxTime = 20000;
                    try {
                        maxTime = Integer.parseInt(epgIdentify.max_time);
                    } catch (Exception e) {
                    }
                }
                // Measured from startTime, which is set just before the loop, so the initial
                // one-second wait does not count toward maxTime.
                if (System.currentTimeMillis() - startTime <= maxTime) {
                    continue;
                }
            }
            eventHandler.sendEmptyMessage(Constants.MSG_HANDLER_EPG_IDENTIFY_FAILURE_CONTENT);
            break;
        }
    }

    private Map<String, String> getParameters(boolean newQuery) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", URLHelper.USER_ID);
        params.put("copyRightId", URLHelper.COPYRIGHT_ID);
        // new_query is "1" or "0"; all other values are the same for every upload in a session.
        params.put("new_query", newQuery ? "1" : "0");
        params.put("record_type", "1");
        params.put("coding", "wav");
        return params;
    }

    private String uploadData(byte[] data, boolean newQuery) {
        Map<String, String> params = getParameters(newQuery);
        HttpClient client = new HttpClient();
        // A null from requestPost is what the run loop treats as a network failure.
        return client.requestPost(URLHelper.HOST_EPG_IDENTIFY, params, data);
    }

    /**
     * 将44100sr的采样率转化为8000sr的采样率
     */
    private double[] convert(double[] originData) {
        double[] targetData = null;
        if (originData == null || originData.length == 0) {
            return targetData;
        }
        // 处理后的数据（8000sr）
        double rateRatio = 8000.0 / AudioRecordManager.SAMPLE_RATE;

        // 生成后数据的长度
        int targetLength = (int) Math.floor(originData.length * rateRatio);
        // rateRatio = 8000 / 44100 ≈ 0.18141, and the output length is the input length times this
        // ratio, rounded down.
        targetData = new double[targetLength];

        // 转之前数据的长度
        int sourceLength = originData.length;
        boolean lastPartialSample = true;

        Resampler resampler = new Resampler(false, rateRatio, rateRatio);
        resampler.process(rateRatio, originData, 0, sourceLength,
                lastPartialSample, targetData, 0, targetLength);
        return targetData;
    }

    public static short[] toShortArray(final byte[] data) {
        short[] result = null;
        if (data != null && data.length != 0) {
            ByteBuffer bb = ByteBuffer.wrap(data);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            ShortBuffer sb = bb.asShortBuffer();
            // An odd byte count drops the final byte; the remaining bytes are read as
            // little-endian pairs.
            result = new short[data.length / 2];
            sb.get(result);
        }
        return result;
    }

    public static double[] toDoubleArray(final short[] source) {
        double[] result = null;
        if (source != null && source.length != 0) {
            result = new double[source.length];
            int length = source.length;
            for (int i = 0; i < length; i++) {
                // Dividing by 32768 maps -32768 to -1.0 and 32767 to just under 1.0.
                double sample = source[i] / 32768.0;
                result[i] = sample;
            }
        }
        return result;
    }

    public static short[] toShortArray(final double[] source) {
        short[] result = null;
        if (source != null && source.length != 0) {
            result = new short[source.length];
            for (int i = 0, length = result.length; i < length; i++) {
                short sample = (short) (source[i] * 32768);
                result[i] = sample;
            }
        }
        return result;
    }

    public static byte[] toByteArray(final short[] shorts) {
        byte[] bytes = null;
        if (shorts != null && shorts.length != 0) {
            // Two bytes per sample, written little-endian to match toShortArray.
            ByteBuffer buf = ByteBuffer.allocate(shorts.length * 2);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0, length = shorts.length; i < length; i++) {
                buf.putShort(shorts[i]);
            }
            bytes = buf.array();
        }
        return bytes;
    }
}
