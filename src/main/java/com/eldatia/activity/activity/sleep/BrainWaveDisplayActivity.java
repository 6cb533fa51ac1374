/*
 * Shows live brain-wave and vital-sign readings on one screen. Three WebViews load local chart
 * pages, and each page's finish callback sets its own load flag. initCharts starts a Timer that
 * fires every 250 ms after a 1 s delay and posts work to the UI thread. Once all three flags are
 * true, each tick reads the latest values from static AppConfig fields, builds JSON arrays and
 * pushes them into the pages through doCreatChart calls, then refreshes the four vital-sign text
 * views. onDestroy cancels the timer.
 */
package com.eldatia.activity.activity.sleep;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.util.FilterParams;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.callback.TagClickListener;
import com.eldatia.activity.util.config.AppConfig;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大脑皮层-权重
 */
public class BrainWaveDisplayActivity extends BaseActivity {
    private Activity activity;
    private static int i = 0;


    private ImageView iv_prev;

    private TextView tv_heart_rate;
    private TextView tv_blood_oxygen;
    private TextView tv_forehead_temperature;
    private TextView tv_body_position;

    private WebView wb_brain_weight;
    private WebView wb_brain_original;
    private WebView wb_brain_frequent;

    private Timer refreshTimer = null;
    /**
     * Set by the weight chart's onPageFinished. Together with the other two flags it gates every
     * refresh, so no chart or text view is updated until all three pages have loaded.
     */
    private boolean isLoadFinished = false;//雷达图是否加载完

    private boolean isLoadFinished2 = false;//原始图是否加载完

