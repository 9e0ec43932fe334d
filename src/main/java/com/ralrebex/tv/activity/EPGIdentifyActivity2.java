/*
 * Runs a TV-recognition screen that listens through the microphone and opens a result screen for
 * what it hears. Recorded buffers go two ways: AudioRecordManager's callback draws a volume curve
 * and feeds each buffer to the ACR decoder, while an IdentifyThread reads from the same recorder
 * and posts a message to the handler when it finishes. A decoder hit opens a web page. A handler
 * result either leaves for another screen, shows a list of channels, or shows a retry prompt. The
 * shared isCanceled flag and the current identifyThread decide whether late results still count,
 * and each outcome sends one log request with result, attempt count and elapsed seconds.
 */
package com.ralrebex.tv.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.acr.AcrDecoderJNI;
import com.ralrebex.tv.adapter.EPGIdentityAdapter;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.EPGIdentify;
import com.ralrebex.tv.model.EPGTV;
import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.record.AudioConvert;
import com.ralrebex.tv.record.AudioRecordManager;
import com.ralrebex.tv.record.IdentifyThread;
import com.ralrebex.tv.record.SoundManager;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.URLHelper;
import com.ralrebex.tv.widget.CurveFrameLayout;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identification screen; the logged result codes are 1 for a success message, 0 for any other
 * handler message, and 2 when forceStop ends the session.
 */
public class EPGIdentifyActivity2 extends BaseActivity {
    public static final String TAG = "EPGIdentifyActivity2";
    private ImageButton ivClose;
    private TextView tvIdentifyState, tvRetry, tvIdentifyAcr;
    private LinearLayout llEpg;
    private ListView lvEpg;
    private AudioRecordManager recordManager;
    private IdentifyThread identifyThread;
    /**
     * Set by forceStop and onDestroy; once true, the handler drops every later identify message,
     * so neither the UI nor the log is touched again.
     */
    private boolean isCanceled = false;
    private CurveFrameLayout layoutCurve;

    /**
     * The decoder keeps its state across calls, so it receives every recorded buffer in order
     * through decodeByACR.
     */
    private AcrDecoderJNI acrDecoder = new AcrDecoderJNI();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated by hand so that the bottom-to-top animation can start on the root
        // view before it becomes the content view.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_epg_identify2, null);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom2top);
        view.startAnimation(animation);
        setContentView(view);

