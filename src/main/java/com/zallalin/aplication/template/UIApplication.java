package com.zallalin.aplication.template;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.b.a.a.b.a.c;
import com.b.a.b.a.d;
import com.b.a.b.e_2;
import com.facebook.ads.AdSettings;
import com.zallalin.aplication.template.startup.StartupLoader;
import com.zallalin.aplication.template.helpers.AppSettings;

public class UIApplication extends Application {

    // receiver for screen on/off events
    public static boolean userPresent = false;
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
            }
        }
    };

    protected void initImageLoader() {
        com.b.a.b.c_2 defaultOptions = new com.b.a.b.c_2.a_2()
                .b(true)
                .a(d.EXACTLY)
                .a(Bitmap.Config.RGB_565)
                .a();
        e_2 config = new e_2.a_2(this)
                .a(defaultOptions)
                .a(new c())
                .a()
                .c();
        com.b.a.b.d_2.a().a(config);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initImageLoader();

        if (!AppSettings.getInstance().isLoaded()) {
            StartupLoader sL = new StartupLoader(
                    getApplicationContext());
            try {
                sL.load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AdSettings.addTestDevice("a0a9444981f31fb01af55ed0a4c28fb4");

        registerReceiver(screenStateReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(screenStateReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

    }

}
