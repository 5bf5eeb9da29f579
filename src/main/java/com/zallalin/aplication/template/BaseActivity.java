package com.zallalin.aplication.template;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CmsActivity;
import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.helpers.AppSettings;
import com.zallalin.aplication.template.helpers.FontManager;

/**
 * Screen with the common header (back icon and title) and a hook for native ads.
 */
public class BaseActivity extends CmsActivity {

    /**
     * Sets up the header of the current content view, so it is called after setContentView. The
     * back icon goes through onBackPressed, so a screen that overrides back keeps its own
     * handling.
     */
    void setupHeader() {
        ImageView backIcon = (ImageView) findViewById(R.id.backI);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView headerTitle = (TextView) findViewById(R.id.headerTitleT);
        headerTitle.setTypeface(FontManager.getInstance(this).getTypeface());
        headerTitle.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("modeLblColor", "ffffff")));
    }

    @Override
    public void onNativeLoaded(String placement) {
        super.onNativeLoaded(placement);
        showNativeAd(placement);
    }

    /**
     * Called when a native ad has loaded. Screens with an ad block override it to fill the block.
     */
    public void showNativeAd(String placement) {
    }
}
