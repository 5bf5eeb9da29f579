/*
 * Unlocks by joining the drawn node indices into a digit string and comparing it with the string
 * stored under "pattern" in PrefsHelper. A match stops fingerprint listening, marks the app
 * unlocked and opens SecretFolderActivity; a miss shows a message, reports a failed attempt to the
 * host and puts the view in its error state.
 */
package com.zallalin.aplication.template.lock;

import android.content.Intent;

import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.SecretFolderActivity;
import com.zallalin.aplication.template.helpers.FingerprintHelper;
import com.zallalin.aplication.template.helpers.PrefsHelper;

import java.util.ArrayList;

public class PatternUnlockFragment extends PatternFragment {

    String typedPattern;

    @Override
    void onPatternEntered(ArrayList<Integer> pattern) {
        // The string is rebuilt from scratch on each attempt, in the same digit format the set-up
        // screen saves.
        typedPattern = "";
        for (int i = 0; i < pattern.size(); i++) {
            typedPattern += String.valueOf(pattern.get(i));
        }
        // When nothing is stored the default is an empty string, which a drawn pattern with any
        // nodes can't equal.
        if (typedPattern.equalsIgnoreCase(PrefsHelper.getInstance(getActivity()).getString("pattern", ""))) {
            FingerprintHelper.getInstance(getActivity()).stopListening();
            com.zallalin.aplication.template.helpers.AppSettings.getInstance().setUnlocked(true);
            startActivity(new Intent(getActivity(), SecretFolderActivity.class));
        } else {
            showMessage(getString(R.string.on_wrong_pattern));
            notifyHostReset();
            patternView.setError(true);
        }
    }

    @Override
    void promptPattern() {
        // Uses typedPattern from the last onPatternEntered call; after a correct pattern no new
        // prompt is shown.
        if (!typedPattern.equalsIgnoreCase(PrefsHelper.getInstance(getActivity()).getString("pattern", ""))) {
            showMessage(getString(R.string.draw_pattern));
        }
    }
}
