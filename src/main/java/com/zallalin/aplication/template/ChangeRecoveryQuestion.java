/*
 * A screen for setting the password recovery question and its answer, with the same optional
 * native ad panel as the password screen. onCreate styles the labels and fields using the same
 * AppSettings colour keys as that screen. It fills both fields with the values stored under
 * "recquest" and "recansw", and wires the save button. Saving requires both fields to be
 * non-empty, writes both values back through PrefsHelper and finishes. showNativeAd and onStop
 * share the adLoaded flag, so the panel is bound once and bound again only after an interstitial
 * has covered the screen.
 */
package com.zallalin.aplication.template;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.models.ads.NativeAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.helpers.AppSettings;
import com.zallalin.aplication.template.helpers.FontManager;
import com.zallalin.aplication.template.helpers.DensityUtil;
import com.zallalin.aplication.template.helpers.TextFormatter;
import com.zallalin.aplication.template.helpers.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ChangeRecoveryQuestion extends BaseActivity {

    EditText questionField;
    EditText answerField;
    /**
     * This is the display height in pixels, taken in onCreate. It decides whether the native panel
     * is built at all.
     */
    int screenHeight;
    LinearLayout adContainer;
    /**
     * This stays true from a successful bind until onStop sees an interstitial. While it is true,
     * showNativeAd leaves the views alone.
     */
    boolean adLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_recovery_question);
        super.setupHeader();

        adContainer = (LinearLayout) findViewById(R.id.masterAdContainerR);
        // The container keeps its layout space while hidden, so revealing the ad later does not
        // move the form.
        adContainer.setVisibility(View.INVISIBLE);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;


        TextView answerT = (TextView) findViewById(R.id.answerT);
        answerT.setTypeface(FontManager.getInstance(this).getTypeface());
        answerT.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("newPasswordLabelTextColor", "ffffff")));

        TextView questionT = (TextView) findViewById(R.id.questionT);
        questionT.setTypeface(FontManager.getInstance(this).getTypeface());
        questionT.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("newPasswordLabelTextColor", "ffffff")));

        questionField = (EditText) findViewById(R.id.questionE);
        answerField = (EditText) findViewById(R.id.answE);

        // The stored values are shown for editing. An empty string is the default when nothing has
        // been saved yet, and the hints then show through.
        questionField.setText(PrefsHelper.getInstance(this).getString("recquest",""));
        answerField.setText(PrefsHelper.getInstance(this).getString("recansw",""));

        questionField.setTypeface(FontManager.getInstance(this).getTypeface());
        answerField.setTypeface(FontManager.getInstance(this).getTypeface());

        questionField.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("upperFieldTextColor", "ffffff")));
        answerField.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("lowerFieldTextColor", "ffffff")));

        questionField.setHintTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("upperFieldPlaceHolderColor", "ffffff")));
        answerField.setHintTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("lowerFieldPlaceholderColor", "ffffff")));

        ImageView saveButton = (ImageView) findViewById(R.id.saveI);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only emptiness is checked, so any text, even a single space, is accepted for
                // either field.
                if (questionField.getText().toString().length() == 0) {

                    Toast.makeText(ChangeRecoveryQuestion.this, getString(R.string.please_enter_question), Toast.LENGTH_LONG).show();

                } else if (answerField.getText().toString().length() == 0) {

                    Toast.makeText(ChangeRecoveryQuestion.this, getString(R.string.please_enter_answer), Toast.LENGTH_LONG).show();

                } else {

                    // Both values are overwritten together. The question is checked first, then
                    // the answer, and only when both are non-empty does anything get stored.
                    PrefsHelper.getInstance(ChangeRecoveryQuestion.this).putString("recquest", questionField.getText().toString());
                    PrefsHelper.getInstance(ChangeRecoveryQuestion.this).putString("recansw", answerField.getText().toString());
                    Toast.makeText(ChangeRecoveryQuestion.this, getString(R.string.recovery_changed), Toast.LENGTH_SHORT).show();

                    finish();

                }


            }
        });
    }

    @Override
    public void showNativeAd(String placement) {
        super.showNativeAd(placement);

        if (!adLoaded) {

            // This screen reads the same "nativesChangePassword" switch and styling keys as the
            // password screen, so one setting controls the panel on both. A missing value counts
            // as "YES".
            if (AppSettings.getInstance().getString("nativesChangePassword", "YES") != null && AppSettings.getInstance().getString("nativesChangePassword", "YES").equalsIgnoreCase("YES")) {

                // The native ad is only shown on tall screens
                if (screenHeight > 1200) {

                    // When no ad is available, a null result leaves adLoaded false, so the next
                    // call asks again.
                    final NativeAd nativeAd = CmsManager.getNativeAd(this, getString(R.string.cms_native));

                    if (nativeAd != null) {

                        adLoaded = true;

                        // RGB_565 halves the memory per pixel compared with ARGB_8888. With both
                        // caches off, the icon is fetched again on each bind.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                                .cacheOnDisk(false)
                                .cacheInMemory(false)
                                .considerExifParams(true)
                                .build();

                        AutofitTextView title = (AutofitTextView) findViewById(R.id.adTitleT);
                        AutofitTextView callToAction = (AutofitTextView) findViewById(R.id.adButton);
                        title.setTypeface(FontManager.getInstance(this).getTypeface());
                        callToAction.setTypeface(FontManager.getInstance(this).getTypeface());
                        adContainer.setBackgroundColor(Color.parseColor("#" + AppSettings.getInstance().getString("nativesChangePasswordBgdColor", "ffffff")));
                        title.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("nativesChangePasswordTitleColor", "ffffff")));
                        callToAction.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("nativesChangePasswordCtaTextColor", "ffffff")));

                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setShape(GradientDrawable.RECTANGLE);
                        // The corner and stroke switches are matched against "YES" ignoring case.
                        // The button background colour is set in either case.
                        if (AppSettings.getInstance().getString("nativesChangePasswordCtaRadius").equalsIgnoreCase("YES")) {
                            float radius = DensityUtil.dpToPx(5, this);
                            drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
                        }
                        drawable.setColor(Color.parseColor("#" + AppSettings.getInstance().getString("nativesChangePasswordCtaBgdColor")));
                        if (AppSettings.getInstance().getString("nativesChangePasswordCtaStroke").equalsIgnoreCase("YES")) {
                            // The stroke width is the pixel value of 3 dp from DensityUtil,
                            // truncated to an int.
                            int strokeWidth = (int) DensityUtil.dpToPx(3, this);
                            drawable.setStroke(strokeWidth, Color.parseColor("#" + AppSettings.getInstance().getString("nativesChangePasswordCtaStrokeColor")));
                        }

                        callToAction.setBackgroundDrawable(drawable);
                        final ImageView icon = (ImageView) findViewById(R.id.adIconI);
                        RelativeLayout adChoicesContainer = (RelativeLayout) findViewById(R.id.addChoiceR);
                        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progresContainerR);

                        title.setText(TextFormatter.formatTitle(nativeAd.getTitle()));
                        callToAction.setText(TextFormatter.formatButtonText(nativeAd.getCallToAction()));

                        // The icon stays hidden behind the progress bar until the load completes.
                        // A failed or cancelled load leaves only empty space where the icon would
                        // be.
                        ImageLoader.getInstance().displayImage(nativeAd.getIconUrl(), icon, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                progressBar.setVisibility(View.VISIBLE);
                                icon.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                progressBar.setVisibility(View.GONE);
                                icon.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                progressBar.setVisibility(View.GONE);
                            }
                        });

                        // The choices view is requested from the ad before the clickable views are
                        // registered on the container.
                        View choices = nativeAd.getAdChoicesView(this);
                        List<View> clickables = new ArrayList<View>();
                        clickables.add(title);
                        clickables.add(callToAction);
                        clickables.add(icon);
                        nativeAd.registerViewForInteraction(this, adContainer, clickables);

                        // Earlier choices views are removed, so repeated binds leave at most one
                        // in the container.
                        adChoicesContainer.removeAllViews();

                        if (choices != null) {
                            adChoicesContainer.addView(choices);
                        }

                        // The panel becomes visible only once the text, icon request and choices
                        // are in place, and the ad is reported as shown after that.
                        adContainer.setVisibility(View.VISIBLE);
                        CmsManager.onNativeAdShown(this,nativeAd.getId());

                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A finishing activity is skipped, since its panel will not be seen again.
        if (!isFinishing()) {

            // The panel is hidden and the flag is cleared only while an interstitial is showing.
            if (CmsManager.isInterstitialShowing()) {

                // Hidden and marked as not loaded so the native is set up again later
                if(adContainer != null){adContainer.setVisibility(View.GONE);}

                adLoaded = false;
            }
        }
    }


}
