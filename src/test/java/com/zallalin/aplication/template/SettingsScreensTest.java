/*
 * Drives the settings screens end to end under Robolectric. Each test either unlocks through the
 * launcher or starts a screen directly, taps its views, and then checks the intents it started,
 * the toasts it showed, the drawables it set and the values stored through PrefsHelper. Navigation
 * is shared by three helpers: unlockToSecretSettings reaches the settings list, row finds a list
 * row by its visible label, and clickRow taps that row and hands back whatever intent the settings
 * activity started. Tests set up and check behaviour by writing and reading preference keys such
 * as "pin", "curpass", "pattern", "cfinger" and "uninstallProtection" directly.
 */
package com.zallalin.aplication.template;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.customComponents.InfoDialog;
import com.zallalin.aplication.template.customComponents.LockDialog;
import com.zallalin.aplication.template.helpers.BasicDeviceAdminReceiver;
import com.zallalin.aplication.template.helpers.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens (jobs 9 to 13), reached from the app's start once unlocked. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Reassigned in reset before and after every test, because Robolectric gives each test its own
     * application object.
     */
    private Application app;
    private PrefsHelper prefs;

    @Before
    @After
    public void reset() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PrefsHelper.getInstance(app);
        AppDriver.reset();
    }

    @Test
    public void secretSettingsRowsOpenTheirActions() throws Exception {
        Activity settings = unlockToSecretSettings();
        // opened reads the class from the intent's component, so a row that started nothing fails
        // here with a NullPointerException rather than a wrong class.
        assertEquals(OrganizePasswordsLockSettings.class, opened(clickRow(settings, R.string.set_passwords)));
        assertEquals(ChangeRecoveryQuestion.class, opened(clickRow(settings, R.string.change_recovery)));
        assertEquals(UninstallProtectionActivity.class, opened(clickRow(settings, R.string.uninstall)));
        // The share row's real intent is wrapped under EXTRA_INTENT, and its text must carry the
        // store details link for this package.
        Intent share = clickRow(settings, R.string.share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + app.getPackageName()));

        // The store links do nothing until an app handles them
        String[] links = {"market://details?id=" + app.getPackageName(), "market://search?q=pub:Secret Folder Lock"};
        // rows[i] pairs with links[i]: rate opens the details link, and more apps opens the
        // publisher search.
        int[] rows = {R.string.rate, R.string.more_apps};
        for (int i = 0; i < 2; i++) {
            // Until handle registers a resolver, the tap starts nothing and clickRow returns null,
            // so the row checks that some app can open the link first.
            assertNull(clickRow(settings, rows[i]));
            handle(links[i]);
            // Once a resolver exists, the same tap starts an intent whose data string is exactly
            // the link.
            assertEquals(links[i], clickRow(settings, rows[i]).getDataString());
        }

        Intent mail = clickRow(settings, R.string.feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        // "message/rfc822" is the MIME type of a mail message, and the first recipient must be the
        // feedbackMail string.
        assertEquals("message/rfc822", mail.getType());
        assertEquals(app.getString(R.string.feedbackMail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The body must hold the API line in the form "Android API:\n<level> (<release>)", for
        // example "Android API:\n28 (9)" on a device at level 28 running release 9.
        assertTrue(body, body.contains("Device:") && body.contains("Android API:\n" + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")"));
    }

    @Test
    public void changePasswordAndRecoveryQuestion() throws Exception {
        // unlockToSecretSettings handles both the password page and the PIN page, so this mode
        // switch only changes which branch it takes.
        AppDriver.passwordMode();
        // A question and answer are stored beforehand so the recovery screen can be checked to
        // show them prefilled.
        prefs.putString("recquest", "Pet?");
        prefs.putString("recansw", "Rex");
        Activity settings = unlockToSecretSettings();

        Activity change = AppDriver.start(clickRow(settings, R.string.change_password)).get();
        assertEquals(ChangePasswordActivity.class, change.getClass());
        TextView first = change.findViewById(R.id.passUpperE), second = change.findViewById(R.id.passLowerE);
        // Validation runs in a fixed order: an empty first field, then an empty second field, then
        // a mismatch, and only then a save.
        assertSaveSays(change, R.string.please_enter_pass);
        first.setText("newpass");
        assertSaveSays(change, R.string.please_reEnter_pass);
        second.setText("other");
        assertSaveSays(change, R.string.pass_dont_match);
        // "NewPass" against "newpass" still gives the mismatch message, so the comparison is
        // case-sensitive.
        second.setText("NewPass");
        assertSaveSays(change, R.string.pass_dont_match);
        second.setText("newpass");
        // Only a matching pair saves; the screen finishes and "curpass" holds the new value.
        assertSaveSays(change, R.string.pass_chnaged);
        assertTrue(change.isFinishing());
        assertEquals("newpass", prefs.getString("curpass", null));

        Activity recovery = AppDriver.start(clickRow(settings, R.string.change_recovery)).get();
        TextView question = recovery.findViewById(R.id.questionE), answer = recovery.findViewById(R.id.answE);
        // The two fields are joined with a space only to compare them in a single assertion.
        assertEquals("Pet? Rex", question.getText() + " " + answer.getText());
        // An empty question is reported before the answer is checked.
        question.setText("");
        assertSaveSays(recovery, R.string.please_enter_question);
        question.setText("City?");
        answer.setText("");
        assertSaveSays(recovery, R.string.please_enter_answer);
        answer.setText("Paris");
        assertSaveSays(recovery, R.string.recovery_changed);
        assertTrue(recovery.isFinishing());
        assertEquals("City? Paris", prefs.getString("recquest", null) + " " + prefs.getString("recansw", null));
    }

    @Test
    public void organizeLocksShowsStatusSetsAndTurnsOff() throws Exception {
        // The controller is kept so the screen can be paused and resumed later, making it read the
        // preferences again.
        ActivityController<? extends Activity> controller = AppDriver.start(clickRow(unlockToSecretSettings(), R.string.set_passwords));
        Activity organize = controller.get();
        // The PIN "1234" set by unlockToSecretSettings shows as checked and the unset pattern as
        // unchecked; the fingerprint row is gone because this test never reports fingerprint
        // hardware.
        assertEquals(R.drawable.password_check, resId(organize, R.id.pinStatusI));
        assertEquals(R.drawable.password_uncheck, resId(organize, R.id.paternStatusI));
        assertEquals(View.GONE, organize.findViewById(R.id.fingerprintR).getVisibility());

        // An unset pattern row skips the dialog and starts the setter directly.
        organize.findViewById(R.id.paternR).performClick();
        Intent setPattern = shadowOf(organize).getNextStartedActivity();
        assertEquals(LockChangePasswordActivity.class, opened(setPattern));
        // getBooleanExtra defaults to true here, so the assertion passes only if "isPinMode" is
        // present and false.
        assertFalse(setPattern.getBooleanExtra("isPinMode", true));

        // The only PIN: LockDialog changes it but offers no Turn off
        organize.findViewById(R.id.pinR).performClick();
        // Turn off is hidden for the PIN because it is the only lock set.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LockDialog);
        assertEquals(View.GONE, dialog.findViewById(R.id.turnOffT).getVisibility());
        dialog.findViewById(R.id.changeT).performClick();
        // The PIN is typed twice, to enter it and then confirm it, before it is stored and the
        // setter finishes.
        Activity setter = AppDriver.follow(organize).get();
        AppDriver.typePin(setter, "5678");
        AppDriver.typePin(setter, "5678");
        assertEquals("5678", prefs.getString("pin", null));
        assertEquals("PIN enabled", ShadowToast.getTextOfLatestToast());
        assertTrue(setter.isFinishing());

        // With a pattern set too, the pattern is turned off and the PIN stays
        prefs.putString("pattern", "0124");
        // Pausing and resuming makes the screen redraw its status icons from the new "pattern"
        // value.
        controller.pause().resume();
        assertEquals(R.drawable.password_check, resId(organize, R.id.paternStatusI));
        organize.findViewById(R.id.paternR).performClick();
        // With a pattern stored, the pattern row opens the dialog instead of the setter.
        ShadowDialog.getLatestDialog().findViewById(R.id.turnOffT).performClick();
        // Pending main-looper work is run before the preferences are checked.
        AppDriver.idle();
        assertNull(prefs.getString("pattern", null));
        assertEquals("5678", prefs.getString("pin", null));
        assertEquals(R.drawable.password_uncheck, resId(organize, R.id.paternStatusI));
    }

    @Test
    public void fingerprintRowEnablesOrSendsToSecurityAndLockDialogTurnsItOff() throws Exception {
        // Shadow.extract exposes Robolectric's fingerprint shadow, which controls the reported
        // hardware and the enrolled count.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        // A pattern is stored so that the pattern row later opens its dialog rather than the
        // setter.
        prefs.putString("pattern", "0124");
        Activity organize = AppDriver.start(new Intent(app, OrganizePasswordsLockSettings.class)).get();
        assertEquals(R.drawable.password_uncheck, resId(organize, R.id.fingerprintStatusI));
        // When hardware is present but no fingerprint is enrolled, the tap sends the user to the
        // system security settings instead of enabling anything.
        organize.findViewById(R.id.fingerprintR).performClick();
        assertEquals(android.provider.Settings.ACTION_SECURITY_SETTINGS, shadowOf(organize).getNextStartedActivity().getAction());

        // With one fingerprint enrolled, the same tap enables it at once: "cfinger" becomes true,
        // a toast shows and the icon turns checked.
        fingerprints.setDefaultFingerprints(1);
        organize.findViewById(R.id.fingerprintR).performClick();
        assertTrue(prefs.getBoolean("cfinger", false));
        assertEquals("Fingerprint enabled", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.password_check, resId(organize, R.id.fingerprintStatusI));

        // A set lock's dialog: the fingerprint can only be turned off; a pattern can be changed
        organize.findViewById(R.id.fingerprintR).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Change is hidden for the fingerprint, so Turn off is the dialog's only action.
        assertEquals(View.GONE, dialog.findViewById(R.id.changeT).getVisibility());
        dialog.findViewById(R.id.turnOffT).performClick();
        // Idling first lets the turn-off work finish before "cfinger" and the icon are checked.
        AppDriver.idle();
        assertFalse(prefs.getBoolean("cfinger", true));
        assertEquals(R.drawable.password_uncheck, resId(organize, R.id.fingerprintStatusI));
        organize.findViewById(R.id.paternR).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.changeT).performClick();
        // Change in the pattern dialog starts the setter with "isPinMode" false.
        assertFalse(shadowOf(organize).getNextStartedActivity().getBooleanExtra("isPinMode", true));
    }

    @Test
    public void uninstallProtectionAsksForDeviceAdmin() throws Exception {
        Activity screen = AppDriver.start(clickRow(unlockToSecretSettings(), R.string.uninstall)).get();
        View toggle = screen.findViewById(R.id.onOffI);
        DevicePolicyManager dpm = screen.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(app, BasicDeviceAdminReceiver.class);
        // The toggle starts off because no device admin is active yet.
        assertEquals(R.drawable.toggle_off, resId(screen, R.id.onOffI));

        toggle.performClick();
        // The tap requests admin rights for BasicDeviceAdminReceiver through
        // ACTION_ADD_DEVICE_ADMIN and waits for a result.
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.intent.getAction());
        assertEquals(admin, ask.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // A cancelled request shows the permission toast and leaves the toggle off.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.uninstal_protection_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.toggle_off, resId(screen, R.id.onOffI));

        toggle.performClick();
        ask = shadowOf(screen).getNextStartedActivityForResult();
        // The admin is made active in the shadow before RESULT_OK is delivered, so the screen's
        // follow-up sees the grant.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(R.drawable.toggle_on, resId(screen, R.id.onOffI));
        assertTrue(prefs.getBoolean("uninstallProtection", false));

        // Tapping while the toggle is on asks nothing: it removes the admin and clears
        // "uninstallProtection" directly.
        toggle.performClick();
        assertEquals(R.drawable.toggle_off, resId(screen, R.id.onOffI));
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(prefs.getBoolean("uninstallProtection", true));
    }

    @Test
    public void skinsMarkTheChoiceSaveANewOneAndMainShowsIt() throws Exception {
        AppDriver.passwordMode();
        prefs.putString("curpass", "secret");
        // The main controller is kept so main can be resumed later and show the new skin.
        ActivityController<? extends Activity> mainController = AppDriver.follow(AppDriver.launch().get());
        Activity main = mainController.get();
        main.findViewById(R.id.skinsT).performClick();
        Activity skins = AppDriver.follow(main).get();
        // Rows are looked up again before each use: the previews load late and resize them
        RecyclerView list = skins.findViewById(R.id.my_recycler_view);
        // Classic is marked as the current skin and Night as one that can be picked.
        assertEquals(R.drawable.check, resId(row(list, "Classic"), R.id.selectI));
        assertEquals(R.drawable.select, resId(row(list, "Night"), R.id.selectI));

        // The info icon opens an InfoDialog that the OK button dismisses.
        skins.findViewById(R.id.infoI).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof InfoDialog && info.isShowing());
        info.findViewById(R.id.okT).performClick();
        assertFalse(info.isShowing());

        // Tapping the skin already chosen leaves the screen open; only a different skin is saved
        // and closes it.
        row(list, "Classic").findViewById(R.id.skinImageI).performClick();
        assertFalse(skins.isFinishing());
        row(list, "Night").findViewById(R.id.skinImageI).performClick();
        // Night is stored as skin id 2.
        assertEquals(2, prefs.getInt("curskinid", 1));
        assertTrue(skins.isFinishing());
        // Resuming main makes it reapply the stored skin, whose background comes from
        // skin_2_preview.
        mainController.pause().resume();
        assertEquals(R.drawable.skin_2_preview, shadowOf(main.findViewById(R.id.mainR).getBackground()).getCreatedFromResId());
        main.findViewById(R.id.skinsT).performClick();
        skins = AppDriver.follow(main).get();
        // The action icon closes the skins screen without choosing a skin.
        skins.findViewById(R.id.actionI).performClick();
        assertTrue(skins.isFinishing());
    }

    /** Unlocks from the launcher (the PIN page in lock mode, the password otherwise), opens the secret settings. */
    private Activity unlockToSecretSettings() throws Exception {
        // Both the PIN and the password are "1234", so whichever unlock page appears accepts the
        // same digits.
        prefs.putString("pin", "1234");
        prefs.putString("curpass", "1234");
        Activity lock = AppDriver.follow(AppDriver.launch().get()).get();
        // The password page is MainActivity, with a text field and an unlock button; any other
        // page is taken to be the PIN pad.
        if (lock instanceof MainActivity) {
            ((TextView) lock.findViewById(R.id.passE)).setText("1234");
            lock.findViewById(R.id.unlockT).performClick();
        } else {
            AppDriver.typePin(lock, "1234");
        }
        // A correct unlock leads to the secret folder, and its settings icon opens the settings
        // list.
        Activity folder = AppDriver.follow(lock).get();
        assertEquals(SecretFolderActivity.class, folder.getClass());
        folder.findViewById(R.id.settingsI).performClick();
        Activity settings = AppDriver.follow(folder).get();
        assertEquals(SecretSettingsActivity.class, settings.getClass());
        return settings;
    }


    /** Taps the settings row with the given label; returns what it started, or null. */
    private Intent clickRow(Activity settings, int label) {
        // Idling first lets the list lay out its rows before the search starts.
        AppDriver.idle();
        // The tap goes to the row's settingsContainerR, since that view carries the click handler
        // the test relies on.
        row(settings.findViewById(R.id.my_recycler_view), app.getString(label)).findViewById(R.id.settingsContainerR).performClick();
        // getNextStartedActivity returns null when nothing was started, which is how the store
        // rows are checked before a resolver exists.
        return shadowOf(settings).getNextStartedActivity();
    }

    /**
     * Scrolls to each adapter position in turn and idles so the RecyclerView binds it, then scans
     * every visible child; the first child whose label matches is returned, and an AssertionError
     * is raised if no position shows the label.
     */
    private View row(RecyclerView list, String label) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppDriver.idle();
            for (int j = 0; j < list.getChildCount(); j++) {
                View item = list.getChildAt(j);
                // Settings rows carry nameT and skin rows carry skinNameT, so one search serves
                // both lists.
                TextView name = item.findViewById(item.findViewById(R.id.nameT) != null ? R.id.nameT : R.id.skinNameT);
                // contentEquals compares the whole text exactly and is case-sensitive.
                if (name != null && label.contentEquals(name.getText())) {
                    return item;
                }
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Lets a store app handle the link. */
    private void handle(String uri) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        // The package and the activity name are both set to "store", which is enough for the
        // package manager to report a match.
        store.activityInfo.packageName = store.activityInfo.name = "store";
        // The match is registered only for a VIEW intent with exactly this URI, so each link needs
        // its own call.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), store);
    }

    private void assertSaveSays(Activity activity, int message) {
        // Idling first lets the text just set reach the screen before save is tapped.
        AppDriver.idle();
        activity.findViewById(R.id.saveI).performClick();
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static int resId(Object parent, int image) {
        // Accepts either an Activity, searched through its decor view, or a row View, and returns
        // the resource the ImageView's drawable was created from.
        View root = parent instanceof Activity ? ((Activity) parent).getWindow().getDecorView() : (View) parent;
        return shadowOf(((ImageView) root.findViewById(image)).getDrawable()).getCreatedFromResId();
    }

    private static Class<?> opened(Intent intent) throws Exception {
        // Class.forName throws if the component names a class that is not on the classpath.
        return Class.forName(intent.getComponent().getClassName());
    }
}
