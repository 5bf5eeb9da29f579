package com.zallalin.aplication.template.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.LockChangePasswordActivity;
import com.zallalin.aplication.template.helpers.FontManager;
import com.zallalin.aplication.template.helpers.PrefsHelper;

/**
 * Options for a lock that is set: mode 0 the PIN, 1 the pattern, 2 the fingerprint. A PIN or
 * pattern can be changed in LockChangePasswordActivity, or turned off while the other of the two
 * stays set. The fingerprint can only be turned off ("cfinger" false).
 */
public class LockDialog extends Dialog {

    public LockDialog(final Activity activity, final int mode) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lock);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titleLabel = (TextView) findViewById(R.id.titleT);
        TextView changeButton = (TextView) findViewById(R.id.changeT);
        TextView turnOffButton = (TextView) findViewById(R.id.turnOffT);
        TextView cancelButton = (TextView) findViewById(R.id.cancelT);
        titleLabel.setTypeface(FontManager.getInstance(activity).getTypeface());
        changeButton.setTypeface(FontManager.getInstance(activity).getTypeface());
        turnOffButton.setTypeface(FontManager.getInstance(activity).getTypeface());
        cancelButton.setTypeface(FontManager.getInstance(activity).getTypeface());

        if (mode == 0) {
            titleLabel.setText(R.string.pin);
        } else if (mode == 1) {
            titleLabel.setText(R.string.pattern);
        } else {
            titleLabel.setText(R.string.fingerprint);
            changeButton.setVisibility(View.GONE);
        }
        // The last PIN or pattern stays: without one the lock screen would have no page to unlock.
        if (mode != 2 && PrefsHelper.getInstance(activity).getString(mode == 0 ? "pattern" : "pin", null) == null) {
            turnOffButton.setVisibility(View.GONE);
        }

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LockChangePasswordActivity.class);
                intent.putExtra("isPinMode", mode == 0);
                activity.startActivity(intent);
                dismiss();
            }
        });

        turnOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsHelper prefs = PrefsHelper.getInstance(activity);
                if (mode == 2) {
                    prefs.putBoolean("cfinger", false);
                } else {
                    // A null value removes the key, which is how the screens tell an unset lock.
                    prefs.putString(mode == 0 ? "pin" : "pattern", null);
                }
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