        // Order matters: setListener and init use the views that findView looks up.
        findView();
        setListener();
        init();
    }

    @Override
    public void findView() {
        layoutCurve = (CurveFrameLayout) findViewById(R.id.layout_curve);
        // The curve area is made square with a side of three fifths of the screen width, using
        // integer division first; a 1080 px wide screen gives 1080 / 5 * 3 = 648 px.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 宽、高度
        int width = dm.widthPixels / 5 * 3;
        Console.d(TAG, "width = " + width);
        ViewGroup.LayoutParams lp = layoutCurve.getLayoutParams();
        lp.height = width;
        lp.width = width;

        ivClose = (ImageButton) findViewById(R.id.iv_close);
        tvIdentifyState = (TextView) findViewById(R.id.tv_identify_state);
        tvIdentifyAcr = (TextView) findViewById(R.id.tv_identify_acr);
        tvRetry = (TextView) findViewById(R.id.tv_retry);
        llEpg = (LinearLayout) findViewById(R.id.ll_epg);
        lvEpg = (ListView) findViewById(R.id.lv_epg);
        // An empty header view occupies list position 0, so every adapter index is the click
        // position minus one.
        lvEpg.addHeaderView(new View(this));
    }

    @Override
    public void setListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing goes through the same path as Back, so the session is stopped and logged
                // with result 2 before the screen ends.
                onBackPressed();
            }
        });

        tvRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tvIdentifyState.setText(getString(R.string.identifying_tv));
                tvIdentifyState.setTextColor(Color.parseColor("#4cf4ff"));
                tvRetry.setVisibility(View.GONE);
                llEpg.setVisibility(View.GONE);
                // The recorder's buffered audio is cleared before a new thread starts, so the new
                // attempt does not use the samples of the failed one.
                recordManager.clear();

                startIndentify();
            }
        });

        lvEpg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The header view makes the ListView wrap the adapter, so the EPGIdentityAdapter
                // is unwrapped first and the position is shifted by one.
                HeaderViewListAdapter ha = (HeaderViewListAdapter) arg0.getAdapter();
                EPGIdentityAdapter adapter = (EPGIdentityAdapter) ha.getWrappedAdapter();
                EPGTV epgtv = adapter.getItem(arg2 - 1);
                Console.d(TAG, "onItemClick tv id = " + epgtv.id + "column id = " + epgtv.columns.columns.get(0).id);
                Intent intent = new Intent(EPGIdentifyActivity2.this, MainActivity.class);
                intent.putExtra("tvId", epgtv.id);
                // Only the first column of the chosen channel is passed, so each listed channel
                // must have at least one column.
                intent.putExtra("columnId", epgtv.columns.columns.get(0).id);
                startActivity(intent);
                finish();
                // Passing 0 for both animations switches to MainActivity with no transition.
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void init() {
        recordManager = new AudioRecordManager();
        // If the recorder could not be set up, it is released and the screen closes at once, so
        // identification never starts and identifyThread stays null.
        if (recordManager.isInitialized()) {
            recordManager.setVolumeCallback(new AudioRecordManager.VolumeCallback() {

                @Override
                public void volumeEvent(int volume) {
                }

                @Override
                public void onRead(byte[] bytes) {
                    AudioConvert ac = AudioConvert.getInstance();
                    int volume = ac.calculateVolume(bytes);

                    // The absolute sine keeps the wave offset between 0 and 1 whatever the volume,
                    // so the curve height stays bounded.
                    double sin = Math.abs(Math.sin(volume));

                    int v = layoutCurve.getHeight() / 3;
                    // Points fall between two thirds of the view height and 35 px above it; with a
                    // 648 px view, v = 216 and y runs from 432 when sin is 0 down to 397 when sin
                    // is 1.
                    int y = v * 2 - (int) (35 * sin);
                    layoutCurve.addPoint(y);
                    // postInvalidate queues the redraw on the UI thread, so the curve can be
                    // updated from the callback.
                    layoutCurve.postInvalidate();

                    // The raw bytes are taken as 16-bit little-endian samples before they go to
                    // the ACR decoder.
                    short[] shorts = toShortArray(bytes);
                    decodeByACR(shorts);
                }

                @Override
                public void onRead(short[] data) {
                }
            });

            startIndentify();
        } else {
            recordManager.release();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        forceStop();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroy without Back also ends the identify thread, and its late results are ignored.
        isCanceled = true;
        // The thread can be null here when the recorder failed to initialize in init.
        if (identifyThread != null) {
            identifyThread.setCanceled(true);
            identifyThread.interrupt();
        }
        recordManager.release();
    }

    /**
     * Reads the bytes as little-endian 16-bit values, so {0x34, 0x12} becomes 0x1234. An odd
     * trailing byte is dropped because the length is halved. Null or empty input returns null.
     */
    public static short[] toShortArray(byte[] array) {
        if (array == null || array.length == 0)
            return null;

        ByteBuffer bb = ByteBuffer.wrap(array);

        bb.order(ByteOrder.LITTLE_ENDIAN);
        ShortBuffer sb = bb.asShortBuffer();

        short[] buffer = new short[array.length / 2];
        sb.get(buffer);

        return buffer;
    }

    private void decodeByACR(short[] buffer) {
        // Called once per recorded buffer; the decoder returns true only when it has recognised a
        // code.
        boolean flag = acrDecoder.DecodeProcess(buffer);
        Log.d(TAG, "acr flag = " + flag);
        if (flag) {
            // Stopping before leaving sets isCanceled, so a later IdentifyThread message does not
            // also open a screen or send a second log.
            forceStop();
            String url = acrDecoder.GetUrl();
            Log.d(TAG, "acr url = " + url);
            openUrl("http://" + url);
            finish();
        }
    }

    /**
     * Opens the given address in WebViewActivity and does nothing for a null or empty string.
     */
    private void openUrl(String url) {
        if (url == null || url.length() == 0)
            return;

        Intent i = new Intent();
        i.setClass(this, WebViewActivity.class);
        i.putExtra("intent_url", url);
        startActivity(i);
    }

    /**
     * Recording starts before the thread is made, so the new thread reads from a running recorder.
     * A previous thread still alive is cancelled and interrupted, and only the newest thread can
     * then deliver results.
     */
    private void startIndentify() {
        recordManager.start();
        if (identifyThread != null) {
            if (identifyThread.isAlive()) {
                identifyThread.setCanceled(true);
                identifyThread.interrupt();
            }
        }

        // The thread receives the shared recorder and this handler, and reports its result as a
        // Message whose what field picks the case below.
        identifyThread = new IdentifyThread(recordManager, handler);
        identifyThread.start();
    }

    /**
     * Created during activity construction, so it runs on the main thread and can update views
     * directly.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Console.d(TAG, "识别结束");

            if (!isCanceled) {
                int result = 0;
                // Count and elapsed time are read from the current identifyThread, which is the
                // thread started last by startIndentify.
                int count = identifyThread.getIdentifyCount();
                // Elapsed time is cut to whole seconds; a thread started 12.9 s ago logs 12.
                int times = (int) ((System.currentTimeMillis() - identifyThread.getStartTime()) / 1000);

                SoundManager sm = new SoundManager();
                switch (msg.what) {
                    case Constants.MSG_HANDLER_EPG_IDENTIFY_SUCCESS:
                        // The recorder is stopped only on success; after a failure it keeps
                        // running until Retry or the screen closes.
                        recordManager.stop();
                        sm.playAssetsSound(getApplicationContext(), "identify_success.mp3");
                        result = 1;
                        // On success the message object must be the parsed EPGIdentify.
                        EPGIdentify epgIdentify = (EPGIdentify) msg.obj;
                        open(EPGIdentifyActivity2.this, epgIdentify);
                        break;
                    // Content and network failures show the same red failure text and Retry
                    // button; only the message code differs.
                    case Constants.MSG_HANDLER_EPG_IDENTIFY_FAILURE_CONTENT:
                        sm.playAssetsSound(getApplicationContext(), "identify_failure.wav");
                        tvIdentifyState.setText(getString(R.string.identifying_tv_failed));
                        tvIdentifyState.setTextColor(Color.parseColor("#e73269"));
                        tvRetry.setVisibility(View.VISIBLE);
                        llEpg.setVisibility(View.GONE);
                        break;
                    case Constants.MSG_HANDLER_EPG_IDENTIFY_FAILURE_NETWORK:
                        sm.playAssetsSound(getApplicationContext(), "identify_failure.wav");
                        tvIdentifyState.setText(getString(R.string.identifying_tv_failed));
                        tvIdentifyState.setTextColor(Color.parseColor("#e73269"));
                        tvRetry.setVisibility(View.VISIBLE);
                        llEpg.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

                // Each handled message is logged, including unknown codes, which are logged with
                // result 0.
                String parameters = createIdentifyLog(Integer.toString(result), Integer.toString(count),
                        Integer.toString(times));
                sendLog(parameters);
            }
        }
    };

    /**
     * Picks the next screen from the parsed result. The advertising check comes first and wins
     * even when several channels match. More than one channel shows the list here. One channel
     * opens MainActivity directly only if its first column has a non-empty active_id, and shows
     * the list otherwise. An empty list just closes the screen.
     */
    public void open(Context context, EPGIdentify epgIdentify) {
        if (epgIdentify.containAdvertising()) {
            Console.d(TAG, "识别结果包含广告");
            Intent intent = new Intent(context, AdWebActivity.class);
            intent.putExtra("intent_name_identify", epgIdentify);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.zoom_in, 0);
            return;
        }

        if (epgIdentify.list.size() > 1) {
            Console.d(TAG, "识别结果为多台");
            showIdentifySuccessView(epgIdentify);
            return;
        }

        if (epgIdentify.list.size() == 1) {
            Console.d(TAG, "识别结果为单台");
            EPGTV epgTV = epgIdentify.list.get(0);
            if (epgTV.columns.columns.get(0).active_id.length() > 0) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("tvId", epgTV.id);
                intent.putExtra("columnId", epgTV.columns.columns.get(0).id);
                intent.putExtra("active_id", epgTV.columns.columns.get(0).active_id);
                intent.putExtra("active_domain", epgTV.columns.columns.get(0).active_domain);
                intent.putExtra("activity_type", epgTV.columns.columns.get(0).active_type);
                // These extras carry the first column's active data together with the auto-active
                // flag for MainActivity.
                intent.putExtra("is_auto_active", true);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.zoom_in, 0);
            } else {
                showIdentifySuccessView(epgIdentify);
            }
        } else {
            Console.d(TAG, "epgIdentify.list.size() = " + epgIdentify.list.size());
            finish();
        }
    }

    /**
     * Switches the screen to the result state: the ACR hint and Retry are hidden, the channel list
     * is filled, and the curve is set to state 1.
     */
    private void showIdentifySuccessView(EPGIdentify epgIdentify) {
        tvIdentifyAcr.setVisibility(View.GONE);
        tvIdentifyState.setText(getString(R.string.identify_success));
        tvRetry.setVisibility(View.GONE);
        llEpg.setVisibility(View.VISIBLE);

        EPGIdentityAdapter adapter = new EPGIdentityAdapter(this, epgIdentify);
        lvEpg.setAdapter(adapter);

        layoutCurve.setState(1);
        layoutCurve.postInvalidate();
    }

    /**
     * Builds the query string for one identify log from the result code, attempt count and elapsed
     * seconds, all as decimal strings.
     */
    private String createIdentifyLog(String result, String count, String times) {
        List<Parameter> list = new ArrayList<Parameter>();
        list.add(new Parameter("result", result));
        list.add(new Parameter("count", count));
        list.add(new Parameter("times", times));
        return URLHelper.getParamsString(this, list, true);
    }

    private void sendLog(String parameters) {
        Console.d(TAG, "识别日志参数：" + parameters);
        // The log endpoint and parameters are passed as the first and second AsyncTask arguments,
        // which upload reads as params[0] and params[1].
        String[] params = { URLHelper.HOST_EPG_IDENTIFY_RESULT, parameters };
        new LogTask().execute(params);
    }

    /**
     * Sends one identify log in the background, trying a second time only when the first attempt
     * returns null.
     */
    private class LogTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = upload(params);
            if (result == null) {
                result = upload(params);
            }

            return result;
        }

        /**
         * Returns the raw response text only when its Response object has result_code "0". A
         * network error, invalid JSON, missing Response or any other code gives null.
         */
        private String upload(String... params) {
            HttpClient client = new HttpClient();
            try {
                String result = client.httpGet(params[0], params[1]);
                JSONObject response = new JSONObject(result).getJSONObject("Response");
                if (response != null && response.has("result_code")) {
                    if (response.getString("result_code").equals("0")) {
                        return result;
                    }
                }
            } catch (Exception e) {
                Console.printStackTrace(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The outcome is only logged; neither failure nor success changes the screen.
            Console.d(TAG, "result = " + result);
        }
    }

    /**
     * Ends the session started by startIndentify and logs it with result 2. The flag is set first
     * so that a message the thread posts during shutdown is ignored by the handler. It needs
     * identifyThread to be set.
     */
    private void forceStop() {
        isCanceled = true;

        identifyThread.setCanceled(true);
        identifyThread.interrupt();
        recordManager.stop();

        int count = identifyThread.getIdentifyCount();
        // Uses the same whole-second elapsed time as the handler, measured from the thread's start
        // time.
        int times = (int) ((System.currentTimeMillis() - identifyThread.getStartTime()) / 1000);
        String parameters = createIdentifyLog("2", Integer.toString(count), Integer.toString(times));
        sendLog(parameters);
    }

    /**
     * Builds an EPGIdentify from a fixed JSON literal that holds six identical channel entries,
     * each with three programme entries, and returns null if parsing throws a JSONException.
     */
    public EPGIdentify getEPGIdentify() {
        String epg = "{\"Response\":{\"TimeStamp\":\"2013-07-09 15:27:07\",\"max_time\":20000,\"APIVersion\":\"1.3.0\",\"result-code\":\"0\",\"confirm\":\"0\",\"epgs\":["
                + "{\"id\":\"223\",\"epg\":[{\"active_status\":\"0\",\"id\":\"3104414\",\"name\":\"2013年全国超级卡车大赛-湖南新田站\",\"img\":\"http://img.example/material/0/137.jpg\",\"type\":\",1,\",\"end\":\"2013-07-09 15:59:00\",\"begin\":\"2013-07-09 14:30:00\"},{\"active_status\":\"0\",\"id\":\"3052930\",\"name\":\"实况录像-“梅西和他的朋友们”-慈善足球赛\",\"img\":\"http://img.example/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 16:59:00\",\"begin\":\"2013-07-09 16:00:00\"},{\"active_status\":\"0\",\"id\":\"3104447\",\"name\":\"实况录像-2013年世界沙滩排球锦标赛精彩1\",\"img\":\"http://img.example/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 17:59:00\",\"begin\":\"2013-07-09 17:00:00\"}],\"name\":\"CCTV-5\",\"img\":\"http://img.example/material/0/106.png\"}, "
                + "{\"id\":\"223\",\"epg\":[{\"active_status\":\"0\",\"id\":\"3104414\",\"name\":\"2013年全国超级卡车大赛-湖南新田站\",\"img\":\"http://img.example/material/0/137.jpg\",\"type\":\",1,\",\"end\":\"2013-07-09 15:59:00\",\"begin\":\"2013-07-09 14:30:00\"},{\"active_status\":\"0\",\"id\":\"3052930\",\"name\":\"实况录像-“梅西和他的朋友们”-慈善足球赛\",\"img\":\"http://img.example/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 16:59:00\",\"begin\":\"2013-07-09 16:00:00\"},{\"active_status\":\"0\",\"id\":\"3104447\",\"name\":\"实况录像-2013年世界沙滩排球锦标赛精彩1\",\"img\":\"http://img.example/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 17:59:00\",\"begin\":\"2013-07-09 17:00:00\"}],\"name\":\"CCTV-5\",\"img\":\"http://img.example/material/0/106.png\"}, "
                + "{\"id\":\"223\",\"epg\":[{\"active_status\":\"0\",\"id\":\"3104414\",\"name\":\"2013年全国超级卡车大赛-湖南新田站\",\"img\":\"http://img.example/material/0/137.jpg\",\"type\":\",1,\",\"end\":\"2013-07-09 15:59:00\",\"begin\":\"2013-07-09 14:30:00\"},{\"active_status\":\"0\",\"id\":\"3052930\",\"name\":\"实况录像-“梅西和他的朋友们”-慈善足球赛\",\"img\":\"http://img.example/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 16:59:00\",\"begin\":\"2013-07-09 16:00:00\"},{\"active_status\":\"0\",\"id\":\"3104447\",\"name\":\"实况录像-2013年世界沙滩排球锦标赛精彩1\",\"img\":\"http://img.example/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 17:59:00\",\"begin\":\"2013-07-09 17:00:00\"}],\"name\":\"CCTV-5\",\"img\":\"http://img.example/material/0/106.png\"}, "
                + "{\"id\":\"223\",\"epg\":[{\"active_status\":\"0\",\"id\":\"3104414\",\"name\":\"2013年全国超级卡车大赛-湖南新田站\",\"img\":\"http://img.example/material/0/137.jpg\",\"type\":\",1,\",\"end\":\"2013-07-09 15:59:00\",\"begin\":\"2013-07-09 14:30:00\"},{\"active_status\":\"0\",\"id\":\"3052930\",\"name\":\"实况录像-“梅西和他的朋友们”-慈善足球赛\",\"img\":\"http://img.example/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 16:59:00\",\"begin\":\"2013-07-09 16:00:00\"},{\"active_status\":\"0\",\"id\":\"3104447\",\"name\":\"实况录像-2013年世界沙滩排球锦标赛精彩1\",\"img\":\"http://img.example/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 17:59:00\",\"begin\":\"2013-07-09 17:00:00\"}],\"name\":\"CCTV-5\",\"img\":\"http://img.example/material/0/106.png\"}, "
                + "{\"id\":\"223\",\"epg\":[{\"active_status\":\"0\",\"id\":\"3104414\",\"name\":\"2013年全国超级卡车大赛-湖南新田站\",\"img\":\"http://img.example/material/0/137.jpg\",\"type\":\",1,\",\"end\":\"2013-07-09 15:59:00\",\"begin\":\"2013-07-09 14:30:00\"},{\"active_status\":\"0\",\"id\":\"3052930\",\"name\":\"实况录像-“梅西和他的朋友们”-慈善足球赛\",\"img\":\"http://img.example/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 16:59:00\",\"begin\":\"2013-07-09 16:00:00\"},{\"active_status\":\"0\",\"id\":\"3104447\",\"name\":\"实况录像-2013年世界沙滩排球锦标赛精彩1\",\"img\":\"http://img.example/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 17:59:00\",\"begin\":\"2013-07-09 17:00:00\"}],\"name\":\"CCTV-5\",\"img\":\"http://img.example/material/0/106.png\"}, "
                + "{\"id\":\"223\",\"epg\":[{\"active_status\":\"0\",\"id\":\"3104414\",\"name\":\"2013年全国超级卡车大赛-湖南新田站\",\"img\":\"http://img.example/material/0/137.jpg\",\"type\":\",1,\",\"end\":\"2013-07-09 15:59:00\",\"begin\":\"2013-07-09 14:30:00\"},{\"active_status\":\"0\",\"id\":\"3052930\",\"name\":\"实况录像-“梅西和他的朋友们”-慈善足球赛\",\"img\":\"http://img.example/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 16:59:00\",\"begin\":\"2013-07-09 16:00:00\"},{\"active_status\":\"0\",\"id\":\"3104447\",\"name\":\"实况录像-2013年世界沙滩排球锦标赛精彩1\",\"img\":\"http://img.example/material/0/137.jpg\",\"type\":\",11,\",\"end\":\"2013-07-09 17:59:00\",\"begin\":\"2013-07-09 17:00:00\"}],\"name\":\"CCTV-5\",\"img\":\"http://img.example/material/0/106.png\"}"
                + "]}}";
        Console.d(TAG, "epg = " + epg);
        EPGIdentify epgIdentify = null;
        try {
            JSONObject jsonObject = new JSONObject(epg).getJSONObject("Response");
            // Parsing starts at the Response object, the same top-level key that upload checks in
            // server replies.
            epgIdentify = EPGIdentify.json2EPGIdentify(this, jsonObject);
        } catch (JSONException e) {
            Console.d(TAG, e.getMessage());
        }

        return epgIdentify;
    }
}
