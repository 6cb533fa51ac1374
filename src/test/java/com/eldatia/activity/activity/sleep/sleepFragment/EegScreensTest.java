/*
 * Checks the EEG screens under Robolectric. monitoring() clears both first-run flags, turns
 * location and Bluetooth on in the shadows and creates a headset with a fixed address. It then
 * logs in, pairs and starts monitoring from the brain tab. The spectrum test builds on that state
 * and checks the chart entries, collects the labels drawn on the bar chart through an overriding
 * Canvas, and reads the live chart by reflection. The brain-weight and moon-screen tests start
 * their activities directly with an empty Intent and need no login.
 */
package com.eldatia.activity.activity.sleep.sleepFragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.webkit.WebView;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.sleep.BrainWaveDisplayActivity;
import com.eldatia.activity.activity.sleep.sleepRealTimeData.SleepRealTimeActivity;
import com.eldatia.activity.service.BleSleepManager;
import com.eldatia.activity.util.prefs.PrefsUtils;
import com.github.mikephil.charting.data.LineData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import devices.SleepHeadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The EEG screens: spectrum and live wave from the monitor and the brain-weight page when started. */
@RunWith(RobolectricTestRunner.class)
public class EegScreensTest {

    private AppDriver monitoring() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PrefsUtils.putBoolean(context, "isFirstRun", false);
        PrefsUtils.putBoolean(context, "isFirstSleepRun", false);
        // Location and Bluetooth must be enabled in the shadows, or pairing with the headset
        // cannot proceed.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The instance is not stored; the test relies only on what its constructor does.
        new SleepHeadset("A4:C1:38:00:51:EE");
        // The number is 10000000 plus up to 79999999, so it always has eight digits after "137".
        return AppDriver.launchLoggedIn("137" + (10000000 + (int) (Math.random() * 8e7)), "secret1")
                .pairHeadset().click(R.id.rd_brain).click(R.id.btn).run(500);
    }

    @Test
    public void spectrumAndLiveWaveFromTheMonitor() throws Exception {
        // 1.5 s of the driver's clock lets the headset's frames reach the spectrum screen.
        AppDriver app = monitoring().click(R.id.btn_nbfp).run(1500);
        WaveStatusActivity wave = app.top(WaveStatusActivity.class);
        // eight bands from the headset's frames: its alpha (10 Hz) outweighs the gammas
        assertEquals(8, wave.barEntries.size());
        // Index 3 is the alpha bar and index 7 the last gamma bar. The radar chart must hold
        // exactly the same value for alpha, with a tolerance of 0.
        assertTrue(wave.barEntries.get(3).getY() > 5 * wave.barEntries.get(7).getY());
        assertEquals(wave.barEntries.get(3).getY(), wave.radarEntries.get(3).getY(), 0f);
        // each band's name stands under its bar
        android.view.View bars = wave.findViewById(R.id.bc);
        java.util.List<String> names = new java.util.ArrayList<>();
        // Strings made only of digits, dots and minus signs, such as axis values, are skipped, so
        // only the band names remain, in drawing order.
        bars.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                if (!text.matches("[-\\d.]+")) names.add(text);
            }
        });
        assertEquals(java.util.Arrays.asList("低δ", "高δ", "θ", "α", "低β", "高β", "低γ", "高γ"), names);
        app.click(R.id.l4);
        // Tapping l4 opens the alpha band's explanation, which includes the lab_4 string resource.
        assertTrue(app.texts().contains("α波") && app.texts().contains(wave.getString(R.string.lab_4)));

        app.click(R.id.back);
        assertNull(BleSleepManager.getInstance().getDataListener()); // the closed screen gets no more frames
        app.click(R.id.btn_realtime).run(1000);
        // lineData is a private field, so reflection is used to read the live chart's data.
        java.lang.reflect.Field f = SleepRealTimeActivity.class.getDeclaredField("lineData");
        f.setAccessible(true);
        LineData line = (LineData) f.get(app.top(SleepRealTimeActivity.class));
        assertTrue(line.getEntryCount() >= 200); // 250 samples a second
    }

    @Test
    public void brainWeightPageDrawsItsCharts() throws Exception {
        AppDriver app = AppDriver.start(BrainWaveDisplayActivity.class, new Intent());
        int[] pages = {R.id.wb_brain_weight, R.id.wb_brain_original, R.id.wb_brain_frequent};
        for (int id : pages) {
            WebView web = app.top().findViewById(id);
            // Robolectric's WebView does not load pages. The test checks each view's requested
            // local echart URL and calls onPageFinished itself.
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("file:///android_asset/echart/sleep_brain_"));
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        }
        WebView weight = app.top().findViewById(R.id.wb_brain_weight);
        // After its pages finish, the activity pushes chart data as a javascript: URL that calls
        // doCreatChart.
        app.until(() -> shadowOf(weight).getLastLoadedUrl().startsWith("javascript:doCreatChart("));
        assertTrue(shadowOf(weight).getLastLoadedUrl().contains("{\"name\":\"XFILTER_ALPHA\"}"));
        assertTrue(app.texts().contains("0"));
        app.click(R.id.iv_prev);
        // The previous-arrow closes the activity, which leaves the driver's activity stack empty.
        assertTrue(app.stack.isEmpty());
    }

    @Test
    public void moonScreenInItsOwnActivityHoldsTheThreePages() throws Exception {
        // its moon rings animate forever: frames run only as the driver's clock runs
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        AppDriver app = AppDriver.start(com.eldatia.activity.activity.sleep.NewSleepActivity.class, new Intent()).run(500);
        android.support.v4.view.ViewPager pager = app.top().findViewById(R.id.vp);
        // The pager holds three pages; the one at index 2 shows the spectrum title.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(app.texts().contains("电池电量"));
        pager.setCurrentItem(2);
        app.run(200);
        assertTrue(app.texts().contains("脑波频谱"));
    }
}
