package com.zallalin.aplication.template;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.helpers.AppSettings;
import com.zallalin.aplication.template.startup.StartupLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as its user would under Robolectric: starts the manifest's launcher and follows
 * the screens that each one starts.
 */
final class AppDriver {

    private static final int[] PIN_KEYS = {R.id.zeroT, R.id.oneT, R.id.twoT, R.id.threeT, R.id.fourT,
            R.id.fiveT, R.id.sixT, R.id.sevenT, R.id.eightT, R.id.nineT};

    private AppDriver() {
    }

    /** Resets what lasts between tests in one JVM: the shipped settings, locked, no screen event. */
    static void reset() throws Exception {
        new StartupLoader(RuntimeEnvironment.getApplication()).load();
        AppSettings.getInstance().setUnlocked(false);
        UIApplication.userPresent = false;
    }

    /** The shipped settings with secretFolderLockMode=NO (password mode). */
    static void passwordMode() throws Exception {
        setting("secretFolderLockMode", "NO");
    }

    /** The shipped settings with key set to value. */
    static void setting(String key, String value) throws Exception {
        Properties shipped = new Properties();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(StartupLoader.SETTINGS_FILE)) {
            shipped.load(in);
        }
        Map<String, String> values = new HashMap<>();
        for (String name : shipped.stringPropertyNames()) {
            values.put(name, shipped.getProperty(name));
        }
        values.put(key, value);
        AppSettings.getInstance().setValues(values);
    }

    /** Presses the PIN pad's key of each digit, a debounce window after what came before. */
    static void typePin(Activity activity, String pin) {
        idle();
        for (char digit : pin.toCharArray()) {
            View key = activity.findViewById(PIN_KEYS[digit - '0']);
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                key.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
            }
        }
    }

    /** Starts the activity that the launcher intent of the app names. */
    static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Starts the activity that the given intent names, through its whole start-up. */
    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Starts the next activity that the given one started, or returns null when it started none. */
    static ActivityController<? extends Activity> follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /** Lets the main looper run its due work, one debounce window (1 s) later. */
    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Draws the activity's window into target/NAME.png. */
    static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
