/*
 * Acts as the entry point of the password flow. It makes sure app settings are loaded, then routes
 * the user by two checks: whether a password is stored and whether the lock mode setting is on. It
 * builds its own form only when no password exists and lock mode is off. The form asks for the
 * password twice and, when both entries match, passes it to SetRecoveryQuestion as the "curpass"
 * extra. The hasPassword and lockModeEnabled flags are set once in onCreate and later gate the
 * CmsManager resume and pause calls. The remaining CmsListener callbacks drive the loading overlay
 * and the banner slot.
 */
package com.zallalin.aplication.template;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.AdSettings;
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.startup.StartupLoader;
import com.zallalin.aplication.template.helpers.AppSettings;
import com.zallalin.aplication.template.helpers.FontManager;
import com.zallalin.aplication.template.helpers.LoadingManager;
import com.zallalin.aplication.template.helpers.PrefsHelper;

public class SetPasswordActivity extends Activity implements com.kovacnicaCmsLibrary.CmsManager.CmsListener {

    CMSAutoResizeTextView titleLabel;
    CMSAutoResizeTextView descriptionLabel;

    EditText upperPassField;
    EditText lowerPassField;

    ImageView continueButton;

    RelativeLayout bannerContainer;

    /**
     * Set in onCreate from the "secretFolderLockMode" setting. Together with hasPassword it
     * chooses the next screen and decides whether CmsManager lifecycle calls are made.
     */
    boolean lockModeEnabled = false;
    /**
     * Filled by checkPasswordSet before any routing. It is true whenever a "curpass" value is
     * stored, whatever that value holds.
     */
    boolean hasPassword = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);

        // Settings may not be loaded yet when this screen is created, so the colour and mode
        // lookups below need them loaded first. A failed load is only printed, and onCreate
        // carries on.
        if (!AppSettings.getInstance().isLoaded()) {
            StartupLoader sL = new StartupLoader(
                    getApplicationContext());
            try {
                sL.load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Registers these device hashes with the ads SDK as test devices.
        AdSettings.addTestDevice("bd4549ed15ad3ba817741964d0d344b6");
        AdSettings.addTestDevice("6219957577e293893ecfe2e3d6a47532");
        AdSettings.addTestDevice("e10d0b2673938e4724f4f309e6ec2267");
        AdSettings.addTestDevice("fd0111108698e1b2ee4c8cba94fbaa8a");
        AdSettings.addTestDevice("18517e94844596ce27d8739ce68765a5");
        AdSettings.addTestDevice("f6ff34066517875185f7cd4a63b6626a");
        AdSettings.addTestDevice("2bef9a477e82cb8c8c4efe4d92743eaf");
        AdSettings.addTestDevice("45dd9b4de6ac5869464f74d3cc11e950");
        AdSettings.addTestDevice("a302a2748dcefebce1d62e1a840a4bca");
        AdSettings.addTestDevice("a14b92182c11dc862139389cb92bf2fc");
        AdSettings.addTestDevice("19acb211f6ee406c7d33aea1c49f2785");
        AdSettings.addTestDevice("fbbc6bef1e400b99fdaf3d1c206f7dae");
        AdSettings.addTestDevice("156b85c9096acccf7d8902400f0ccadb");
        AdSettings.addTestDevice("0EAB152358A5F1232120F3EFB1A0841E");
        AdSettings.addTestDevice("80608fe8c3da50845a0e08546055d102");
        AdSettings.addTestDevice("39563592f187877aa63ce28e45d6117b");
        AdSettings.addTestDevice("359746c9dfa1876653770890d5b0570b");
        AdSettings.addTestDevice("a9b19d8b7cfeec38285c70b0ea7c0cd8");


        // Each CmsManager flag is true only when its string resource reads "YES", in any letter
        // case.
        com.kovacnicaCmsLibrary.CmsManager.configure(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"), getString(R.string.hasCrossPromotion).equalsIgnoreCase("YES"));

        // Must run before the routing below, because hasPassword is set only here.
        checkPasswordSet();

        // The null check covers getString returning null despite the "NO" default. Any value other
        // than "YES" (case ignored) leaves lock mode off.
        if (AppSettings.getInstance().getString("secretFolderLockMode", "NO") != null && AppSettings.getInstance().getString("secretFolderLockMode", "NO").equalsIgnoreCase("YES")) {
            lockModeEnabled = true;
        }

        // Routing: a stored password leads to LockMainActivity in lock mode and to MainActivity
        // otherwise, and no password in lock mode leads to LockSetNewPasswordActivity. Each branch
        // calls finish so Back does not return here.
        if (hasPassword) {
            Intent i;

            if (lockModeEnabled) {
                i = new Intent(this, LockMainActivity.class);
            } else {
                i = new Intent(this, MainActivity.class);
            }
            startActivity(i);
            finish();
        } else {
            if (lockModeEnabled) {
                Intent i = new Intent(this, LockSetNewPasswordActivity.class);
                startActivity(i);
                finish();
            } else {
                // ui elements
                bannerContainer = (RelativeLayout) findViewById(R.id.bannerR);

                // The overlay started here is closed by onLoadingFinished, or cancelled by
                // onLoadingFailed, when CmsManager reports back.
                LoadingManager.getInstance().startLoading(this, getString(R.string.cms_app_start));

                titleLabel = (CMSAutoResizeTextView) findViewById(R.id.createPassLabelT);
                descriptionLabel = (CMSAutoResizeTextView) findViewById(R.id.createPassDescLabelT);

                upperPassField = (EditText) findViewById(R.id.passUpperE);
                lowerPassField = (EditText) findViewById(R.id.passLowerE);

                titleLabel.setTypeface(FontManager.getInstance(this).getTypeface());
                descriptionLabel.setTypeface(FontManager.getInstance(this).getTypeface());
                upperPassField.setTypeface(FontManager.getInstance(this).getTypeface());
                lowerPassField.setTypeface(FontManager.getInstance(this).getTypeface());

                // Colours are stored as hex without the leading '#', so the default "ffffff"
                // becomes "#ffffff", which is white. A stored value that Color.parseColor cannot
                // read throws an exception and ends onCreate.
                titleLabel.setTextColor(Color.parseColor("#"+ AppSettings.getInstance().getString("titleLblColor", "ffffff")));
                descriptionLabel.setTextColor(Color.parseColor("#"+ AppSettings.getInstance().getString("descriptionLblColor", "ffffff")));
                upperPassField.setTextColor(Color.parseColor("#"+ AppSettings.getInstance().getString("upperFieldTextColor", "ffffff")));
                lowerPassField.setTextColor(Color.parseColor("#"+ AppSettings.getInstance().getString("lowerFieldTextColor", "ffffff")));
                upperPassField.setHintTextColor(Color.parseColor("#"+ AppSettings.getInstance().getString("upperFieldPlaceHolderColor", "ffffff")));
                lowerPassField.setHintTextColor(Color.parseColor("#"+ AppSettings.getInstance().getString("lowerFieldPlaceholderColor", "ffffff")));


                // button listeners
                continueButton = (ImageView) findViewById(R.id.continueI);
                continueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in order: empty first field, then empty second field, then a
                        // mismatch. Only matching, non-empty entries move on. Nothing is saved
                        // here; the password travels in the intent and SetRecoveryQuestion stores
                        // it.
                        if (upperPassField.getText().toString().length() == 0) {
                            Toast.makeText(SetPasswordActivity.this, getString(R.string.please_enter_pass), Toast.LENGTH_LONG).show();
                        } else if (lowerPassField.getText().toString().length() == 0) {
                            Toast.makeText(SetPasswordActivity.this, getString(R.string.please_reEnter_pass), Toast.LENGTH_LONG).show();
                        } else {
                            // The comparison is exact and case-sensitive, so "abc" against "ABC"
                            // shows the mismatch toast.
                            if (upperPassField.getText().toString().equals(lowerPassField.getText().toString())) {
                                Intent i = new Intent(SetPasswordActivity.this, SetRecoveryQuestion.class);
                                i.putExtra("curpass", upperPassField.getText().toString());
                                startActivity(i);
                                finish();
                            } else {
                                Toast.makeText(SetPasswordActivity.this, getString(R.string.pass_dont_match), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onCmsReady() {}

    @Override
    public void onInterstitialLoaded(String placement) {}

    @Override
    public void onInterstitialFailed(String placement) {}

    @Override
    public void onLoadingFinished(String placement) {
        // Closes the overlay opened in onCreate once CmsManager reports that its start-up load is
        // done.
        LoadingManager.getInstance().finishLoading();
    }

    @Override
    public void onLoadingFailed(String placement) {
        // Removes the overlay without waiting when the CmsManager load fails, so the form stays
        // usable.
        LoadingManager.getInstance().cancelLoading();
    }

    @Override
    public void onCmsRestarted() {
        // Reopens the loading overlay. The last argument is true only when the
        // "showLoadingAfterCMSRestart" setting reads "YES".
        LoadingManager.getInstance().restartLoading(this, getString(R.string.cms_app_start), AppSettings.getInstance().getString("showLoadingAfterCMSRestart").equalsIgnoreCase("YES"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // CmsManager is told of resume and pause only when this screen shows its own form. When
        // onCreate has routed elsewhere, the flags skip both calls.
        if (!hasPassword && !lockModeEnabled) {
            com.kovacnicaCmsLibrary.CmsManager.activityResumed(this, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Uses the same condition as onResume, so every activityResumed call has a matching
        // activityPaused call.
        if (!hasPassword && !lockModeEnabled) {
            com.kovacnicaCmsLibrary.CmsManager.activityPaused(this);
        }
    }

    @Override
    public void onNativeLoaded(String placement) {

    }

    @Override
    public void onBannerLoaded(String placement) {
        // bannerContainer is looked up only in the form branch of onCreate, so the null check
        // skips banners when the screen has routed away. Old views are removed first so that only
        // one banner is shown.
        ViewGroup bannerLayout = com.kovacnicaCmsLibrary.CmsManager.getBannerView(this, placement);
        if (bannerLayout != null && bannerContainer != null) {
            bannerContainer.removeAllViews();
            bannerContainer.setVisibility(View.VISIBLE);
            bannerContainer.addView(bannerLayout);
        }
    }

    @Override
    public void onBannerFailed(String placement) {
        // Empties and hides the slot so a failed banner leaves no blank space.
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNativeFailed(String placement) {

    }

    @Override
    public void onInterstitialClosed(String placement) {

    }

    @Override
    public void onRewardedLoaded(String placement) {

    }

    @Override
    public void onRewardedFailed(String placement) {

    }

    @Override
    public void onRewardedCompleted(String placement) {

    }

    private void checkPasswordSet() {
        // Only null counts as "no password"; an empty stored string still sets hasPassword to
        // true.
        if (PrefsHelper.getInstance(this).getString("curpass", null) == null) {
            hasPassword = false;
        } else {
            hasPassword = true;
        }
    }

}
