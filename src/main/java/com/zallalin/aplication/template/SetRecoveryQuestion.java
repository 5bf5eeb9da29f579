/*
 * Collects a recovery question and answer, then stores them together with whichever credential the
 * previous screen passed as an extra, and opens the main screen. The "curpass", "pin" and
 * "pattern" extras are read once in onCreate. The save button writes everything to PrefsHelper,
 * but only after both fields are non-empty. The target screen follows the same lock mode setting
 * that SetPasswordActivity uses. The banner callbacks fill or hide the ad slot.
 */
package com.zallalin.aplication.template;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.helpers.AppSettings;
import com.zallalin.aplication.template.helpers.FontManager;
import com.zallalin.aplication.template.helpers.PrefsHelper;

public class SetRecoveryQuestion extends CmsActivity {

    CMSAutoResizeTextView titleLabel;
    CMSAutoResizeTextView descriptionLabel;

    ImageView saveButton;

    EditText questionField;
    EditText answerField;

    RelativeLayout bannerContainer;

    /**
     * Each credential stays null unless its extra key is present, and each is written on save only
     * when it is non-empty.
     */
    String curPassword;
    String pinCode;
    String patternCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_recovery_question);

        Bundle b = getIntent().getExtras();
        // The extras may be missing entirely, which leaves all three credentials null. The
        // question and answer are still saved in that case.
        if (b != null) {
            if (b.containsKey("curpass")) {
                curPassword = b.getString("curpass");
            }
            if (b.containsKey("pin")) {
                pinCode = b.getString("pin");
            }
            if (b.containsKey("pattern")) {
                patternCode = b.getString("pattern");
            }
        }

        bannerContainer = (RelativeLayout) findViewById(R.id.bannerR);

        // ui elements
        titleLabel = (CMSAutoResizeTextView) findViewById(R.id.createRecoveryLabelT);
        descriptionLabel = (CMSAutoResizeTextView) findViewById(R.id.createRecoveryDescLabelT);
        titleLabel.setTypeface(FontManager.getInstance(this).getTypeface());
        descriptionLabel.setTypeface(FontManager.getInstance(this).getTypeface());

        // Colours use the same '#'-prefixed hex settings as the password screen, so both screens
        // look alike.
        titleLabel.setTextColor(Color.parseColor("#"+ AppSettings.getInstance().getString("titleLblColor", "ffffff")));
        descriptionLabel.setTextColor(Color.parseColor("#"+AppSettings.getInstance().getString("descriptionLblColor", "ffffff")));

        questionField = (EditText) findViewById(R.id.questionE);
        answerField = (EditText) findViewById(R.id.answE);
        questionField.setTypeface(FontManager.getInstance(this).getTypeface());
        answerField.setTypeface(FontManager.getInstance(this).getTypeface());

        questionField.setTextColor(Color.parseColor("#"+ AppSettings.getInstance().getString("upperFieldTextColor", "ffffff")));
        answerField.setTextColor(Color.parseColor("#"+ AppSettings.getInstance().getString("lowerFieldTextColor", "ffffff")));
        questionField.setHintTextColor(Color.parseColor("#"+ AppSettings.getInstance().getString("upperFieldPlaceHolderColor", "ffffff")));
        answerField.setHintTextColor(Color.parseColor("#"+ AppSettings.getInstance().getString("lowerFieldPlaceholderColor", "ffffff")));

        // button listeners
        saveButton = (ImageView) findViewById(R.id.saveI);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation checks the question first, then the answer. Any non-empty text is
                // accepted for either.
                if (questionField.getText().toString().length() == 0) {
                    Toast.makeText(SetRecoveryQuestion.this, getString(R.string.please_enter_question), Toast.LENGTH_LONG).show();
                } else if (answerField.getText().toString().length() == 0) {
                    Toast.makeText(SetRecoveryQuestion.this, getString(R.string.please_enter_answer), Toast.LENGTH_LONG).show();
                } else {
                    // save the passed credentials that are set, then question and answer
                    if (curPassword != null && curPassword.length() > 0) {
                        PrefsHelper.getInstance(SetRecoveryQuestion.this).putString("curpass", curPassword);
                    }
                    if (pinCode != null && pinCode.length() > 0) {
                        PrefsHelper.getInstance(SetRecoveryQuestion.this).putString("curpass", pinCode);
                        PrefsHelper.getInstance(SetRecoveryQuestion.this).putString("pin", pinCode);
                    }
                    if (patternCode != null && patternCode.length() > 0) {
                        PrefsHelper.getInstance(SetRecoveryQuestion.this).putString("curpass", patternCode);
                        PrefsHelper.getInstance(SetRecoveryQuestion.this).putString("pattern", patternCode);
                    }
                    // The question and answer are stored exactly as typed, with no trimming or
                    // case change.
                    PrefsHelper.getInstance(SetRecoveryQuestion.this).putString("recquest", questionField.getText().toString());
                    PrefsHelper.getInstance(SetRecoveryQuestion.this).putString("recansw", answerField.getText().toString());

                    // go to main screen
                    Intent i;
                    // Uses the same lock mode test as SetPasswordActivity. Either target intent
                    // carries "fromRecovery" set to true.
                    if (AppSettings.getInstance().getString("secretFolderLockMode", "NO") != null && AppSettings.getInstance().getString("secretFolderLockMode", "NO").equalsIgnoreCase("YES")) {
                        i = new Intent(SetRecoveryQuestion.this, LockMainActivity.class);
                    } else {
                        i = new Intent(SetRecoveryQuestion.this, MainActivity.class);
                    }
                    i.putExtra("fromRecovery", true);
                    startActivity(i);
                    // finish removes this screen, so Back from the main screen does not reopen the
                    // form.
                    finish();
                }
            }
        });
    }

    @Override
    public void onBannerLoaded(String placement) {
        // The base CmsActivity handling runs first. The banner view then replaces anything already
        // in this screen's slot.
        super.onBannerLoaded(placement);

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

}
