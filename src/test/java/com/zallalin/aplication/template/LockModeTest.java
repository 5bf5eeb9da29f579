/*
 * Robolectric tests that start from the launcher through AppDriver, seed the PrefsHelper keys
 * (curpass, pin, pattern, recquest, recansw, cfinger), and feed in pattern drags and PIN taps.
 * They check the shown messages, the stored preferences, the next started activity and the
 * AppSettings unlocked flag. setUp resets the shared settings before each test. The private
 * helpers at the end turn cell numbers into touch coordinates, fill and submit forms, and read
 * back texts and pages.
 */
package com.zallalin.aplication.template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.helpers.AppSettings;
import com.zallalin.aplication.template.helpers.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lock mode from the launcher: first run, unlock, reset, back, and the relock when the screen goes off. */
@RunWith(RobolectricTestRunner.class)
public class LockModeTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reloads the shipped settings, relocks and clears the screen flag, so one test's unlock
        // can't carry into the next.
        AppDriver.reset();
    }

    @Test
    public void firstRunPatternThenRecoveryQuestionOpensTheLockScreen() throws Exception {
        // With no password stored, the launcher itself starts the setup screen, so the test
        // follows it one hop.
        Activity setup = AppDriver.follow(AppDriver.launch().get()).get();
        assertEquals(LockSetNewPasswordActivity.class, setup.getClass());
        // Cells are numbered 0 to 8 row by row, so 0,1,2,5 is the top row and then the middle of
        // the right column. The first drawing asks for a confirmation; the second, matching one
        // finishes setup.
        draw(setup, 0, 1, 2, 5);
        says(setup, R.string.confirm_pattern);
        draw(setup, 0, 1, 2, 5);
        assertTrue(setup.isFinishing());

        Activity recovery = AppDriver.follow(setup).get();
        assertEquals(SetRecoveryQuestion.class, recovery.getClass());
        // The empty question is reported before the empty answer, and nothing is stored until both
        // are filled.
        save(recovery, "", "");
        assertEquals(app.getString(R.string.please_enter_question), ShadowToast.getTextOfLatestToast());
        save(recovery, "Pet?", "");
        assertEquals(app.getString(R.string.please_enter_answer), ShadowToast.getTextOfLatestToast());
        save(recovery, "Pet?", "Rex");
        // The pattern is stored as its cell digits, and curpass takes the same value.
        assertEquals("0125", pref("pattern"));
        assertEquals("0125", pref("curpass"));
        assertEquals("Pet?", pref("recquest"));
        assertEquals("Rex", pref("recansw"));
        assertEquals(LockMainActivity.class, AppDriver.follow(recovery).get().getClass());
    }

    @Test
    public void setupRefusesShortOrUnlikePatternsAndUnlikePins() throws Exception {
        Activity setup = AppDriver.follow(AppDriver.launch().get()).get();
        // Three cells are refused as too short.
        draw(setup, 0, 1, 2);
        says(setup, R.string.on_min_pattern);
        // The confirmation differs only in its last cell. The drawing after the mismatch is taken
        // as a fresh first entry, since it asks for confirmation again.
        draw(setup, 0, 4, 8, 7);
        draw(setup, 0, 4, 8, 6);
        says(setup, R.string.on_pattern_not_match);
        draw(setup, 0, 4, 8, 6);
        says(setup, R.string.confirm_pattern);

        // Page 1 of the pager is the PIN pad.
        pager(setup).setCurrentItem(1);
        AppDriver.typePin(setup, "1234");
        AppDriver.typePin(setup, "1235");
        says(setup, R.string.on_pins_not_match);
        assertEquals(R.drawable.pin_mistake_default, shadowOf(((ImageView) setup.findViewById(R.id.enterValueFourI)).getDrawable()).getCreatedFromResId());
        // Waits out the pause that follows a wrong PIN before typing again.
        AppDriver.idle();
        AppDriver.typePin(setup, "1234");
        AppDriver.typePin(setup, "1234");
        Activity recovery = AppDriver.follow(setup).get();
        assertEquals(SetRecoveryQuestion.class, recovery.getClass());
        save(recovery, "Pet?", "Rex");
        assertEquals("1234", pref("pin"));
        assertEquals("1234", pref("curpass"));
    }

    @Test
    public void rightPatternOrPinOpensTheSecretFolderAndKeepsItOpen() throws Exception {
        // With no fingerprint available, the pattern page comes first, as its title shows.
        Activity lock = launchLocked("1234", "0125");
        assertEquals(app.getString(R.string.draw_pattern), text(lock, R.id.titleT));
        // 0,1,2,4 differs from the stored 0125 in its last cell.
        draw(lock, 0, 1, 2, 4);
        says(lock, R.string.on_wrong_pattern);
        pager(lock).setCurrentItem(1);
        AppDriver.typePin(lock, "4321");
        says(lock, R.string.on_wrong_pin);
        assertFalse(AppSettings.getInstance().isUnlocked());
        AppDriver.typePin(lock, "1234");
        assertTrue(AppSettings.getInstance().isUnlocked());
        ActivityController<? extends Activity> folder = AppDriver.follow(lock);
        assertEquals(SecretFolderActivity.class, folder.get().getClass());
        // An unlocked folder survives a pause and resume.
        folder.pause().resume();
        assertFalse(folder.get().isFinishing());

        // Back on page 0, the stored pattern starts the folder as well.
        pager(lock).setCurrentItem(0);
        draw(lock, 0, 1, 2, 5);
        assertEquals(SecretFolderActivity.class.getName(), started(lock));
    }

    @Test
    public void pagesFollowTheSetMethodsAndTheFingerprintUnlocks() throws Exception {
        // Hardware plus one enrolled fingerprint makes the fingerprint check true.
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        ActivityController<? extends Activity> controller = AppDriver.follow(launchSetup("1234", "0125"));
        Activity lock = controller.get();
        // Fingerprint, pattern and PIN give three pages, and the fingerprint page is first.
        assertEquals(3, pager(lock).getAdapter().getCount());
        assertEquals("FPN", pages(lock));
        assertEquals(app.getString(R.string.fingerprint_message), text(lock, R.id.titleT));
        finger.authenticationFails();
        says(lock, R.string.on_wrong_fingerprint);
        // The unlock is seen only after the looper runs, so the idle is needed.
        finger.authenticationSucceeds();
        AppDriver.idle();
        assertTrue(AppSettings.getInstance().isUnlocked());
        assertEquals(SecretFolderActivity.class.getName(), started(lock));

        // The pages are rebuilt on resume, so turning the fingerprint flag off drops its page.
        PrefsHelper.getInstance(app).putBoolean("cfinger", false);
        controller.pause().resume();
        AppDriver.idle();
        assertEquals(2, pager(lock).getAdapter().getCount());
        assertEquals("PN", pages(lock));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.pageIndicatorL).getVisibility());
        // A null value removes the pattern key, which leaves only the PIN page. Its indicator is
        // hidden but keeps its space.
        PrefsHelper.getInstance(app).putString("pattern", null);
        controller.pause().resume();
        AppDriver.idle();
        assertEquals(1, pager(lock).getAdapter().getCount());
        assertEquals("N", pages(lock));
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.pageIndicatorL).getVisibility());
    }

    @Test
    public void leavingDuringThePauseAfterAWrongPinOrARightFingerprintIsQuiet() throws Exception {
        // A wrong confirmation followed by destroying the activity while the pause is pending must
        // not throw when the looper later runs.
        ActivityController<? extends Activity> setup = AppDriver.follow(AppDriver.launch().get());
        pager(setup.get()).setCurrentItem(1);
        AppDriver.typePin(setup.get(), "1234");
        AppDriver.typePin(setup.get(), "1235");
        setup.pause().stop().destroy();
        AppDriver.idle();

        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        // No pattern is set here, so the pages are fingerprint and PIN.
        ActivityController<? extends Activity> lock = AppDriver.follow(launchSetup("1234", null));
        pager(lock.get()).setCurrentItem(1);
        AppDriver.typePin(lock.get(), "4321");
        lock.pause().stop().destroy();
        AppDriver.idle();

        // Relaunching with the same preferences opens the lock screen. The fingerprint succeeds,
        // but the activity dies before the looper runs, so the app must stay locked.
        lock = AppDriver.follow(AppDriver.launch().get());
        finger.authenticationSucceeds();
        lock.pause().stop().destroy();
        AppDriver.idle();
        assertFalse(AppSettings.getInstance().isUnlocked());
    }

    @Test
    public void threeFailuresOfferTheResetThatAsksTheRecoveryQuestion() throws Exception {
        // The question and answer that the reset screen asks and checks.
        PrefsHelper.getInstance(app).putString("recquest", "Pet?");
        PrefsHelper.getInstance(app).putString("recansw", "Rex");
        Activity lock = launchLocked("1234", "0125");
        View icon = lock.findViewById(R.id.actionI);
        draw(lock, 0, 1, 2, 4);
        draw(lock, 0, 1, 2, 4);
        // The reset icon stays hidden after two failures and shows after the third.
        assertEquals(View.INVISIBLE, icon.getVisibility());
        draw(lock, 0, 1, 2, 4);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // Waits one debounce window so the click is accepted.
        AppDriver.idle();
        icon.performClick();

        Activity reset = AppDriver.follow(lock).get();
        assertEquals(ResetPasswordActivity.class, reset.getClass());
        assertEquals("Pet?", text(reset, R.id.questionT));
        answer(reset, "");
        assertEquals(app.getString(R.string.please_enter_answer), ShadowToast.getTextOfLatestToast());
        answer(reset, "Max");
        assertEquals(app.getString(R.string.incorrect_answer), ShadowToast.getTextOfLatestToast());
        // "rex" opens the settings although "Rex" is stored, so the answer check here ignores
        // case.
        answer(reset, "rex");
        assertEquals(OrganizePasswordsLockSettings.class, AppDriver.follow(reset).get().getClass());
    }

    @Test
    public void backOnTheLockScreenLeavesTheApp() throws Exception {
        Activity lock = launchLocked("1234", null);
        lock.onBackPressed();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void screenOffAndOnRelocks() throws Exception {
        Activity lock = launchLocked("1234", null);
        AppDriver.typePin(lock, "1234");
        ActivityController<? extends Activity> folder = AppDriver.follow(lock);
        // A screen started directly, to check that the relock reaches screens other than the
        // folder.
        ActivityController<? extends Activity> change = AppDriver.start(new Intent(app, LockChangePasswordActivity.class));
        // Screen off, then both screens paused, then screen on: after the looper runs, the app is
        // locked again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        folder.pause();
        change.pause();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppDriver.idle();
        assertFalse(AppSettings.getInstance().isUnlocked());

        // Each locked screen finishes on resume. The change screen also starts the lock screen
        // with the screenOn extra set.
        folder.resume();
        assertTrue(folder.get().isFinishing());
        change.resume();
        assertTrue(change.get().isFinishing());
        Intent next = shadowOf(change.get()).getNextStartedActivity();
        assertEquals(LockMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("screenOn", false));
    }

    /** The launcher with a PIN and a pattern set (null leaves one unset). */
    private Activity launchSetup(String pin, String pattern) throws Exception {
        // curpass takes the PIN when one is given, else the pattern.
        PrefsHelper.getInstance(app).putString("curpass", pin != null ? pin : pattern);
        PrefsHelper.getInstance(app).putString("pin", pin);
        PrefsHelper.getInstance(app).putString("pattern", pattern);
        return AppDriver.launch().get();
    }

    /**
     * Fails the test unless the launcher went straight to the lock screen.
     */
    private Activity launchLocked(String pin, String pattern) throws Exception {
        Activity lock = AppDriver.follow(launchSetup(pin, pattern)).get();
        assertEquals(LockMainActivity.class, lock.getClass());
        return lock;
    }

    private static void answer(Activity reset, String text) {
        ((EditText) reset.findViewById(R.id.answE)).setText(text);
        AppDriver.idle();
        reset.findViewById(R.id.resetI).performClick();
    }

    private void draw(Activity activity, int... cells) {
        AppDriver.idle();
        View view = activity.findViewById(R.id.connect);
        // r is the inset of the outer columns and rows, 12.63% of the width; the middle column and
        // row sit at half. For a width and height of 1000, r is 126, so the x values are 126, 500
        // and 874, and cell 5 (column 2, row 1) is touched at (874, 500).
        int w = view.getWidth(), h = view.getHeight(), r = (int) (w * 12.63 / 100);
        for (int i = 0; i < cells.length; i++) {
            int col = cells[i] % 3, row = cells[i] / 3;
            float x = col == 0 ? r : col == 1 ? w / 2f : w - r;
            float y = row == 0 ? r : row == 1 ? h / 2f : h - r;
            // The first cell presses down, each later one moves there, and the last cell also
            // lifts, so the whole pattern is a single gesture.
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            if (i == cells.length - 1) {
                touch(view, MotionEvent.ACTION_UP, x, y);
            }
        }
    }

    private static void touch(View view, int action, float x, float y) {
        // Real uptime gives each event a later time than the one before.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Dispatch is done with the event, so it goes back to the pool.
        event.recycle();
    }

    private static void save(Activity recovery, String question, String answer) {
        ((EditText) recovery.findViewById(R.id.questionE)).setText(question);
        ((EditText) recovery.findViewById(R.id.answE)).setText(answer);
        AppDriver.idle();
        recovery.findViewById(R.id.saveI).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void says(Activity activity, int message) {
        // Every feedback message is read from the messageT view.
        assertEquals(app.getString(message), text(activity, R.id.messageT));
    }

    private static String started(Activity activity) {
        // Takes the next started activity off the shadow's queue, so a second call sees the one
        // after.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** F, P and N for the fingerprint, pattern and PIN pages that show. */
    private static String pages(Activity activity) {
        // A letter shows when a view that belongs only to that page is found in the hierarchy.
        return (activity.findViewById(R.id.fingerprintI) != null ? "F" : "") + (activity.findViewById(R.id.connect) != null ? "P" : "")
                + (activity.findViewById(R.id.oneT) != null ? "N" : "");
    }

    private static ViewPager pager(Activity activity) {
        return (ViewPager) activity.findViewById(R.id.viewPager);
    }

    private String pref(String key) {
        // null when the key is absent, as after a put of null.
        return PrefsHelper.getInstance(app).getString(key, null);
    }
}
