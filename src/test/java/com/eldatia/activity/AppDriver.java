package com.eldatia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric the way the system would: launches the manifest's launcher activity,
 * lets the clock run, starts each activity the app starts, delivers results and destroys what finishes.
 * The backend stand-in is started once per test JVM and the app's server.url setting points at it.
 */
public class AppDriver {
    private static Backend backend;

    static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller; this.intent = intent; this.requestCode = requestCode;
        }
    }

    public final List<Entry> stack = new ArrayList<>();

    /** A new process per test: the app's static caches of the previous test's application start empty. */
    static void freshProcess() throws Exception {
        backend(); // before AppConfig below loads and reads server.url
        String[][] caches = {{"com.eldatia.activity.util.DbManager", "instance"},
                {"com.eldatia.activity.util.prefs.PrefsUtils", "prefs"}, {"net.tsz.afinal.FinalDb", "instances"},
                {"com.eldatia.activity.activity.sleep.alarmClock.sleepremind.LocalBroadcastDispatcher", "instance"},
                {"de.greenrobot.event.EventBus", "defaultInstance"}, {"com.eldatia.activity.ble.BleConnector", "instance"},
                {"com.eldatia.activity.bt.BleManager", "instance"}, {"com.eldatia.activity.service.BleSleepManager", "instance"},
                {"com.eldatia.activity.view.NormalDialog", "isShowing"}, {"com.eldatia.activity.util.AppUtils", "instance"},
                {"com.eldatia.activity.util.config.AppConfig", "downloadProgress"}};
        for (String[] f : caches) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            if (field.get(null) instanceof java.util.Map) ((java.util.Map<?, ?>) field.get(null)).clear();
            else if (field.getType() == boolean.class) field.setBoolean(null, false);
            else if (field.getType() == int.class) field.setInt(null, 0);
            else field.set(null, null);
        }
        // the player singleton is made once per process and listens on the (now new) event bus
        java.lang.reflect.Field player = Class.forName("com.eldatia.activity.audio.core.AudioController$SingletonHolder").getDeclaredField("instance");
        java.lang.reflect.Constructor<?> fresh = Class.forName("com.eldatia.activity.audio.core.AudioController").getDeclaredConstructor();
        player.setAccessible(true);
        fresh.setAccessible(true);
        de.greenrobot.event.EventBus.getDefault().unregister(player.get(null));
        player.set(null, fresh.newInstance());
    }

    public static synchronized Backend backend() throws Exception {
        if (backend == null) {
            backend = Backend.start(0);
            System.setProperty("server.url", backend.url());
        }
        return backend;
    }

    /** Starts the activity that the manifest declares as MAIN/LAUNCHER. */
    public static AppDriver launch() throws Exception {
        backend();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        AppDriver app = new AppDriver();
        app.open(main, -1);
        return app;
    }

    /** Stores the user (phone, fresh token, pwdStatus as the login stores it) and launches to the main screen. */
    public static AppDriver launchLoggedIn(String phone, String password) throws Exception {
        backend().addUser(phone, password);
        com.eldatia.activity.bean.UserBean user = new com.eldatia.activity.bean.UserBean();
        user.setPhoneNumber(phone);
        user.setToken(backend.login(phone));
        user.setPwdStatus(password.isEmpty() ? "1" : "0");
        com.eldatia.activity.util.DbManager.getInstance().save(user);
        com.eldatia.activity.util.prefs.PrefsUtils.putBoolean(RuntimeEnvironment.getApplication(), "Guid_is_first", true);
        return launch().until(com.eldatia.activity.activity.MainActivity.class);
    }

    /** Starts one activity directly, as a test of a screen that the app reaches elsewhere. */
    public static AppDriver start(Class<? extends Activity> type, Intent intent) throws Exception {
        backend();
        AppDriver app = new AppDriver();
        app.open(new Intent(intent).setClass(RuntimeEnvironment.getApplication(), type), -1);
        return app;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        if (!type.isInstance(top)) throw new AssertionError("on " + top + ", not " + type.getSimpleName());
        return (T) top;
    }

    private void open(Intent intent, int requestCode) throws Exception {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry e : new ArrayList<>(stack)) e.controller.get().finish();
            sweep();
        }
        if (!stack.isEmpty()) stack.get(stack.size() - 1).controller.pause().stop();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(new Entry(controller, intent, requestCode));
        controller.setup();
    }

    /** Destroys finished activities, handing a result to the one below, and resumes the new top. */
    private boolean sweep() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            Activity a = e.controller.get();
            if (!a.isFinishing() && !a.isDestroyed()) continue;
            boolean wasTop = i == stack.size() - 1;
            if (!a.isDestroyed()) {
                if (wasTop) e.controller.pause();
                e.controller.stop().destroy();
            }
            stack.remove(i);
            changed = true;
            if (wasTop && !stack.isEmpty()) {
                Entry below = stack.get(stack.size() - 1);
                if (e.requestCode >= 0) {
                    shadowOf(below.controller.get()).receiveResult(e.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                below.controller.restart().resume();
            }
        }
        return changed;
    }

    /** Follows what the app did: new activities, finished ones. */
    public void follow() throws Exception {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = sweep();
            Activity any = top() != null ? top() : Robolectric.buildActivity(Activity.class).get();
            ShadowActivity.IntentForResult next = shadowOf(any).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                open(next.intent, next.requestCode);
                changed = true;
            }
        }
    }

    /** Lets the app's clock run for the given time (its delayed messages fire), following it. */
    public AppDriver run(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            follow();
        }
        follow();
        return this;
    }

    /** Lets the app run (network replies on other threads included) until the condition holds. */
    public AppDriver until(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            follow();
            if (condition.getAsBoolean()) return this;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out on " + top());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    public <T extends Activity> AppDriver until(Class<T> type) throws Exception {
        return until(() -> type.isInstance(top()));
    }

    public AppDriver click(int id) throws Exception {
        View view = top().findViewById(id);
        if (view == null) throw new AssertionError("no view " + top().getResources().getResourceName(id) + " on " + top());
        view.performClick();
        follow();
        return this;
    }

    /** The user answers the top activity's pending runtime-permission request, delivered the way the system does. */
    public AppDriver answerPermissions(boolean allow) throws Exception {
        Activity a = top();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        if (allow) shadowOf(a.getApplication()).grantPermissions(asked.requestedPermissions);
        else java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        java.lang.reflect.Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        dispatch.setAccessible(true);
        dispatch.invoke(a, asked.requestCode, data);
        follow();
        return this;
    }

    /** Clicks a view that asks another app for a result (gallery, camera); returns that request, unanswered. */
    public ShadowActivity.IntentForResult clickOutside(int id) {
        top().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(top()).getNextStartedActivityForResult();
    }

    /** The other app answers the request, as the system delivers it to the top activity. */
    public AppDriver answer(ShadowActivity.IntentForResult asked, int resultCode, Intent data) throws Exception {
        shadowOf(top()).receiveResult(asked.intent, resultCode, data);
        follow();
        return this;
    }

    /** The user drags a finger across the view by dy pixels (down is positive: a pull to refresh). */
    public AppDriver drag(int id, float dy) throws Exception {
        View v = top().findViewById(id);
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50 * i, actions[i], x, i == 0 ? y : y + dy, 0));
        follow();
        return this;
    }

    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
    private int startId;

    /** Runs the services the app started, as the system would (create once per class, then each start command). */
    public AppDriver services() throws Exception {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), next).create());
            }
            services.get(name).withIntent(next).startCommand(0, ++startId);
        }
        follow();
        return this;
    }

    /** The running service of the class (after services()). */
    public <T extends android.app.Service> T service(Class<T> type) {
        return type.cast(services.get(type.getName()).get());
    }

    public AppDriver type(int id, String text) {
        ((TextView) top().findViewById(id)).setText(text);
        return this;
    }

    /** The user leaves the app (home) and comes back to the top activity. */
    public AppDriver leaveAndReturn() throws Exception {
        stack.get(stack.size() - 1).controller.pause().stop().restart().resume();
        follow();
        return this;
    }

    /** The user leaves the app (home) and the system then destroys the top activity. */
    public AppDriver leaveAndLetTheSystemDestroy() throws Exception {
        stack.get(stack.size() - 1).controller.pause().stop().destroy();
        follow();
        return this;
    }

    /** The screen turns: the system recreates the top activity from its saved state. */
    public AppDriver rotate() throws Exception {
        stack.get(stack.size() - 1).controller.recreate();
        follow();
        return this;
    }

    /** From the main screen: the sleep tab's device row opens the scan list; connects the one headset found, comes back. */
    public AppDriver pairHeadset() throws Exception {
        run(500).click(R.id.sleep_ble_text);
        android.widget.ListView list = top().findViewById(R.id.lv_bt_list);
        until(() -> list.getAdapter().getCount() == 1).run(100);
        list.getChildAt(0).findViewById(R.id.btn_connect).performClick();
        until(() -> dialogTexts().contains("蓝牙已连接"));
        return back().until(com.eldatia.activity.activity.MainActivity.class);
    }

    public AppDriver back() throws Exception {
        top().onBackPressed();
        follow();
        return this;
    }

    /** The texts that show on the top activity, in layout order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        if (top() != null) collect(top().getWindow().getDecorView(), out);
        return out;
    }

    static void collect(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The texts of the dialog shown last (empty when none shows). */
    public List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    /** Clicks the shown view of that id (for pages that share ids, e.g. the record tab's). */
    public AppDriver clickShown(int id) throws Exception {
        List<View> found = new ArrayList<>();
        shown(top().getWindow().getDecorView(), id, found);
        found.get(0).performClick();
        follow();
        return this;
    }

    static void shown(View view, int id, List<View> out) {
        if (!view.isShown()) return;
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shown(((ViewGroup) view).getChildAt(i), id, out);
        }
    }

    /** The shown window (a popup, say) holding a view of that id. */
    public View window(int id) {
        android.view.WindowManagerGlobal wm = android.view.WindowManagerGlobal.getInstance();
        View root = null;
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name).findViewById(id);
            if (v != null && v.isShown()) root = wm.getRootView(name);
        }
        return root;
    }

    /** Taps a view where it draws that text inside its bounds (the top or the lowest such place). */
    public AppDriver tapText(View view, String text, boolean lowest) throws Exception {
        float[] at = {-1, lowest ? -1 : Float.MAX_VALUE};
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String s, float x, float y, android.graphics.Paint paint) {
                if (s.equals(text) && x >= 0 && x < getWidth() && (lowest ? y > at[1] : y < at[1])) { at[0] = x; at[1] = y; }
            }
        });
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, at[0], at[1], 0));
        return run(100);
    }

    /** Draws the top activity's window into a PNG (needs @GraphicsMode(NATIVE)). */
    public File screenshot(File file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
