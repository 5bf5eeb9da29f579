package com.zallalin.aplication.template.helpers;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.kovacnicaCmsLibrary.CmsManager;

/**
 * The loading overlay shown while the CMS loads. When loading finishes the overlay goes and the
 * ad for the given action gets its turn; when it fails the overlay just goes.
 */
public class LoadingManager {

    private static LoadingManager instance;

    private Activity activity;
    private String action;
    private FrameLayout overlay;

    public static synchronized LoadingManager getInstance() {
        if (instance == null) {
            instance = new LoadingManager();
        }
        return instance;
    }

    /**
     * Covers the activity with the overlay until finishLoading or cancelLoading.
     */
    public void startLoading(Activity activity, String action) {
        restartLoading(activity, action, true);
    }

    /**
     * Loads again after a CMS restart; the overlay shows only when showLoading is true.
     */
    public void restartLoading(Activity activity, String action, boolean showLoading) {
        removeOverlay();
        this.activity = activity;
        this.action = action;
        if (showLoading) {
            overlay = new FrameLayout(activity);
            overlay.setBackgroundColor(Color.argb(160, 0, 0, 0));
            // Touches stop at the overlay
            overlay.setClickable(true);
            overlay.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(overlay, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void finishLoading() {
        removeOverlay();
        if (activity != null) {
            CmsManager.showAdForAction(activity, action);
        }
        activity = null;
    }

    public void cancelLoading() {
        removeOverlay();
        activity = null;
    }

    private void removeOverlay() {
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }
}
