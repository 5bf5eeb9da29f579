package com.zallalin.aplication.template;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CmsActivity;
import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.customComponents.CustomViewPager;
import com.zallalin.aplication.template.helpers.AppSettings;
import com.zallalin.aplication.template.helpers.FontManager;

/**
 * Base of the lock screens: a header with an action icon and a title, a message line, and a pager
 * of lock fragments with a page indicator. The views are ready after onCreate.
 */
public class LockBaseActivity extends CmsActivity {

    CustomViewPager viewPager;
    LinearLayout pageIndicator;
    ImageView actionIcon;
    TextView titleLabel;
    TextView messageLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_base);

        actionIcon = (ImageView) findViewById(R.id.actionI);

        titleLabel = (TextView) findViewById(R.id.titleT);
        titleLabel.setTypeface(FontManager.getInstance(this).getTypeface());
        titleLabel.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("modeLblColor", "ffffff")));

        messageLabel = (TextView) findViewById(R.id.messageT);
        messageLabel.setTypeface(FontManager.getInstance(this).getTypeface());
        messageLabel.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("descriptionLblColor", "ffffff")));

        pageIndicator = (LinearLayout) findViewById(R.id.pageIndicatorL);

        // The indicator gets one dot per page and marks the current one, whenever the adapter or
        // the page changes.
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        viewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
                refreshIndicator();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshIndicator();
            }
        });
    }

    private void refreshIndicator() {
        pageIndicator.removeAllViews();
        int count = viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(this);
            dot.setImageResource(i == viewPager.getCurrentItem() ? R.drawable.screen_page_dot_active : R.drawable.screen_page_dot);
            dot.setPadding(8, 0, 8, 0);
            pageIndicator.addView(dot);
        }
    }

    void setHeaderTitle(String title) {
        titleLabel.setText(title);
    }

    /**
     * Shows the message on the line under the header.
     */
    public void showMessage(String message) {
        messageLabel.setText(message);
    }

    /**
     * Rebuilds the pages for the configured lock methods. Empty here.
     */
    void refreshModes() {
    }

    /**
     * Paging is off while a finger is down on a lock fragment (false) and back on when it is
     * released (true), so drawing a pattern or pressing a key does not swipe the page.
     */
    public void setTouchReleased(boolean released) {
        viewPager.setPagingEnabled(released);
    }

    /**
     * Called by the lock fragments after a wrong PIN, pattern or fingerprint.
     */
    public void onAttemptFailed() {
        onResetTapCounted();
    }

    /**
     * Counts a failed attempt toward the reset. Screens that offer the reset override it.
     */
    public void onResetTapCounted() {
    }

    /**
     * Called by the CMS with an action of the screen. Screens that act on one override it.
     */
    public void onCmsAction(String action) {
    }
}
