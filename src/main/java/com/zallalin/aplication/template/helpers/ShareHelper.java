package com.zallalin.aplication.template.helpers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.secret.folder.lock.file.hider.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sends a file through the system's chooser. The chooser is built on the next turn of the main
 * loop, so the packages that the caller excludes right after the share call are left out of it.
 * The activity that shares gets the outcome through ShareCallback.
 */
public class ShareHelper {

    public static final String PAKCAGE_GMAIL = "com.google.android.gm";
    public static final String PAKCAGE_SKYPE = "com.skype.raider";
    public static final String PAKCAGE_VIBER = "com.viber.voip";

    public interface ShareCallback {
        void onActionDone(boolean succes, String actionURL);
    }

    private static ShareHelper instance;

    private List<String> excludedPackages = new ArrayList<>();

    public static synchronized ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    public void shareText(Activity activity, Uri uri, String actionURL, String subject, String message) {
        share(activity, uri, "text/plain", actionURL, subject, message);
    }

    public void shareImage(Activity activity, Uri uri, String actionURL, String subject, String message) {
        share(activity, uri, "image/*", actionURL, subject, message);
    }

    public void shareVideo(Activity activity, Uri uri, String actionURL, String subject, String message) {
        share(activity, uri, "video/*", actionURL, subject, message);
    }

    /**
     * The packages left out of the pending share's choice; none when called without any.
     */
    public void excludePackages(String... packages) {
        excludedPackages = new ArrayList<>(Arrays.asList(packages));
    }

    /**
     * Forgets the exclusions of the last share.
     */
    public void resetState() {
        excludedPackages = new ArrayList<>();
    }

    private void share(final Activity activity, final Uri uri, final String type, final String actionURL, final String subject, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(type);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, message);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // One target per app that takes the file, except the excluded ones
                List<Intent> targets = new ArrayList<>();
                for (ResolveInfo resolveInfo : activity.getPackageManager().queryIntentActivities(intent, 0)) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    if (!excludedPackages.contains(packageName)) {
                        Intent target = new Intent(intent);
                        target.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                        activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        targets.add(target);
                    }
                }

                boolean shared = targets.size() > 0;
                if (shared) {
                    Intent chooser = Intent.createChooser(targets.remove(0), activity.getString(R.string.share));
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[targets.size()]));
                    activity.startActivity(chooser);
                }

                if (activity instanceof ShareCallback) {
                    ((ShareCallback) activity).onActionDone(shared, actionURL);
                }
            }
        });
    }
}