    private boolean isLoadFinished3 = false;//分频图是否加载完

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_brain_weight);
        activity = this;
        initViews();
    }

    private void initViews() {
        iv_prev = (ImageView) findViewById(R.id.iv_prev);
        // The back arrow finishes the activity, and onDestroy then stops the refresh timer.
        iv_prev.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                BrainWaveDisplayActivity.this.finish();
            }
        });
        tv_heart_rate = (TextView) findViewById(R.id.tv_heart_rate);
        tv_blood_oxygen = (TextView) findViewById(R.id.tv_blood_oxygen);
        tv_forehead_temperature = (TextView) findViewById(R.id.tv_forehead_temperature);
        tv_body_position = (TextView) findViewById(R.id.tv_body_position);

        wb_brain_weight = (WebView) findViewById(R.id.wb_brain_weight);
        wb_brain_frequent = (WebView) findViewById(R.id.wb_brain_frequent);
        wb_brain_original = (WebView) findViewById(R.id.wb_brain_original);
        initCharts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks. Without it the timer thread would keep posting work that
        // touches the WebViews of a destroyed activity.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }


    /**
     * Configures the three WebViews, loads each chart page from the app's assets and attaches
     * clients that flip the load flags. It then starts the refresh timer, whose ticks do nothing
     * until all three flags are set.
     */
    private void initCharts() {
        configureWebView(wb_brain_weight);
        configureWebView(wb_brain_original);
        configureWebView(wb_brain_frequent);
        
        
        wb_brain_weight.loadUrl("file:///android_asset/echart/sleep_brain_weight.html");
        wb_brain_weight.setWebChromeClient(new WebChromeClient());
        // onPageFinished runs on the UI thread, the same thread that reads the flag inside the
        // timer's posted Runnable.
        wb_brain_weight.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoadFinished = true;
                Logger2.getInstance().log("雷达图true");
            }
        });

        wb_brain_original.loadUrl("file:///android_asset/echart/sleep_brain_original.html");
        wb_brain_original.setWebChromeClient(new WebChromeClient());
        wb_brain_original.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoadFinished2 = true;
                Logger2.getInstance().log("原始图true");
            }
        });
        wb_brain_frequent.loadUrl("file:///android_asset/echart/sleep_brain_frequent.html");
        wb_brain_frequent.setWebChromeClient(new WebChromeClient());
        wb_brain_frequent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoadFinished3 = true;
                Logger2.getInstance().log("分频图true");
            }
        });
        // schedule(task, 1000, 250) waits one second and then repeats every 250 ms. The TimerTask
        // runs on the timer's own thread, so all view work is handed to runOnUiThread.
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //雷达图
                        if (isLoadFinished && isLoadFinished2 && isLoadFinished3) {
                            // Each name is a key into the map returned by
                            // FilterParams.buildFilterParams and also becomes one radar indicator,
                            // so this order sets the order of both the indicators and the values.
                            String[] name = new String[]{
                                    "XFILTER_ALPHA",
                                    "XFILTER_BETA",
                                    "XFILTER_THETA",
                                    "XFILTER_DELTA",
                                    "HIGH_XFILTER_ALPHA",
                                    "HIGH_XFILTER_BETA",
                                    "HIGH_XFILTER_THETA",
                                    "HIGH_XFILTER_DELTA"
                            };
                            JSONArray jsonArray = new JSONArray();
                            JSONArray jsonArray2 = new JSONArray();
                            //填充脑权重数据
                            Double[] filterValues = new Double[8];
                            fillFilterValues(filterValues);
                            //利用filterValues进行计算
                            Map<String, Double> filterParams = FilterParams.buildFilterParams(filterValues);
                            JSONObject jsonObject = new JSONObject();
                            JSONArray jsonArray1 = new JSONArray();
                            // intValue truncates toward zero, e.g. 3.9 becomes 3. A null value is
                            // left out, so the array can hold fewer than eight entries.
                            for (int j = 0; j < 8; j++) {
                                Double value = filterParams.get(name[j]);
                                if (value != null) {
                                    jsonArray1.put(value.intValue());
                                }
                            }
                            // Produces a data array holding one object, e.g.
                            // [{"value":[3,5,...]}], which is the second argument to doCreatChart.
                            try {
                                jsonObject.put("value", jsonArray1);
                                jsonArray2.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Builds the indicator list [{"name":"XFILTER_ALPHA"},...] with one
                            // object per name, always all eight whatever nulls were skipped above.
                            for (int i1 = 0; i1 < name.length; i1++) {
                                JSONObject chartBean = new JSONObject();
                                try {
                                    chartBean.put("name", name[i1]);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                jsonArray.put(chartBean);
                            }
                            Log.i("BrainWaveDisplay-0-", "" + jsonArray.toString());
                            Log.i("BrainWaveDisplay-data-", "" + jsonArray2.toString());
                            // JSON text is valid JavaScript literal syntax, so the arrays can be
                            // spliced straight into the javascript: URL as call arguments.
                            wb_brain_weight.loadUrl("javascript:doCreatChart(" + jsonArray + "," + jsonArray2 + ");");

                            //原始数据
                            JSONArray xData = new JSONArray();
                            JSONArray yData = new JSONArray();
                            try {
                                // Adds one empty x label per sample so both arrays keep the same
                                // length. Any exception while reading the samples is swallowed,
                                // and the chart gets whatever was copied before it.
                                for (int i2 = 0; i2 < AppConfig.rawWaveData.length(); i2++) {
                                    xData.put("");
                                    yData.put(AppConfig.rawWaveData.get(i2));
                                }
                            } catch (Exception e) {
                            }
                            wb_brain_original.loadUrl("javascript:doCreatChart(" + xData + "," + yData + ");");

                            //分频图
                            JSONArray jsonArray11 = new JSONArray();
                            Double[] filterValues1 = new Double[8];
                            // Frequency values come straight from AppConfig, with no FilterParams
                            // step.
                            fillFrequencyValues(filterValues1);

                            JSONObject jsonObject1 = new JSONObject();
                            JSONArray jsonArray12 = new JSONArray();
                            // Adding 0.5 before intValue rounds non-negative values half up, e.g.
                            // 3.5 → 4.0 → 4 and 3.4 → 3.9 → 3. Null entries are skipped.
                            for (int j = 0; j < 8; j++) {
                                Double value = filterValues1[j];
                                if (value != null) {
                                    jsonArray12.put(Double.valueOf(value + 0.5).intValue());
                                }
                            }
                            try {
                                jsonObject1.put("value", jsonArray12);
                                jsonArray11.put(jsonObject1);
                                Log.i("BrainWaveDisplay-00-", "" + jsonArray11.toString());
                                // The frequency page takes a single argument: the one-element
                                // [{"value":[...]}] array.
                                wb_brain_frequent.loadUrl("javascript:doCreatChart(" + jsonArray11 + ");");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // String concatenation turns the AppConfig readings into text,
                            // whatever their type.
                            tv_heart_rate.setText("" + AppConfig.heartRate);
                            tv_blood_oxygen.setText("" + AppConfig.bloodOxygen);
                            tv_forehead_temperature.setText("" + AppConfig.foreheadTemperature);
                            // Codes 0x01 to 0x07 each set a posture label. Any other code leaves
                            // the view showing its previous text.
                            switch (AppConfig.bodyPosition) {
                                case 0x01:
                                    tv_body_position.setText("运动");
                                    break;
                                case 0X02:
                                    tv_body_position.setText("仰卧");
                                    break;
                                case 0X03:
                                    tv_body_position.setText("右侧卧");
                                    break;
                                case 0X04:
                                    tv_body_position.setText("左侧卧");
                                    break;
                                case 0X05:
                                    tv_body_position.setText("俯卧");
                                    break;
                                case 0X06:
                                    tv_body_position.setText("倒立");
                                    break;
                                case 0X07:
                                    tv_body_position.setText("直立");

                                    break;
                            }
                        }

                    }
                });
            }
        }, 1000, 250);
    }

    /**
     * Copies the eight filter readings from AppConfig in the same slot order as the name array.
     * The caller must pass an array with at least eight slots.
     */
    private void fillFilterValues(Double[] filterValues) {
        filterValues[0] = AppConfig.xFilterAlpha;
        filterValues[1] = AppConfig.xFilterBeta;
        filterValues[2] = AppConfig.xFilterTheta;
        filterValues[3] = AppConfig.xFilterDelta;
        filterValues[4] = AppConfig.highXFilterAlpha;
        filterValues[5] = AppConfig.highXFilterBeta;
        filterValues[6] = AppConfig.highXFilterTheta;
        filterValues[7] = AppConfig.highXFilterDelta;
    }

    /**
     * 填充分频数据
     */
    private void fillFrequencyValues(Double[] filterValues) {
        // Uses the same slot order as fillFilterValues: indices 0 to 3 take the plain fields and 4
        // to 7 the high-prefixed ones.
        filterValues[0] = AppConfig.frequencyAlpha;
        filterValues[1] = AppConfig.frequencyBeta;
        filterValues[2] = AppConfig.frequencyTheta;
        filterValues[3] = AppConfig.frequencyDelta;
        filterValues[4] = AppConfig.highFrequencyAlpha;
        filterValues[5] = AppConfig.highFrequencyBeta;
        filterValues[6] = AppConfig.highFrequencyTheta;
        filterValues[7] = AppConfig.highFrequencyDelta;
    }

    /**
     * JavaScript must be enabled, or the javascript: calls from the timer would do nothing and the
     * chart pages could not draw.
     */
    private void configureWebView(WebView wb) {
        WebSettings settings = wb.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
    }

    Double[] datas = new Double[8];

}
