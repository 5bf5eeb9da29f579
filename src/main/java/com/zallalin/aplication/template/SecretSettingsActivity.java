/*
 * Builds the settings list from IndexedText rows, each keyed by a drawable id, plus one
 * placeholder slot, shown in a RecyclerView through SettingsAdapter. A tap is matched on its
 * drawable id to open another screen or an external intent, with taps less than a second apart
 * dropped. showNativeAd swaps the placeholder for a NativeAdItem after a 250 ms delay. onStop
 * swaps it back when an interstitial covers the screen.
 */
package com.zallalin.aplication.template;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.widget.Toast;

import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.adapters.SettingsAdapter;
import com.zallalin.aplication.template.data.IndexedText;
import com.zallalin.aplication.template.helpers.AppSettings;

import java.util.ArrayList;

public class SecretSettingsActivity extends BaseActivity {

    RecyclerView recyclerView;
    SettingsAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * The adapter works on this same list. Changes are made in place, followed by
     * notifyDataSetChanged.
     */
    ArrayList<Object> items = new ArrayList<>();


    /**
     * The elapsedRealtime, in ms, of the last tap that was acted on.
     */
    private long lastClickTime = 0;

    /**
     * True while a delayed placeholder-to-ad swap is pending, so repeated showNativeAd calls do
     * not queue more than one.
     */
    boolean refreshScheduled=false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret_settings);

        super.setupHeader();

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Filled before the adapter is built, so the adapter gets the full list.
        populateItems();

        adapter = new SettingsAdapter(items, this, new SettingsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int drawableId) {
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                // Only accepted taps update the time. For example, taps at 5000, 5600 and 6100 ms:
                // the second is dropped (600 < 1000) and the third is handled.
                lastClickTime = SystemClock.elapsedRealtime();
                // The row's drawable id serves as its identity, so two rows with the same drawable
                // would trigger the same action.
                switch(drawableId){
                    case R.drawable.uninstal_protection:
                        Intent i = new Intent(SecretSettingsActivity.this,UninstallProtectionActivity.class);
                        startActivity(i);
                        break;
                    case R.drawable.change_pass:
                        Intent passwordIntent;
                        // Uses the same mode test as populateItems, so the row label and the
                        // screen it opens agree.
                        if(AppSettings.getInstance().getString("secretFolderLockMode","NO")!=null && AppSettings.getInstance().getString("secretFolderLockMode", "NO").equalsIgnoreCase("YES")){
                            passwordIntent= new Intent(SecretSettingsActivity.this,OrganizePasswordsLockSettings.class);
                        }else{
                            passwordIntent= new Intent(SecretSettingsActivity.this,ChangePasswordActivity.class);
                        }
                        startActivity(passwordIntent);
                        break;
                    case R.drawable.change_recovery_question:
                        Intent recoveryIntent = new Intent(SecretSettingsActivity.this,ChangeRecoveryQuestion.class);
                        startActivity(recoveryIntent);
                        break;
                    case R.drawable.more_apps:
                        Uri moreAppsUri = Uri.parse("market://search?q=pub:" + AppSettings.getInstance().getString("moreAppsDeveloperID",""));
                        Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW,moreAppsUri);
                        // resolveActivity is null when nothing can handle the market URI, and then
                        // the tap does nothing.
                        if (moreAppsIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(moreAppsIntent);
                        }
                        break;
                    case R.drawable.share:
                        // Any failure while building or starting the share chooser is swallowed.
                        try {
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                            String shareMessage= "\nCheck Out This App\n\n";
                            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n";
                            share.putExtra(Intent.EXTRA_TEXT, shareMessage);
                            startActivity(Intent.createChooser(share, "choose one"));
                        } catch(Exception e) {

                        }
                        break;
                    case R.drawable.rate:
                        Uri rateUri = Uri.parse("market://details?id=" + getPackageName());
                        // Reuses i from the first case, since a variable declared in a case is in
                        // scope for the whole switch block.
                        i = new Intent(Intent.ACTION_VIEW,rateUri);
                        if (i.resolveActivity(getPackageManager()) != null) {
                            startActivity(i);
                        }
                        break;
                    case R.drawable.feedback:
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.setType("message/rfc822");
                        email.putExtra(Intent.EXTRA_EMAIL,new String[]{getString(R.string.feedbackMail)});
                        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback)+getString(R.string.app_name));
                        // The HTML body holds a red note, a divider line, the device name and the
                        // getApiInfo text.
                        email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<font color='red'>" + getString(R.string.feedback_message_erase) + "</font>" +"<br>_______________________________________________________________"+
                                        "<br><br>"+"Device:" +"<br>" + com.kovacnicaCmsLibrary.CmsManager.getDeviceName()+"<br>"+"Android API:"+ "<br>" + getApiInfo()
                        ));
                        try {
                            startActivity(Intent.createChooser(email, getString(R.string.send_email_title)));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(SecretSettingsActivity.this, getString(R.string.no_email_client), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Order sets the on-screen order. The placeholder is at index 3, between the security rows and
     * share, rate, feedback and more apps; the native ad will take that slot.
     */
    private void populateItems(){

        if(AppSettings.getInstance().getString("secretFolderLockMode","NO")!=null && AppSettings.getInstance().getString("secretFolderLockMode", "NO").equalsIgnoreCase("YES")){
            items.add(new IndexedText(R.drawable.change_pass, getString(R.string.set_passwords)));
        }else{
            items.add(new IndexedText(R.drawable.change_pass, getString(R.string.change_password)));
        }
        items.add(new IndexedText(R.drawable.change_recovery_question,getString(R.string.change_recovery)));
        items.add(new IndexedText(R.drawable.uninstal_protection,getString(R.string.uninstall)));
        items.add(new SettingsAdapter.PlaceholderItem());
        items.add(new IndexedText(R.drawable.share, getString(R.string.share)));
        items.add(new IndexedText(R.drawable.rate,getString(R.string.rate)));
        items.add(new IndexedText(R.drawable.feedback,getString(R.string.feedback)));
        items.add(new IndexedText(R.drawable.more_apps,getString(R.string.more_apps)));

    }

    /**
     * Gives the SDK level then the release name, for example "28 (9)".
     */
    String getApiInfo() {
        String apiLevelSystem = Build.VERSION.RELEASE;
        int apiLevelSdk = Build.VERSION.SDK_INT;

        return apiLevelSdk + " (" + apiLevelSystem+ ")";
    }


    @Override
    public void showNativeAd(String placement) {
        super.showNativeAd(placement);
        // Runs only when "nativesSecretSettings" equals "YES" in any case; the default is "NO".
        if(
                AppSettings.getInstance().getString("nativesSecretSettings", "NO")!=null
                        && AppSettings.getInstance().getString("nativesSecretSettings", "NO").equalsIgnoreCase("YES")) {
            // Schedules a swap only when no ad row exists yet and none is pending.
            if(!hasNativeAdItem() && !refreshScheduled) {
                refreshScheduled=true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces every placeholder in the list; populateItems adds exactly one.
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i) instanceof SettingsAdapter.PlaceholderItem) {
                                items.set(i, new SettingsAdapter.NativeAdItem());
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // Cleared after the swap, so once onStop reverts the ad row a later call
                        // can schedule again.
                        refreshScheduled = false;
                    }
                }, 250);
            }
        }
    }

    /**
     * Linear scan that stops at the first ad row.
     */
    private boolean hasNativeAdItem() {
        boolean ans = false;
        for(int i=0; i<items.size(); i++){
            if(items.get(i) instanceof SettingsAdapter.NativeAdItem){
                ans = true;
                break;
            }
        }
        return ans;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When stopped but not finishing and an interstitial shows, ad rows revert to placeholders so the
        // next showNativeAd call can place a fresh one.
        if(!isFinishing() && com.kovacnicaCmsLibrary.CmsManager.isInterstitialShowing()){
            // Ad rows go back to placeholders, so the next showNativeAd passes hasNativeAdItem and
            // schedules a fresh swap.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof SettingsAdapter.NativeAdItem) {
                    items.set(i, new SettingsAdapter.PlaceholderItem());
                }
            }
            if(adapter!=null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
