/*
 * Unlock screen that offers each configured unlock method as a page of a ViewPager, in the order
 * fingerprint, pattern, PIN. refreshModes rebuilds the pages on every resume and fills the modes
 * list alongside the adapter, so modes.get(position) names the method on that page and drives the
 * header title. Three calls to onResetTapCounted reveal an icon that opens ResetPasswordActivity,
 * and back goes through the CMS exit action.
 */
package com.zallalin.aplication.template;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CmsManager;
import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.adapters.FragmentTabAdapter;
import com.zallalin.aplication.template.helpers.FingerprintHelper;
import com.zallalin.aplication.template.helpers.PrefsHelper;
import com.zallalin.aplication.template.lock.FingerprintFragment;
import com.zallalin.aplication.template.lock.PatternUnlockFragment;
import com.zallalin.aplication.template.lock.PinUnlockFragment;

import java.util.ArrayList;

public class LockMainActivity extends LockBaseActivity {

    FragmentTabAdapter pagerAdapter;
    /**
     * Mode codes in page order: 0 pattern, 1 PIN, 2 fingerprint; entries must stay index-aligned
     * with the fragments in pagerAdapter.
     */
    ArrayList<Integer> modes=new ArrayList<Integer>();
    /**
     * Counts calls to onResetTapCounted and restarts at zero after every third one; it keeps its
     * value across resumes.
     */
    int resetTapCount=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pagerAdapter=new FragmentTabAdapter(getSupportFragmentManager());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The size check skips any selected position that modes does not cover, for
                // example while the pages are being rebuilt.
                if (modes.size() > position) {
                    switch (modes.get(position)) {
                        case 0:
                            setHeaderTitle(getString(R.string.draw_pattern));
                            break;
                        case 1:
                            setHeaderTitle(getString(R.string.enter_pin));
                            break;
                        case 2:
                            setHeaderTitle(getString(R.string.fingerprint_message));
                            break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Setup pager data
     */
    @Override
    void refreshModes() {
        // The adapter is detached before its pages are cleared and attached again at the end, so
        // the pager is not bound to it while the page list changes.
        viewPager.setAdapter(null);
        pagerAdapter.clear();
        pagerAdapter.notifyDataSetChanged();
        modes.clear();

        //FINGERPRINT
        try {
            // Fingerprint is offered when the device reports it available and the "cfinger"
            // preference is true, which is its default; any exception from these checks just
            // leaves fingerprint out.
            if (FingerprintHelper.getInstance(this).isFingerprintAvailable(this) && PrefsHelper.getInstance(this).getBoolean("cfinger", true)) {
                pagerAdapter.addFragment(new FingerprintFragment(), "");
                modes.add(2);
            }
        } catch (Exception ex) {
        }

        //PATTERN
        if (PrefsHelper.getInstance(this).getString("pattern", null) != null) {
            pagerAdapter.addFragment(new PatternUnlockFragment(), "");
            modes.add(0);
        }

        //PIN
        if (PrefsHelper.getInstance(this).getString("pin", null) != null) {
            pagerAdapter.addFragment(new PinUnlockFragment(), "");
            modes.add(1);
        }

        // The first page is the one shown after setAdapter, so its title is set here; later pages
        // get theirs from onPageSelected.
        if (modes.size() > 0) {
            switch (modes.get(0)) {
                case 0:
                    setHeaderTitle(getString(R.string.draw_pattern));
                    break;
                case 1:
                    setHeaderTitle(getString(R.string.enter_pin));
                    break;
                case 2:
                    setHeaderTitle(getString(R.string.fingerprint_message));
                    break;
            }
        }

        pageIndicator.setVisibility(View.VISIBLE);
        // With one method the indicator is hidden; if that method is fingerprint, availability is
        // checked again and a setup hint is shown when the check fails.
        if (modes.size()==1) {
            pageIndicator.setVisibility(View.INVISIBLE);
            if (modes.get(0) == 2) {
                if (!FingerprintHelper.getInstance(this).isFingerprintAvailable(this)) {
                    Toast.makeText(this, getString(R.string.please_setup_fingerprint_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 covers all three possible pages, so every page stays in memory.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void onResetTapCounted() {
        resetTapCount++;
        // Example: the third call sets the count back to 0 and shows the reset icon, which stays
        // visible until onResume hides it again.
        if (resetTapCount==3) {
            resetTapCount=0;
            // getIdentifier returns 0 when no drawable named "reset_password" exists, and then no
            // icon is shown.
            int actionBarIconResource = this.getResources().getIdentifier("reset_password", "drawable", this.getPackageName());
            if (actionBarIconResource>0) {
                actionIcon.setImageResource(actionBarIconResource);
                actionIcon.setVisibility(View.VISIBLE);
                actionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LockMainActivity.this, ResetPasswordActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CmsManager.activityResumed(this, LockMainActivity.this);
        // Pages are rebuilt on every resume, so changes to stored passwords or fingerprint
        // settings appear, and the reset icon is hidden again.
        refreshModes();
        if (actionIcon != null) actionIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        CmsManager.activityPaused(this);
        // Fingerprint listening stops while the screen is paused; refreshModes sets the pages up
        // again on resume.
        FingerprintHelper.getInstance(this).stopListening();
    }

    @Override
    public void onBackPressed() {
        /* Exit app */
        if (!CmsManager.handleExitAction(this, getString(R.string.cms_appExit))) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCmsAction(String action) {
        super.onCmsAction(action);
        if (action.equalsIgnoreCase(getString(R.string.cms_appExit))) {
            finish();
        }
    }
}
