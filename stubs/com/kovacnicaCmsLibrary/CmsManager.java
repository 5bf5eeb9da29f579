// Stand-in for the CMS/ad library's manager: serves no ads (no banner, no native, no
// interstitial), lets every action fall through, and reports loading finished at once.
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;

import com.kovacnicaCmsLibrary.models.ads.NativeAd;

public class CmsManager {

    /** Placement reported to the listener when its screen resumes. */
    private static final String APP_START = "app_start";

    private static boolean cmsFromServer = false;
    private static boolean hasCrossPromotion = false;

    /**
     * Callbacks a screen receives from the CMS. Each String is a placement (zone) name.
     */
    public interface CmsListener {
        void onCmsReady();
        void onCmsRestarted();
        void onLoadingFinished(String placement);
        void onLoadingFailed(String placement);
        void onBannerLoaded(String placement);
        void onBannerFailed(String placement);
        void onNativeLoaded(String placement);
        void onNativeFailed(String placement);
        void onInterstitialLoaded(String placement);
        void onInterstitialFailed(String placement);
        void onInterstitialClosed(String placement);
        void onRewardedLoaded(String placement);
        void onRewardedFailed(String placement);
        void onRewardedCompleted(String placement);
    }

    public static void configure(boolean fromServer, boolean crossPromotion) {
        cmsFromServer = fromServer;
        hasCrossPromotion = crossPromotion;
    }

    /**
     * Nothing loads here, so the listener hears at once that loading is finished.
     */
    public static void activityResumed(Activity activity, CmsListener listener) {
        listener.onLoadingFinished(APP_START);
    }

    public static void activityPaused(Activity activity) {
    }

    /** Always null: no banner is served. */
    public static ViewGroup getBannerView(Activity activity, String zone) {
        return null;
    }

    /** Always null: no native ad is served. */
    public static NativeAd getNativeAd(Context context, String zone) {
        return null;
    }

    public static void onNativeAdShown(Context context, String zone) {
    }

    /** Always false: no interstitial is served. */
    public static boolean isInterstitialShowing() {
        return false;
    }

    /**
     * False when no ad takes over the action, so the caller goes on as usual (always, here).
     */
    public static boolean handleAction(Activity activity, String action) {
        return false;
    }

    /** False: no exit ad, so the caller leaves as usual. */
    public static boolean handleExitAction(Activity activity, String action) {
        return false;
    }

    /** False: no ad is shown for the action. */
    public static boolean showAdForAction(Activity activity, String action) {
        return false;
    }

    /**
     * The device's maker and model, e.g. for a feedback mail.
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
