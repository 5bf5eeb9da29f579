/*
 * Shows a fingerprint icon and, as soon as its view is built, asks FingerprintHelper to
 * authenticate, then shows each outcome on the icon's background and in the host activity's
 * message area. A success sets the active background, waits 350 ms, stops listening, marks the app
 * unlocked in AppSettings and opens SecretFolderActivity. An error or a rejected finger first
 * reports a failed attempt to the host, then shows the error background and puts back the idle
 * background one second later. Host calls go through showMessage and notifyHostReset, which do
 * nothing unless the activity is a LockBaseActivity.
 */
package com.zallalin.aplication.template.lock;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.LockBaseActivity;
import com.zallalin.aplication.template.SecretFolderActivity;
import com.zallalin.aplication.template.helpers.FingerprintHelper;

public class FingerprintFragment extends Fragment {
    ImageView fingerprintImage;
    int defaultDrawableId;
    int activeDrawableId;
    int errorDrawableId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_fingerptint_fragment, container, false);

        // getIdentifier returns 0 when no drawable has that name, which is why the later uses
        // check each id for being above 0.
        defaultDrawableId = getActivity().getResources().getIdentifier("fingerprint", "drawable", getActivity().getPackageName());
        activeDrawableId = getActivity().getResources().getIdentifier("fingerprint_active", "drawable", getActivity().getPackageName());
        errorDrawableId = getActivity().getResources().getIdentifier("fingerprint_error", "drawable", getActivity().getPackageName());

        fingerprintImage = (ImageView) v.findViewById(R.id.fingerprintI);
        // The foreground image is set from the first lookup without that check.
        fingerprintImage.setImageResource(defaultDrawableId);

        // defaultDrawableId is overwritten with the inactive drawable, so the reset in showError
        // puts back this background and not the image looked up above.
        defaultDrawableId = getActivity().getResources().getIdentifier("fingerprint_inactive", "drawable", getActivity().getPackageName());
        fingerprintImage.setBackgroundResource(defaultDrawableId);

        // Listening starts on every view creation; only the success path calls stopListening.
        startListening();

        return v;
    }

    public void startListening() {
        FingerprintHelper.getInstance(getActivity()).authenticate(getActivity(), new FingerprintHelper.FingerprintCallback() {
            @Override
            public void onError(String message) {
                // The failed attempt is reported before the message, so the host updates first and
                // the error text is shown after it.
                notifyHostReset();
                showError(message);
            }

            @Override
            public void onSuccess() {
                if (activeDrawableId > 0) {
                    fingerprintImage.setBackgroundResource(activeDrawableId);
                }
                showMessage(getActivity().getString(R.string.on_success_pass));
                // The 350 ms pause lets the success background and message be seen before the next
                // activity opens; onTick is left empty.
                new CountDownTimer(350, 350) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        // The screen may be gone by now: then there is nothing to open
                        if (getActivity() == null) {
                            return;
                        }
                        // Listening stops before the unlocked flag is set and the folder screen is
                        // opened.
                        FingerprintHelper.getInstance(getActivity()).stopListening();
                        com.zallalin.aplication.template.helpers.AppSettings.getInstance().setUnlocked(true);
                        Intent i = new Intent(getActivity(), SecretFolderActivity.class);
                        startActivity(i);
                    }
                }.start();
            }

            @Override
            public void onFailed() {
                notifyHostReset();
                showError(getString(R.string.on_wrong_fingerprint));
            }
        });
    }

    private void showError(CharSequence error) {
        showMessage(error.toString());
        if (errorDrawableId > 0) {
            fingerprintImage.setBackgroundResource(errorDrawableId);
        }
        // Only onFinish acts: after 1000 ms the background goes back to defaultDrawableId, and the
        // 500 ms tick does nothing.
        new CountDownTimer(1000, 500) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (defaultDrawableId > 0) {
                    fingerprintImage.setBackgroundResource(defaultDrawableId);
                }
            }
        }.start();
    }

    /**
     * Forwards text to the host's message area; it is dropped when the fragment is detached or
     * hosted by another kind of activity.
     */
    void showMessage(String message) {
        if (getActivity() != null && getActivity() instanceof LockBaseActivity) {
            ((LockBaseActivity) getActivity()).showMessage(message);
        }
    }

    /**
     * Tells a LockBaseActivity host that an attempt failed, with the same guard as showMessage.
     */
    void notifyHostReset() {
        if (getActivity() != null && getActivity() instanceof LockBaseActivity) {
            ((LockBaseActivity) getActivity()).onAttemptFailed();
        }
    }

}
