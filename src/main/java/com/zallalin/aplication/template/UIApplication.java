/*
 * Sets up the app process: it configures the shared ImageLoader, loads app settings if they are
 * not yet loaded, and listens for screen on and off broadcasts. Turning the screen off marks
 * AppSettings as not unlocked. The next screen-on after an off sets the static userPresent flag.
 */
package com.zallalin.aplication.template;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.facebook.ads.AdSettings;
import com.zallalin.aplication.template.startup.StartupLoader;
import com.zallalin.aplication.template.helpers.AppSettings;

public class UIApplication extends Application {

    // receiver for screen on/off events
    public static boolean userPresent = false;
    /**
     * Makes sure userPresent is set only by a screen-on that follows a screen-off, not by the
     * first screen-on after registration.
     */
    boolean screenWasOff = false;
    BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (screenWasOff) {
                    screenWasOff = false;
                    userPresent = true;
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenWasOff = true;
                // Every screen-off clears the unlocked state held in AppSettings.
                AppSettings.getInstance().setUnlocked(false);
            }
        }
    };

    protected void initImageLoader() {
        // Turns on disk caching, scales images exactly to their target size, and decodes with
        // RGB_565, which uses 2 bytes per pixel instead of 4.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Weak references let cached bitmaps be collected under memory pressure, and only one size
        // of each image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Application.onCreate runs before any activity is created, so ImageLoader is configured
        // before any screen starts.
        initImageLoader();

        // This is the same guarded load as in SetPasswordActivity; the isLoaded check stops a
        // second load once settings are in.
        if (!AppSettings.getInstance().isLoaded()) {
            StartupLoader sL = new StartupLoader(
                    getApplicationContext());
            try {
                sL.load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AdSettings.addTestDevice("a0c59401e0ba1279857ac033ca02c69c");

        // Screen on and off broadcasts reach only receivers registered in code, so both actions
        // are registered here on the same receiver.
        registerReceiver(screenStateReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(screenStateReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

    }

}
