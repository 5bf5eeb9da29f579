/*
 * Shows a switch that turns uninstall protection on or off by adding or removing this app as a
 * device administrator, and fills a native ad block when the base class asks for one. The stored
 * "uninstallProtection" flag, not a query to DevicePolicyManager, decides both the icon and which
 * branch a tap takes. Turning on goes through the system admin prompt started with request code 1,
 * and only onActivityResult stores the flag and flips the icon, while turning off acts at once.
 * showNativeAd fills the ad views at most once while adShown is set, and onStop clears that flag
 * when an interstitial covers the screen so a later call can fill them again.
 */
package com.zallalin.aplication.template;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.models.ads.NativeAd;
import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.helpers.AppSettings;
import com.zallalin.aplication.template.helpers.BasicDeviceAdminReceiver;
import com.zallalin.aplication.template.helpers.DensityUtil;
import com.zallalin.aplication.template.helpers.FontManager;
import com.zallalin.aplication.template.helpers.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class UninstallProtectionActivity extends BaseActivity {

    /**
     * Used only to drop the admin in the off branch; adding goes through the system intent
     * instead.
     */
    private DevicePolicyManager devicePolicyManager;
    /**
     * The same component is sent with the add request and passed to removeActiveAdmin, so removal
     * targets the admin that was added.
     */
    private ComponentName adminComponent;
    private ImageView toggleIcon;
    private RelativeLayout adContainer;
    /**
     * Width in pixels, used only to size the ad image to full width; screenHeight only decides
     * whether an ad is shown at all.
     */
    private int screenWidth;
    /**
     * Set once an ad has been bound so later showNativeAd calls skip the whole block; onStop is
     * the only place it goes back to false.
     */
    boolean adShown = false;
    int screenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall_protection);

        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, BasicDeviceAdminReceiver.class);
        super.setupHeader();

        toggleIcon = (ImageView) findViewById(R.id.onOffI);
        adContainer = (RelativeLayout) findViewById(R.id.masterAdContainerR);
        // INVISIBLE rather than GONE keeps the block's space in the layout until showNativeAd
        // fills it, so the rest of the screen does not shift when the ad appears.
        adContainer.setVisibility(View.INVISIBLE);

        // The pixel size read here feeds both the 1200 pixel height gate and the ad image height.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        TextView startProtectionText = (TextView) findViewById(R.id.startProtectionT);
        startProtectionText.setTypeface(FontManager.getInstance(this).getTypeface());
        // Settings hold colours as six hex digits without the "#", so the default "ffffff" becomes
        // "#ffffff", white; Color.parseColor throws IllegalArgumentException if a stored value is
        // not valid hex.
        startProtectionText.setTextColor(Color.parseColor("#"+AppSettings.getInstance().
                getString("startProtectionTextColor", "ffffff")));

        TextView uninstallInfoText = (TextView) findViewById(R.id.uninstalInfoT);
        uninstallInfoText.setTypeface(FontManager.getInstance(this).getTypeface());
        uninstallInfoText.setTextColor(Color.parseColor("#"+AppSettings.getInstance().
                getString("uninstalInfoTextColor", "ffffff")));

        // The starting icon comes from the saved flag alone, which counts as off when it was never
        // written.
        if (PrefsHelper.getInstance(this).getBoolean("uninstallProtection", false)) {
            toggleIcon.setImageResource(R.drawable.toggle_on);
        } else {
            toggleIcon.setImageResource(R.drawable.toggle_off);
        }

        toggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the flag is on, the admin is removed and the flag cleared immediately, with
                // no confirmation step.
                if (PrefsHelper.getInstance(UninstallProtectionActivity.this).getBoolean
                        ("uninstallProtection", false)) {
                    toggleIcon.setImageResource(R.drawable.toggle_off);
                    devicePolicyManager.removeActiveAdmin(adminComponent);
                    PrefsHelper.getInstance(UninstallProtectionActivity.this).putBoolean
                            ("uninstallProtection", false);

                } else {
                    // When the flag is off, nothing is stored here; the system screen asks the
                    // user to activate the admin, shows the explanation text, and reports the
                    // outcome to onActivityResult under request code 1.
                    Intent intent = new Intent(DevicePolicyManager
                            .ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                            "Admin Permissions need to Prevent application from Uninstallation");
                    startActivityForResult(intent, 1);
                }
            }
        });


    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with RESULT_OK turns protection on. Every other result, including the
        // user backing out of the admin screen, leaves the flag and icon as they were and shows
        // the permission toast.
        if(requestCode == 1 && resultCode == RESULT_OK) {
            PrefsHelper.getInstance(UninstallProtectionActivity.this).putBoolean("uninstallProtection", true);
            toggleIcon.setImageResource(R.drawable.toggle_on);
        } else {
            Toast.makeText(this, getString(R.string.uninstal_protection_permission),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Overrides the base hook and calls it first. The ad is bound only when none is shown yet, the
     * "nativesChangePassword" setting equals YES ignoring case (YES when absent), the screen is
     * taller than 1200 pixels, and CmsManager returns an ad for the cms_native zone; otherwise the
     * container keeps its current state.
     */
    @Override
    public void showNativeAd(String adZoneName)   {
        super.showNativeAd(adZoneName);

        // Native ads are only shown on screens taller than 1200 pixels
        if (!adShown && AppSettings.getInstance().
                getString("nativesChangePassword", "YES") != null && AppSettings.getInstance().
                getString("nativesChangePassword", "YES").equalsIgnoreCase("YES") &&
                screenHeight > 1200) {
            final NativeAd nativeAd = CmsManager.getNativeAd(this,
                    getString(R.string.cms_native));

            if(nativeAd != null) {
                adShown = true;

                // RGB_565 takes two bytes per pixel against four for ARGB_8888, nothing is cached
                // in memory or on disk, and IN_SAMPLE_INT lets the loader subsample the picture by
                // a whole-number factor.
                DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(false)
                        .cacheInMemory(false).considerExifParams(true).build();

                RelativeLayout adChoiceContainer = (RelativeLayout) findViewById(R.id.addChoiceR);

                final AutofitTextView nativeTitleText = (AutofitTextView)
                        findViewById(R.id.nativeTitleT);

                final AutofitTextView nativeCallToActionT = (AutofitTextView) findViewById
                        (R.id.nativeCallToActionT);

                nativeTitleText.setText(nativeAd.getTitle());
                nativeCallToActionT.setText(nativeAd.getCallToAction());

                nativeTitleText.setTypeface(FontManager.getInstance(this).getTypeface());
                nativeCallToActionT.setTypeface(FontManager.getInstance(this).getTypeface());

                // The container, title and CTA text colours each come from their own setting and
                // fall back to "ffffff" when absent.
                adContainer.setBackgroundColor(Color.parseColor("#"+AppSettings.getInstance().
                        getString("nativesChangePasswordBgdColor", "ffffff")));
                nativeTitleText.setTextColor(Color.parseColor("#"+AppSettings.getInstance().
                        getString("nativesChangePasswordTitleColor", "ffffff")));
                nativeCallToActionT.setTextColor(Color.parseColor("#"+AppSettings.getInstance().
                        getString("nativesChangePasswordCtaTextColor", "ffffff")));

                // The CTA background is built in code as a rectangle whose corners, fill and
                // border all come from settings.
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);

                // These CTA keys are read with no default, so each must be
                // present and non-null in AppSettings.
                if (AppSettings.getInstance().
                        getString("nativesChangePasswordCtaRadius").equalsIgnoreCase("YES")) {
                    // Eight values because setCornerRadii takes an x and a y radius for each of
                    // the four corners, starting top-left and going clockwise; every one is
                    // dpToPx(5).
                    shape.setCornerRadii(new float[] { DensityUtil.dpToPx(5
                            , this), DensityUtil.dpToPx(5, this),
                            DensityUtil.dpToPx(5, this), DensityUtil.dpToPx(5,
                            this), DensityUtil.dpToPx(5, this), DensityUtil.dpToPx(5,
                            this), DensityUtil.dpToPx(5, this), DensityUtil.dpToPx(5, this)});
                }

                shape.setColor(Color.parseColor("#"+AppSettings.getInstance().
                        getString("nativesChangePasswordCtaBgdColor")));

                if (AppSettings.getInstance().
                        getString("nativesChangePasswordCtaStroke").equalsIgnoreCase("YES")) {
                    // The stroke width from dpToPx(3) is truncated to int because setStroke takes
                    // whole pixels.
                    shape.setStroke((int) DensityUtil.dpToPx(3, this),
                            Color.parseColor("#"+AppSettings.getInstance().
                                    getString("nativesChangePasswordCtaStrokeColor")));
                }

                nativeCallToActionT.setBackgroundDrawable(shape);
                final ImageView nativeId = (ImageView) findViewById(R.id.nativeId);
                // The image view is resized only once the bitmap arrives, because its height
                // depends on the picture's aspect ratio; the empty start, failure and cancel
                // callbacks leave it at its layout size.
                ImageLoader.getInstance().displayImage(nativeAd.getImageUrl(), nativeId, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (view != null && bitmap != null) {
                            float width = bitmap.getWidth();
                            // The height keeps the picture's aspect at full screen width: for a
                            // 1200 by 628 bitmap on a 1080 pixel wide screen the ratio is about
                            // 1.911, so the height becomes 1080 / 1.911, about 565 pixels.
                            float ratio = width / (float) bitmap.getHeight();
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                                    (RelativeLayout.LayoutParams.MATCH_PARENT,
                                            (int) ((float) screenWidth / ratio));
                            // A new params object carries none of the rules set in XML, so the
                            // BELOW rule and the 5dp top margin are set again here to keep the
                            // image under the CTA text.
                            params.addRule(RelativeLayout.BELOW, nativeCallToActionT.getId());
                            params.setMargins(0, (int)DensityUtil.dpToPx(5, UninstallProtectionActivity.this), 0, 0);
                            view.setLayoutParams(params);
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

                // Title, CTA and image are the views that react to clicks, with adContainer passed
                // as the ad's root view.
                View adChoicesView = nativeAd.getAdChoicesView(this);
                List<View> clickables = new ArrayList<>();
                clickables.add(nativeTitleText);
                clickables.add(nativeCallToActionT);
                clickables.add(nativeId);
                nativeAd.registerViewForInteraction(this, adContainer, clickables);

                // Emptied first so a repeat bind never stacks two AdChoices views; a null view
                // leaves the slot empty.
                adChoiceContainer.removeAllViews();
                if (adChoicesView != null) {
                    adChoiceContainer.addView(adChoicesView);
                }

                // The block is revealed and the impression reported only after every view has been
                // filled.
                adContainer.setVisibility(View.VISIBLE);
                CmsManager.onNativeAdShown(this, getString(R.string.cms_native));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the activity stops without finishing while an interstitial is showing:
        // the ad block is taken out of the layout with GONE and adShown is cleared, so the next
        // showNativeAd call binds a fresh ad.
        if (!isFinishing()) {
            if (CmsManager.isInterstitialShowing()) {
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
                adShown = false;
            }
        }
    }
}
