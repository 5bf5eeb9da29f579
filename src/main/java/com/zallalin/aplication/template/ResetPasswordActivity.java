/*
 * Asks the stored recovery question and compares the typed answer with the stored one, ignoring
 * case. On a match it opens the password screen chosen by "secretFolderLockMode" and closes
 * itself. Banner views from CmsManager go into bannerContainer.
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

import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.helpers.AppSettings;
import com.zallalin.aplication.template.helpers.FontManager;
import com.zallalin.aplication.template.helpers.PrefsHelper;

public class ResetPasswordActivity extends BannerActivity {

    /**
     * Container for the banner view. Both banner methods null-check it before use.
     */
    RelativeLayout bannerContainer;

    CMSAutoResizeTextView createRecoveryLabel,questionLabel;
    ImageView resetButton;
    EditText answerField;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        bannerContainer=(RelativeLayout)findViewById(R.id.bannerR);

        createRecoveryLabel=(CMSAutoResizeTextView)findViewById(R.id.createRecoveryLabelT);
        createRecoveryLabel.setTypeface(FontManager.getInstance(this).getSecondaryTypeface());
        createRecoveryLabel.setTextColor(Color.parseColor("#"+AppSettings.getInstance().getString("titleLblColor", "ffffff")));

        answerField=(EditText)findViewById(R.id.answE);
        answerField.setTypeface(FontManager.getInstance(this).getSecondaryTypeface());
        answerField.setTextColor(Color.parseColor("#"+AppSettings.getInstance().getString("lowerFieldTextColor", "ffffff")));
        answerField.setHintTextColor(Color.parseColor("#"+AppSettings.getInstance().getString("lowerFieldPlaceholderColor", "ffffff")));

        questionLabel=(CMSAutoResizeTextView)findViewById(R.id.questionT);
        questionLabel.setTypeface(FontManager.getInstance(this).getSecondaryTypeface());
        questionLabel.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("titleLblColor", "ffffff")));
        // With no stored question, the default "" leaves the label blank.
        questionLabel.setText(PrefsHelper.getInstance(this).getString("recquest",""));

        resetButton=(ImageView)findViewById(R.id.resetI);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty answer is rejected before comparison, so it can never match an answer
                // stored as "" by default.
                if(answerField.getText().toString().length()==0){
                    Toast.makeText(ResetPasswordActivity.this,getString(R.string.please_enter_answer),Toast.LENGTH_LONG).show();
                }else if(answerField.getText().toString().equalsIgnoreCase(PrefsHelper.getInstance(ResetPasswordActivity.this).getString("recansw", ""))){
                    Intent i;
                    // "YES" in any case opens OrganizePasswordsLockSettings; any other value, or
                    // the default "NO", opens ChangePasswordActivity.
                    if(AppSettings.getInstance().getString("secretFolderLockMode","NO")!=null && AppSettings.getInstance().getString("secretFolderLockMode", "NO").equalsIgnoreCase("YES")){
                        i= new Intent(ResetPasswordActivity.this,OrganizePasswordsLockSettings.class);
                    }else{
                        i= new Intent(ResetPasswordActivity.this,ChangePasswordActivity.class);
                    }
                    startActivity(i);
                    // Finishing removes this screen from the back stack, so Back from the password
                    // screen does not return here.
                    finish();
                }else{
                    Toast.makeText(ResetPasswordActivity.this,getString(R.string.incorrect_answer),Toast.LENGTH_LONG).show();
                }
            }
        });

    }


    @Override
    public void showBanner(String placement) {
        super.showBanner(placement);
        // A null banner leaves the container and its current contents as they were.
        ViewGroup ad=com.kovacnicaCmsLibrary.CmsManager.getBannerView(this,placement);
        if(ad!=null) {
            if (bannerContainer != null) {
                // The old banner is removed before adding, so only one banner is ever in the
                // container.
                bannerContainer.removeAllViews();
                bannerContainer.setVisibility(View.VISIBLE);
                bannerContainer.addView(ad);
            }
        }
    }

    @Override
    public void hideBanner(String placement) {
        if (bannerContainer != null) {
            // Clears the banner and uses GONE, so the banner's space collapses.
            bannerContainer.removeAllViews();
            bannerContainer.setVisibility(View.GONE);
        }
    }
}
