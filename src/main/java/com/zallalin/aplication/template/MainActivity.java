/*
 * Compares the typed password with the "curpass" preference; on a match it marks this run unlocked
 * in AppSettings, clears the field and opens SecretFolderActivity. Wrong entries are counted in
 * resetTapCount, and the third one reveals the reset icon. onResume runs after onCreate and on
 * each return: it reloads the background from the saved skin and hides the reset icon again.
 */
package com.zallalin.aplication.template;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.helpers.AppSettings;
import com.zallalin.aplication.template.helpers.FontManager;
import com.zallalin.aplication.template.helpers.PrefsHelper;

/**
 * Password mode's home: the password opens the secret folder, three wrong ones show the reset
 * icon, and the skins icon opens SettingsActivity. The chosen skin is the background.
 */
public class MainActivity extends BaseActivity {

    /**
     * Widest skin preview and native ad image measured so far by SkinAdapter.
     */
    public static float skinImageWidth, nativeImageWidth;

    RelativeLayout mainLayout;
    EditText passwordField;
    ImageView resetIcon;
    /**
     * Wrong passwords since the icon was last revealed. onResume does not reset it, so two wrong
     * tries, a trip to SettingsActivity and one more wrong try still reveal the icon.
     */
    int resetTapCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainLayout = (RelativeLayout) findViewById(R.id.mainR);

        TextView titleLabel = (TextView) findViewById(R.id.titleT);
        titleLabel.setTypeface(FontManager.getInstance(this).getTypeface());
        titleLabel.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("titleLblColor", "ffffff")));

        passwordField = (EditText) findViewById(R.id.passE);
        passwordField.setTypeface(FontManager.getInstance(this).getTypeface());
        passwordField.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("upperFieldTextColor", "ffffff")));

        resetIcon = (ImageView) findViewById(R.id.resetI);
        resetIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon starts invisible after onResume, so this is reached only once three
                // wrong passwords have revealed it.
                startActivity(new Intent(MainActivity.this, ResetPasswordActivity.class));
            }
        });

        findViewById(R.id.skinsT).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });

        findViewById(R.id.unlockT).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only shows a toast and is not counted as a wrong try.
                if (passwordField.getText().toString().length() == 0) {
                    Toast.makeText(MainActivity.this, getString(R.string.please_enter_pass), Toast.LENGTH_LONG).show();
                } else if (passwordField.getText().toString().equals(PrefsHelper.getInstance(MainActivity.this).getString("curpass", ""))) {
                    AppSettings.getInstance().setUnlocked(true);
                    // Cleared before leaving, so returning to this screen shows an empty field.
                    passwordField.setText("");
                    startActivity(new Intent(MainActivity.this, SecretFolderActivity.class));
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.main_wrong_password), Toast.LENGTH_LONG).show();
                    // Every third wrong password shows the reset icon, as on the lock screen.
                    resetTapCount++;
                    if (resetTapCount == 3) {
                        // Back to zero so the sixth, ninth and later wrong tries reveal the icon
                        // again.
                        resetTapCount = 0;
                        // Looked up by name at run time; an id of 0 means no such drawable, and
                        // then the icon stays hidden.
                        int resetDrawable = getResources().getIdentifier("reset_password", "drawable", getPackageName());
                        if (resetDrawable > 0) {
                            resetIcon.setImageResource(resetDrawable);
                            resetIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return, so a skin chosen in SettingsActivity shows at once.
        int skinDrawable = getResources().getIdentifier("skin_" + PrefsHelper.getInstance(this).getInt("curskinid", 1) + "_preview", "drawable", getPackageName());
        if (skinDrawable > 0) {
            mainLayout.setBackgroundResource(skinDrawable);
        }
        // The count is not reset here, so earlier wrong tries still count toward the next third.
        resetIcon.setVisibility(View.INVISIBLE);
    }
}
