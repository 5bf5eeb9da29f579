/*
 * Shows the lock-method screen with rows for PIN, pattern and fingerprint, whose check icons
 * reflect values kept in PrefsHelper. Tapping a row starts setup in LockChangePasswordActivity
 * when nothing is stored for it. Otherwise it opens a full-screen LockDialog for that row, and
 * closing the dialog re-runs refreshStatus. refreshStatus also runs on every resume, reading
 * "pin", "pattern" and "cfinger" and writing "cfinger" back to match what the device supports. A
 * native ad is bound into adContainer at most once per binding, guarded by adShown, which onStop
 * clears when an interstitial covers the screen.
 */
package com.zallalin.aplication.template;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.customComponents.LockDialog;
import com.zallalin.aplication.template.helpers.AppSettings;
import com.zallalin.aplication.template.helpers.DensityUtil;
import com.zallalin.aplication.template.helpers.FingerprintHelper;
import com.zallalin.aplication.template.helpers.FontManager;
import com.zallalin.aplication.template.helpers.PrefsHelper;
import com.zallalin.aplication.template.helpers.TextFormatter;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class OrganizePasswordsLockSettings extends BaseActivity{

    /**
     * All three labels get the same configured text color and primary typeface in onCreate.
     */
    CMSAutoResizeTextView pinLabel,patternLabel,fingerprintLabel;
    ImageView pinStatus,patternStatus,fingerprintStatus,patternIcon,pinIcon,fingerprintIcon;


    /**
     * getIdentifier returns 0 when no drawable has the given name, so these ids can be 0.
     * tabDrawable is a scratch id, reused for the row background and then for each icon.
     * screenHeight is in pixels and gates the native ad.
     */
    int checkDrawable,uncheckDrawable,tabDrawable,screenHeight;

    RelativeLayout pinRow,patternRow,fingerprintRow;

    LinearLayout adContainer;

    /**
     * Becomes true once an ad is bound, so later showNativeAd calls skip rebinding. Only onStop
     * sets it back to false.
     */
    boolean adShown=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organize_passwords_lock);

        super.setupHeader();

        adContainer=(LinearLayout)findViewById(R.id.masterAdContainerR);
        // The container starts invisible, so its space is kept but nothing shows until
        // showNativeAd binds an ad.
        adContainer.setVisibility(View.INVISIBLE);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Only the height is kept; showNativeAd compares it against 1200 pixels.
        screenHeight = size.y;

        pinLabel=(CMSAutoResizeTextView)findViewById(R.id.pinT);
        patternLabel=(CMSAutoResizeTextView)findViewById(R.id.patternT);
        fingerprintLabel=(CMSAutoResizeTextView)findViewById(R.id.fingerprintT);

        // The stored hex gets a "#" prefix, so "ffffff" becomes "#ffffff" (white).
        // Color.parseColor throws IllegalArgumentException if the stored value is not a valid
        // color.
        pinLabel.setTextColor(Color.parseColor("#"+AppSettings.getInstance().getString("lockSetPasswordsTextColor", "ffffff")));
        pinLabel.setTypeface(FontManager.getInstance(this).getTypeface());
        patternLabel.setTextColor(Color.parseColor("#"+AppSettings.getInstance().getString("lockSetPasswordsTextColor", "ffffff")));
        patternLabel.setTypeface(FontManager.getInstance(this).getTypeface());
        fingerprintLabel.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("lockSetPasswordsTextColor", "ffffff")));
        fingerprintLabel.setTypeface(FontManager.getInstance(this).getTypeface());

     // ## ROWS

        fingerprintRow=(RelativeLayout)findViewById(R.id.fingerprintR);
        pinRow=(RelativeLayout)findViewById(R.id.pinR);
        patternRow=(RelativeLayout)findViewById(R.id.paternR);

        // Drawables are looked up by name at runtime, so each lookup yields 0 when the app has no
        // drawable of that name.
        checkDrawable=getResources().getIdentifier("password_check", "drawable", getPackageName());
        uncheckDrawable=getResources().getIdentifier("password_uncheck", "drawable", getPackageName());
        tabDrawable=getResources().getIdentifier("password_tab", "drawable", getPackageName());

        pinStatus=(ImageView)findViewById(R.id.pinStatusI);
        patternStatus=(ImageView)findViewById(R.id.paternStatusI);
        fingerprintStatus=(ImageView)findViewById(R.id.fingerprintStatusI);

        // The tab background is applied only when it was found; otherwise the rows keep their
        // layout background.
        if(tabDrawable>0){
            pinRow.setBackgroundResource(tabDrawable);
            patternRow.setBackgroundResource(tabDrawable);
            fingerprintRow.setBackgroundResource(tabDrawable);

        }



        // tabDrawable is overwritten here, so the row backgrounds must already be set above.
        tabDrawable=getResources().getIdentifier("pin_icon", "drawable", getPackageName());
        pinIcon=(ImageView)findViewById(R.id.pinIconI);
        if(tabDrawable>0){
            pinIcon.setImageResource(tabDrawable);

        }
        tabDrawable=getResources().getIdentifier("pattern_icon", "drawable", getPackageName());
        patternIcon=(ImageView)findViewById(R.id.paternIconI);
        if(tabDrawable>0){
            patternIcon.setImageResource(tabDrawable);

        }
        tabDrawable=getResources().getIdentifier("fingerprint_icon", "drawable", getPackageName());
        fingerprintIcon=(ImageView)findViewById(R.id.fingerprintIconI);
        if(tabDrawable>0){
            fingerprintIcon.setImageResource(tabDrawable);

        }

      // PIN
        pinRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null stored PIN means nothing exists to verify, so the user goes straight to
                // setup with isPinMode true. Otherwise the request goes through LockDialog.
                if(PrefsHelper.getInstance(OrganizePasswordsLockSettings.this).getString("pin",null)==null){
                    Intent i =  new Intent(OrganizePasswordsLockSettings.this,LockChangePasswordActivity.class);
                    i.putExtra("isPinMode",true);
                    startActivity(i);
                }else{
                    // The int passed to LockDialog tells the rows apart: 0 here, 1 for pattern, 2
                    // for fingerprint.
                    LockDialog lockDialog = new LockDialog(OrganizePasswordsLockSettings.this,0);
                    lockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // The status icons are re-read from preferences once the dialog
                            // closes, however it was closed.
                            refreshStatus();
                        }
                    });
                    lockDialog.show();
                    // These calls come after show(), when the dialog window exists. They stretch
                    // it to the full screen and set the fullscreen flag.
                    lockDialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    lockDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        });

        // PATTERN
        patternRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the PIN row, but setup opens with isPinMode false, and the dialog
                // gets 1.
                if(PrefsHelper.getInstance(OrganizePasswordsLockSettings.this).getString("pattern",null)==null){
                    Intent i =  new Intent(OrganizePasswordsLockSettings.this,LockChangePasswordActivity.class);
                    i.putExtra("isPinMode",false);
                    startActivity(i);
                }else{
                    LockDialog lockDialog = new LockDialog(OrganizePasswordsLockSettings.this,1);
                    lockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            refreshStatus();
                        }
                    });
                    lockDialog.show();
                    lockDialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    lockDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        });

        // Fingerprint
        fingerprintRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "cfinger" counts as on when absent. When it is off, a tap tries to turn it on:
                // enrolled fingerprints switch it on at once and show the check. With no enrolled
                // fingerprints, the tap opens the system security settings. When it is on, the tap
                // opens LockDialog with 2.
                if(!PrefsHelper.getInstance(OrganizePasswordsLockSettings.this).getBoolean("cfinger",true)){
                    if(FingerprintHelper.getInstance(OrganizePasswordsLockSettings.this).hasEnrolledFingerprints(OrganizePasswordsLockSettings.this)){
                        PrefsHelper.getInstance(OrganizePasswordsLockSettings.this).putBoolean("cfinger",true);
                        fingerprintStatus.setImageResource(checkDrawable);
                        Toast.makeText(OrganizePasswordsLockSettings.this,getString(R.string.fingerprint) + " " + getString(R.string.enabled),Toast.LENGTH_SHORT).show();
                    }else {
                        // No usable fingerprint yet: send the user to the system security settings
                        try{
                            startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS));
                        }catch(ActivityNotFoundException ae){}
                    }
                }else{
                    LockDialog lockDialog = new LockDialog(OrganizePasswordsLockSettings.this,2);
                    lockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            refreshStatus();
                        }
                    });
                    lockDialog.show();
                    lockDialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    lockDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);

                }
            }
        });




    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from LockChangePasswordActivity or the system
        // settings shows the current state.
        refreshStatus();
    }

    @Override
    public void showNativeAd(String placement) {
        super.showNativeAd(placement);

        // All three conditions must hold: no ad bound yet, "nativesChangePassword" equal to "YES"
        // in any case (default "YES"), and screenHeight above 1200. For example, a 1920-pixel-tall
        // screen qualifies and an 800-pixel one does not.
        if(!adShown && AppSettings.getInstance().getString("nativesChangePassword", "YES")!=null
                && AppSettings.getInstance().getString("nativesChangePassword", "YES").equalsIgnoreCase("YES") && screenHeight>1200){

            final com.kovacnicaCmsLibrary.models.ads.NativeAd nativeAdData = com.kovacnicaCmsLibrary.CmsManager.getNativeAd(this, getString(R.string.cms_native));
            // A null ad falls through to the final check, which keeps the container invisible.
            if(nativeAdData!=null) {
                // Set before binding, so a repeat call during binding cannot bind twice.
                adShown = true;

                // The icon is decoded at 2 bytes per pixel and scaled down by an integer sample
                // factor. It is kept in neither the memory cache nor the disk cache.
                final DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .cacheOnDisk(false)
                        .cacheInMemory(false)
                        .considerExifParams(true)
                        .build();

                AutofitTextView adTitle=(AutofitTextView)findViewById(R.id.adTitleT);
                AutofitTextView adButton=(AutofitTextView)findViewById(R.id.adButton);

                adTitle.setTypeface(FontManager.getInstance(this).getSecondaryTypeface());
                adButton.setTypeface(FontManager.getInstance(this).getSecondaryTypeface());

                adContainer.setBackgroundColor(Color.parseColor("#"+ AppSettings.getInstance().getString("nativesChangePasswordBgdColor", "ffffff")));

                adTitle.setTextColor(Color.parseColor("#"+ AppSettings.getInstance().getString("nativesChangePasswordTitleColor", "ffffff")));
                adButton.setTextColor(Color.parseColor("#"+AppSettings.getInstance().getString("nativesChangePasswordCtaTextColor", "ffffff")));

                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                // When "YES", every corner gets a 5dp radius. The eight floats are the x and y
                // radius of each of the four corners.
                if(AppSettings.getInstance().getString("nativesChangePasswordCtaRadius").equalsIgnoreCase("YES")){
                    float rad=DensityUtil.dpToPx(5, this);
                    gd.setCornerRadii(new float[] {rad,rad,rad,rad, rad,rad,rad,rad});
                }
                gd.setColor(Color.parseColor("#" + AppSettings.getInstance().getString("nativesChangePasswordCtaBgdColor")));
                if(AppSettings.getInstance().getString("nativesChangePasswordCtaStroke").equalsIgnoreCase("YES")) {
                    // When "YES", the button gets a 3dp stroke, converted to whole pixels, in the
                    // configured stroke color.
                    gd.setStroke((int)DensityUtil.dpToPx(3, this),Color.parseColor("#"+AppSettings.getInstance().getString("nativesChangePasswordCtaStrokeColor")));
                }

                adButton.setBackgroundDrawable(gd);

                final ImageView adIcon = (ImageView) findViewById(R.id.adIconI);
                final RelativeLayout addChoiceLayout = (RelativeLayout) findViewById(R.id.addChoiceR);
                final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progresContainerR);

                adTitle.setText(TextFormatter.formatTitle(nativeAdData.getTitle()));
                adButton.setText(TextFormatter.formatButtonText(nativeAdData.getCallToAction()));

                // The spinner shows and the icon hides while loading, and only a completed load
                // reveals the icon. On failure or cancel the spinner goes away but the icon stays
                // invisible.
                ImageLoader.getInstance().displayImage(nativeAdData.getIconUrl(), adIcon, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                        adIcon.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                        adIcon.setVisibility(View.VISIBLE);
                    }
                });

                View choiceView=nativeAdData.getAdChoicesView(this);
                List<View> clickableAssetViews = new ArrayList<>();
                clickableAssetViews.add(adTitle);
                clickableAssetViews.add(adButton);
                clickableAssetViews.add(adIcon);

                // The whole container is passed as the ad view, with title, button and icon as its
                // clickable parts.
                nativeAdData.registerViewForInteraction(this, adContainer, clickableAssetViews);
                // The choices slot is emptied before any view is added, so a later rebind does not
                // stack a second view.
                addChoiceLayout.removeAllViews();

                if (choiceView != null) {
                    addChoiceLayout.addView(choiceView);
                }


                adContainer.setVisibility(View.VISIBLE);

                // Reports the impression. The return skips the hiding step below.
                com.kovacnicaCmsLibrary.CmsManager.onNativeAdShown(this, nativeAdData.getId());
                return;
            }
        }
        // When no ad was bound now or earlier, the container stays invisible but still takes up
        // its space in the layout.
        if (!adShown) {
            adContainer.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only when stopped but not finishing and an interstitial shows. The container leaves the layout
        // and adShown is reset, so the next showNativeAd call binds fresh data.
        if(!isFinishing() && com.kovacnicaCmsLibrary.CmsManager.isInterstitialShowing()){
            if(adContainer!=null){
                // GONE also removes the container's space from the layout, unlike the INVISIBLE
                // used elsewhere.
                adContainer.setVisibility(View.GONE);
            }
            adShown=false;
        }
    }

    /**
     * PIN and pattern show a check when their stored string is non-null. Devices without
     * fingerprint hardware lose the fingerprint row entirely.
     */
    private void refreshStatus() {
     if(PrefsHelper.getInstance(this).getString("pin",null)!=null){
         pinStatus.setImageResource(checkDrawable);
     }else{
         pinStatus.setImageResource(uncheckDrawable);
     }
        if(PrefsHelper.getInstance(this).getString("pattern",null)!=null){
            patternStatus.setImageResource(checkDrawable);
        }else{
            patternStatus.setImageResource(uncheckDrawable);
        }
        if(!FingerprintHelper.getInstance(this).isHardwareDetected(this)){
            fingerprintRow.setVisibility(View.GONE);
        }else{
           // The fingerprint check needs both availability and "cfinger", and the result is
           // written back to "cfinger". So if fingerprints are no longer available, "cfinger"
           // becomes false, and the next tap on the row takes the enable path.
           if(FingerprintHelper.getInstance(this).isFingerprintAvailable(this) && PrefsHelper.getInstance(this).getBoolean("cfinger",true)){
               fingerprintStatus.setImageResource(checkDrawable);
               PrefsHelper.getInstance(this).putBoolean("cfinger",true);
           }else{
               fingerprintStatus.setImageResource(uncheckDrawable);
               PrefsHelper.getInstance(this).putBoolean("cfinger",false);
           }
        }
    }



}
