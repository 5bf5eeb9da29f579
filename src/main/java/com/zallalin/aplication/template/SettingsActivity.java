/*
 * Shows the skins named in the "theme" setting as a RecyclerView list, with one placeholder row in
 * the middle that can later become a native ad row. onCreate builds skinItems through loadSkins,
 * sets the layout manager and initial scroll through scrollToCurrentSkin, then attaches a
 * SkinAdapter built on that list. onNativeLoaded swaps the placeholder for a NativeAdItem after a
 * short delay and asks the adapter to redraw. The other CmsActivity callbacks manage the banner
 * slot and the loading overlay.
 */
package com.zallalin.aplication.template;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;
import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.adapters.SkinAdapter;
import com.zallalin.aplication.template.data.TitledRecord;
import com.zallalin.aplication.template.customComponents.InfoDialog;
import com.zallalin.aplication.template.helpers.AppSettings;
import com.zallalin.aplication.template.helpers.LoadingManager;
import com.zallalin.aplication.template.helpers.PrefsHelper;

import java.util.ArrayList;

public class SettingsActivity extends CmsActivity {

    RelativeLayout bannerContainer;

    ImageView backButton;
    ImageView infoButton;

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Holds one TitledRecord per theme plus at most one PlaceholderItem, which may later be
     * replaced by a NativeAdItem. This list is passed to themeAdapter.
     */
    ArrayList<Object> skinItems = new ArrayList<Object>();
    SkinAdapter themeAdapter;

    /**
     * True while a placeholder swap is pending, so repeated native callbacks within the 250 ms
     * delay schedule only one swap.
     */
    boolean nativeThemeScheduled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        bannerContainer = (RelativeLayout) findViewById(R.id.bannerR);

        AppSettings.getInstance().getList("theme").get(0);

        backButton = (ImageView) findViewById(R.id.actionI);
        infoButton = (ImageView) findViewById(R.id.infoI);

        // getIdentifier returns 0 when no drawable named "back" exists; in that case the image
        // from the layout is kept.
        int imageId = getResources().getIdentifier("back", "drawable", getPackageName());
        if (imageId > 0) {
            backButton.setImageResource(imageId);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imageId = getResources().getIdentifier("info", "drawable", getPackageName());
        if (imageId > 0) {
            infoButton.setImageResource(imageId);
        }


        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoDialog infoDialog = new InfoDialog(SettingsActivity.this);
                infoDialog.show();
                // The layout and flags are set after show(), which makes the dialog fill the
                // screen in fullscreen mode.
                infoDialog.getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                infoDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
            }
        });


        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // init skin items
        loadSkins();

        // set adapter for settings list
        scrollToCurrentSkin();
        themeAdapter = new SkinAdapter(skinItems, SettingsActivity.this);
        recyclerView.setAdapter(themeAdapter);
    }

    private void scrollToCurrentSkin() {
        // Replaces the layout manager made in onCreate, so the scroll request goes to the manager
        // the RecyclerView actually uses.
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        for (int i=0;i<skinItems.size();i++) {
            if (skinItems.get(i) instanceof TitledRecord) {
                // Codes start at 1, matching "curskinid", whose default of 1 is the first skin.
                // For example, with four themes the placeholder sits at index 2, so curskinid 3
                // scrolls to index 3.
                if (((TitledRecord)skinItems.get(i)).getCode() == PrefsHelper.getInstance(SettingsActivity.this).getInt("curskinid", 1)) {
                    // scroll to item
                    layoutManager.scrollToPosition(i);
                    break;
                }

            }
        }
    }

    private void loadSkins() {
        skinItems.clear();
        // Theme i gets code i+1 and the drawable "skin_<i+1>_preview". When that drawable is
        // missing, the id is 0.
        for (int i=0;i<AppSettings.getInstance().getList("theme").size();i++) {
            skinItems.add(new TitledRecord(i+1, AppSettings.getInstance().getList("theme").get(i),
                    getResources().getIdentifier("skin_" + String.valueOf(i+1) + "_preview", "drawable", getPackageName())));
        }
        // The placeholder is inserted at half the record count. With 5 themes it lands at index 2,
        // pushing themes 3 to 5 down by one. An empty theme list gets no placeholder.
        if (skinItems.size() > 0) {
            skinItems.add(skinItems.size() / 2, new SkinAdapter.PlaceholderItem());
        }
    }

    /**
     * Linear scan that returns true once any swap has replaced the placeholder. This keeps
     * onNativeLoaded from scheduling another swap.
     */
    private boolean hasNativeAdItem() {
        boolean found = false;

        for (int i=0;i<skinItems.size();i++) {
            if (skinItems.get(i) instanceof SkinAdapter.NativeAdItem) {
                found = true;
                break;
            }
        }

        return found;
    }

    @Override
    public void onBannerLoaded(String placement) {
        super.onBannerLoaded(placement);

        ViewGroup bannerLayout = CmsManager.getBannerView(this, placement);
        if (bannerLayout != null && bannerContainer != null) {
            bannerContainer.removeAllViews();
            bannerContainer.setVisibility(View.VISIBLE);
            bannerContainer.addView(bannerLayout);
        }
    }

    @Override
    public void onBannerFailed(String placement) {
        super.onBannerFailed(placement);

        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNativeLoaded(String placement) {
        super.onNativeLoaded(placement);

        // Native rows are added only when "nativesThemes" reads "YES"; "YES" is also the default
        // passed to getString.
        if (AppSettings.getInstance().getString("nativesThemes", "YES") != null && (AppSettings.getInstance().getString("nativesThemes", "YES")).equalsIgnoreCase("YES")) {
            if (!hasNativeAdItem()) {
                if (!nativeThemeScheduled) {
                    nativeThemeScheduled = true;
                    Handler handler = new Handler();
                    // Posted to a Handler on the calling thread's looper. After 250 ms every
                    // PlaceholderItem becomes a NativeAdItem and the whole list is redrawn.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < skinItems.size(); i++) {
                                if (skinItems.get(i) instanceof SkinAdapter.PlaceholderItem) {
                                    skinItems.set(i, new SkinAdapter.NativeAdItem());
                                }
                            }
                            if (themeAdapter != null) {
                                themeAdapter.notifyDataSetChanged();
                            }
                            // Cleared after the swap; from then on hasNativeAdItem stops later
                            // callbacks from scheduling again.
                            nativeThemeScheduled = false;
                        }
                    }, 250L);
                }
            }
        }
    }

    @Override
    public void onLoadingFinished(String placement) {
        super.onLoadingFinished(placement);

        // Closes the loading overlay after the base class has handled the event.
        LoadingManager.getInstance().finishLoading();
    }

    @Override
    public void onLoadingFailed(String placement) {
        super.onLoadingFailed(placement);

        // Cancels the overlay when the CmsManager load fails, so the list stays usable.
        LoadingManager.getInstance().cancelLoading();
    }

    @Override
    public void onCmsRestarted() {
        super.onCmsRestarted();

        // Reopens the overlay. It is shown only when "showLoadingAfterCMSRestart" reads "YES".
        LoadingManager.getInstance().restartLoading(this, getString(R.string.cms_app_start), AppSettings.getInstance().getString("showLoadingAfterCMSRestart").equalsIgnoreCase("YES"));
    }

}
