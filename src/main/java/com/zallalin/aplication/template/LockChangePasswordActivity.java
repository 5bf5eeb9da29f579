/*
 * Lets the user choose a new lock password in a single mode: the "isPinMode" extra decides whether
 * the pager holds a PIN setter or a pattern setter. onCreate sets the header title, shows a back
 * icon when a drawable named "back_btn" exists, and builds the one-page pager. onResume sends the
 * user back to the unlock screen when UIApplication.userPresent is set.
 */
package com.zallalin.aplication.template;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.kovacnicaCmsLibrary.CmsManager;
import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.adapters.FragmentTabAdapter;
import com.zallalin.aplication.template.lock.PatternSetFragment;
import com.zallalin.aplication.template.lock.PinSetFragment;

public class LockChangePasswordActivity extends LockBaseActivity {

    /**
     * Stays true, PIN mode, when there are no extras or the key is absent.
     */
    boolean isPinMode=true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("isPinMode"))
                isPinMode=extras.getBoolean("isPinMode");
        }


        setHeaderTitle(getString(R.string.lock_new_password));
        // getIdentifier returns 0 when no drawable of that name exists in this package, so the
        // icon, its handler and the hidden indicator are set only when the resource is present.
        int actionBarIconResource = this.getResources().getIdentifier("back_btn", "drawable", this.getPackageName());
        if (actionBarIconResource>0) {
            actionIcon.setVisibility(View.VISIBLE);
            actionIcon.setImageResource(actionBarIconResource);
            pageIndicator.setVisibility(View.INVISIBLE);
            actionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        setupPager(viewPager);
    }

    /**
     * Setup pager
     * @param mViewPager ViewPager
     */
    void setupPager(ViewPager mViewPager){
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
        // Only one fragment is added, so the pager has a single page.
        if (isPinMode)
            adapter.addFragment(new PinSetFragment(), "");
        else
            adapter.addFragment(new PatternSetFragment(), "");
        mViewPager.setAdapter(adapter);
        mViewPager.setOffscreenPageLimit(3);
        setHeaderTitle(getString(R.string.lock_new_password));

    }

    @Override
    public void onResume() {
        super.onResume();
        CmsManager.activityResumed(this, LockChangePasswordActivity.this);
        // The flag is cleared first so the next resume does not repeat this; finishAffinity closes
        // the activities of this task and LockMainActivity opens with "screenOn" set to true.
        if (UIApplication.userPresent) {
            UIApplication.userPresent=false;
            finishAffinity();
            Intent intent = new Intent(this, LockMainActivity.class);
            intent.putExtra("screenOn",true);
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CmsManager.activityPaused(this);
    }

}
