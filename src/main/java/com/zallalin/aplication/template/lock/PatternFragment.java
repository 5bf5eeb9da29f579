/*
 * Base screen for drawing a pattern on a ConnectPatternView: it colours the lines from
 * AppSettings, loads the node drawables by name and forwards the view's events to hooks that
 * subclasses override. Starting a stroke tells a LockBaseActivity host that a touch is held and
 * shows a prompt. Completing it releases the touch and passes the node list to onPatternEntered,
 * and a reset calls promptPattern. Both hooks are empty here, so the unlock and set-up subclasses
 * decide what a pattern means, and every host call is skipped unless the activity is a
 * LockBaseActivity.
 */
package com.zallalin.aplication.template.lock;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.LockBaseActivity;
import com.zallalin.aplication.template.customComponents.ConnectPatternView;
import com.zallalin.aplication.template.helpers.AppSettings;

import java.util.ArrayList;

public class PatternFragment extends Fragment {

    ConnectPatternView patternView;
    int resourceId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_pattern_fragment, container, false);
        patternView = (ConnectPatternView) v.findViewById(R.id.connect);

        // Stored colours are hex digits without a leading '#', so one is added; "ffffff" is the
        // fallback when the setting is absent.
        patternView.setLineColor(Color.parseColor("#" + AppSettings.getInstance().getString("lockPatternLineColor", "ffffff")));

        patternView.setLineErrorColor(Color.parseColor("#" + AppSettings.getInstance().getString("lockPatternLineErrorColor", "ffffff")));

        // resourceId is reused for three lookups, and each result is used right away before the
        // next lookup overwrites it.
        resourceId = getActivity().getResources().getIdentifier("pattern_inactive_default", "drawable", getActivity().getPackageName());
        patternView.setDrawable(ResourcesCompat.getDrawable(getResources(), resourceId, null));
        resourceId = getActivity().getResources().getIdentifier("pattern_active_default", "drawable", getActivity().getPackageName());
        patternView.setDrawableSelect(ResourcesCompat.getDrawable(getResources(), resourceId, null));
        resourceId = getActivity().getResources().getIdentifier("pattern_mistake_default", "drawable", getActivity().getPackageName());
        patternView.setDrawableError(ResourcesCompat.getDrawable(getResources(), resourceId, null));

        // The view is cleared after its drawables are assigned, so it starts with no nodes
        // selected and draws them with these images.
        patternView.clearPattern();

        patternView.setOnConnectPatternListener(new ConnectPatternView.PatternListener() {

            @Override
            public void onPatternStart() {
                // Touch is marked as held so the host doesn't act on the gesture while the pattern
                // is being drawn.
                if (getActivity() != null && getActivity() instanceof LockBaseActivity) {
                    ((LockBaseActivity) getActivity()).setTouchReleased(false);
                    showMessage(getString(R.string.on_pattern_down));
                }
            }

            @Override
            public void onAnimationStart2() {

            }

            @Override
            public void onAnimationEnd2() {

            }

            @Override
            public void onPatternComplete(ArrayList<Integer> pattern) {
                if (getActivity() != null && getActivity() instanceof LockBaseActivity) {
                    ((LockBaseActivity) getActivity()).setTouchReleased(true);
                    // The hook runs only inside this guard, so subclasses can rely on a
                    // LockBaseActivity host being present.
                    onPatternEntered(pattern);
                }
            }

            @Override
            public void onPatternReset() {
                if (getActivity() != null && getActivity() instanceof LockBaseActivity) {
                    promptPattern();
                }
            }
        });

        return v;
    }

    /**
     * Hook that receives the selected node indices in drawing order; subclasses compare or store
     * them.
     */
    void onPatternEntered(ArrayList<Integer> pattern) {

    }

    /**
     * Hook that runs when the view clears its pattern; subclasses choose which prompt to show.
     */
    void promptPattern() {

    }

    void showMessage(String message) {
        if (getActivity() != null && getActivity() instanceof LockBaseActivity) {
            ((LockBaseActivity) getActivity()).showMessage(message);
        }
    }

    void notifyHostReset() {
        if (getActivity() != null && getActivity() instanceof LockBaseActivity) {
            ((LockBaseActivity) getActivity()).onAttemptFailed();
        }
    }
}
