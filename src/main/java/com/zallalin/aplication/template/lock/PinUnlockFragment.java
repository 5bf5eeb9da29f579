/*
 * Unlocks when the four entered digits equal the string stored under "pin" in PrefsHelper. A match
 * stops fingerprint listening, marks the app unlocked, opens SecretFolderActivity and clears the
 * entry at once. A miss reports a failed attempt, shows mistake dots, and after 500 ms clears the
 * entry and asks for the PIN again.
 */
package com.zallalin.aplication.template.lock;

import android.content.Intent;
import android.os.CountDownTimer;

import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.SecretFolderActivity;
import com.zallalin.aplication.template.helpers.FingerprintHelper;
import com.zallalin.aplication.template.helpers.PrefsHelper;

public class PinUnlockFragment extends PinFragment {

    @Override
    void onPinComplete() {
        // When nothing is stored the default is an empty string, which never equals four entered
        // digits.
        if (enteredPin.equalsIgnoreCase(PrefsHelper.getInstance(getActivity()).getString("pin", ""))) {
            showMessage(getString(R.string.on_success_pass));
            FingerprintHelper.getInstance(getActivity()).stopListening();
            com.zallalin.aplication.template.helpers.AppSettings.getInstance().setUnlocked(true);
            startActivity(new Intent(getActivity(), SecretFolderActivity.class));
            // The entry is reset without redrawing, so the dots stay filled while the next screen
            // opens.
            enteredCount = 0;
            enteredPin = "";
            acceptingInput = true;
        } else {
            notifyHostReset();
            showMistakeDots();
            showMessage(getString(R.string.on_wrong_pin));
            // Only onFinish acts, 500 ms later; input stays frozen until then, so taps in between
            // are ignored.
            new CountDownTimer(500, 500) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // The screen may be gone by now: then nothing is left to reset
                    if (getActivity() == null) {
                        return;
                    }
                    //reset entered pin
                    enteredCount = 0;
                    enteredPin = "";
                    // With the count at 0 this draws every dot empty, replacing the mistake dots.
                    refreshDots();
                    acceptingInput = true;

                    showMessage(getString(R.string.enter_pin));
                }
            }.start();
        }
    }
}
