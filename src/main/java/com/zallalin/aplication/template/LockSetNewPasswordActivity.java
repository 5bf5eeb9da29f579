/*
 * Sets a new lock password through a pager with two pages, pattern first and PIN second, both
 * titled with the same "new password" text. CMS resume and pause notices are sent only while no
 * "curpass" preference is stored.
 */
package com.zallalin.aplication.template;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.kovacnicaCmsLibrary.CmsManager;
import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.adapters.FragmentTabAdapter;
import com.zallalin.aplication.template.helpers.PrefsHelper;
import com.zallalin.aplication.template.lock.PatternSetFragment;
import com.zallalin.aplication.template.lock.PinSetFragment;

public class LockSetNewPasswordActivity extends LockBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager is built before the listener is attached, and the first page's title is set on
        // titleLabel at the end, since the listener reacts only to later selections.
        setupPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Both cases set the same title, so the header text stays the same on either page.
                switch(i){
                    case 0:
                        setHeaderTitle(getString(R.string.lock_new_password));
                        break;
                    case 1:
                        setHeaderTitle(getString(R.string.lock_new_password));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        titleLabel.setText(getString(R.string.lock_new_password));
    }

    /**
     * Setup pager
     * @param mViewPager
     */
    void setupPager(ViewPager mViewPager){
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
        // Page order fixes the indices seen in onPageSelected: 0 is the pattern setter, 1 the PIN
        // setter.
        adapter.addFragment(new PatternSetFragment(), "");
        adapter.addFragment(new PinSetFragment(), "");


        mViewPager.setAdapter(adapter);
        mViewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause test the same preference, so the resumed and paused notices stay
        // paired as long as "curpass" does not change in between.
        if (PrefsHelper.getInstance(this).getString("curpass",null)==null)
            CmsManager.activityResumed(this,LockSetNewPasswordActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (PrefsHelper.getInstance(this).getString("curpass",null)==null)
            CmsManager.activityPaused(this);
    }
}
