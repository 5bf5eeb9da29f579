/*
 * Sets up a pattern in two steps: the first pattern of at least four nodes is kept in
 * firstPattern, and the next one drawn must match it. On a match the pattern is joined into a
 * digit string and either passed to SetRecoveryQuestion, when the host is
 * LockSetNewPasswordActivity, or saved under "pattern" in PrefsHelper with RESULT_OK; both paths
 * finish the host. A mismatch marks the view as an error and returns to the first step.
 */
package com.zallalin.aplication.template.lock;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.LockSetNewPasswordActivity;
import com.zallalin.aplication.template.SetRecoveryQuestion;
import com.zallalin.aplication.template.helpers.PrefsHelper;

import java.util.ArrayList;

public class PatternSetFragment extends PatternFragment {

    /**
     * Holds an element-by-element copy of the first accepted pattern until it is confirmed.
     */
    ArrayList<Integer> firstPattern = new ArrayList<>();
    boolean confirming = false;

    @Override
    void promptPattern() {
        if (confirming) {
            showMessage(getString(R.string.confirm_pattern));
        } else {
            showMessage(getString(R.string.lock_new_password));
        }
    }

    @Override
    void onPatternEntered(ArrayList<Integer> pattern) {
        if (confirming) {
            if (patternsMatch(firstPattern, pattern)) {
                // Indices are joined without separators, e.g. the nodes 0, 4, 8, 5 give "0485".
                String patternString = "";
                for (int i = 0; i < firstPattern.size(); i++) {
                    patternString += String.valueOf(firstPattern.get(i));
                }
                if (getActivity() instanceof LockSetNewPasswordActivity) {
                    Intent i = new Intent(getActivity(), SetRecoveryQuestion.class);
                    i.putExtra("pattern", patternString);
                    startActivity(i);
                } else {
                    PrefsHelper.getInstance(getActivity()).putString("pattern", patternString);
                    Toast.makeText(getActivity(), getString(R.string.pattern) + " " + getString(R.string.enabled), Toast.LENGTH_SHORT).show();
                    getActivity().setResult(Activity.RESULT_OK);
                }
                getActivity().finish();
            } else {
                showMessage(getString(R.string.on_pattern_not_match));
                patternView.setError(true);
                // A mismatch throws away the first pattern's step, so the user draws a new first
                // pattern and not just the confirmation.
                confirming = false;
            }
        } else {
            // A pattern of three or fewer nodes is rejected and confirming stays false, so the
            // user draws the first pattern again.
            if (pattern.size() < 4) {
                showMessage(getString(R.string.on_min_pattern));
                patternView.setError(true);
            } else {
                confirming = true;
                firstPattern.clear();
                for (int i = 0; i < pattern.size(); i++) {
                    firstPattern.add(pattern.get(i));
                }
                showMessage(getString(R.string.confirm_pattern));
            }
        }
    }

    /**
     * Returns false when the sizes differ or at the first position that differs; two empty lists
     * count as a match.
     */
    boolean patternsMatch(ArrayList<Integer> first, ArrayList<Integer> second) {
        boolean ok = false;
        if (first.size() == second.size()) {
            for (int i = 0; i < second.size(); i++) {
                if (first.get(i) != second.get(i)) {
                    return ok;
                }
            }
            ok = true;
        }
        return ok;
    }

}
