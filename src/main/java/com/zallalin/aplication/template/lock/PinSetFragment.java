/*
 * Sets up a PIN in two rounds: the first complete PIN is kept in firstPin, and the next one must
 * equal it. On a match the PIN is either passed to SetRecoveryQuestion, when the host is
 * LockSetNewPasswordActivity, or saved under "pin" in PrefsHelper with RESULT_OK, and the host is
 * finished. Otherwise a timer clears the entry after retryDelay and shows the prompt for the round
 * that comes next.
 */
package com.zallalin.aplication.template.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.LockSetNewPasswordActivity;
import com.zallalin.aplication.template.SetRecoveryQuestion;
import com.zallalin.aplication.template.helpers.PrefsHelper;

public class PinSetFragment extends PinFragment {

    /**
     * The first round's PIN, kept until the confirmation round compares against it.
     */
    String firstPin = "";
    boolean confirming = false;
    /**
     * Milliseconds before the entry is cleared: 100 after the first PIN, or wrongDelay after a
     * mismatch.
     */
    private int retryDelay;
    private int wrongDelay = 800;

    @Override
    void onPinComplete() {
        if (confirming) {
            if (enteredPin.equalsIgnoreCase(firstPin)) {
                showMessage(getString(R.string.on_success_pass));
                if (getActivity() instanceof LockSetNewPasswordActivity) {
                    Intent i = new Intent(getActivity(), SetRecoveryQuestion.class);
                    i.putExtra("pin", enteredPin);
                    startActivity(i);
                } else {
                    PrefsHelper.getInstance(getActivity()).putString("pin", enteredPin);
                    Toast.makeText(getActivity(), getString(R.string.pin) + " " + getString(R.string.enabled), Toast.LENGTH_SHORT).show();
                    getActivity().setResult(Activity.RESULT_OK);
                }
                getActivity().finish();
                // Returning here skips the clearing timer, because the host is finishing.
                return;
            }
            // Mistake dots stay visible for wrongDelay, 800 ms, before the timer clears them.
            showMistakeDots();
            showMessage(getString(R.string.on_pins_not_match));
            retryDelay = wrongDelay;
            // A mismatch drops back to choosing a new first PIN rather than retrying only the
            // confirmation.
            confirming = false;
        } else {
            confirming = true;
            firstPin = enteredPin;
            retryDelay = 100;
        }

        // clear the input after a short delay
        new CountDownTimer(retryDelay, 500) {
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
                // With the count at 0 this draws every dot empty, replacing any mistake dots.
                refreshDots();
                // Input is re-enabled only after the state and dots are cleared, so no digit is
                // added to a stale entry.
                acceptingInput = true;

                // confirming was set before the timer started, so the prompt matches the round now
                // expected.
                if (confirming) {
                    showMessage(getString(R.string.confirm_pin));
                } else {
                    showMessage(getString(R.string.lock_new_password));
                }
            }
        }.start();
    }
}
