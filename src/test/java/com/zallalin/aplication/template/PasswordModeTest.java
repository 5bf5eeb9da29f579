/*
 * Drives the app in password mode under Robolectric, from the launcher screen onward, by clicking
 * views and following the screen each step starts. Before each test AppDriver.reset and
 * AppDriver.passwordMode run, and AppDriver.reset runs again after it. The first test sets a
 * password and a recovery question on first run, then unlocks into the secret folder. The second
 * seeds the stored prefs, fails three unlocks and resets through the recovery answer. click and
 * assertRefused idle the main looper around each click so that toasts and started screens can be
 * checked.
 */
package com.zallalin.aplication.template;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.helpers.AppSettings;
import com.zallalin.aplication.template.helpers.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password mode (secretFolderLockMode NO) from the launcher: first run, unlock and reset. */
@RunWith(RobolectricTestRunner.class)
public class PasswordModeTest {

    private Application app;

    @Before
    public void passwordMode() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppDriver.reset();
        AppDriver.passwordMode();
    }

    @After
    public void lockModeAgain() throws Exception {
        // Runs after every test, so the password mode set in the Before method does not carry into
        // later tests in the same JVM.
        AppDriver.reset();
    }

    @Test
    public void firstRunSetsThePasswordAndItOpensTheSecretFolder() throws Exception {
        Activity form = AppDriver.launch().get();
        assertTrue(form instanceof SetPasswordActivity);
        // On first run the launcher itself shows the password form and starts no other screen.
        assertNull(shadowOf(form).peekNextStartedActivity());
        // Only the form's own layout: the loading overlay is gone
        assertEquals(1, ((ViewGroup) form.findViewById(android.R.id.content)).getChildCount());

        EditText upper = form.findViewById(R.id.passUpperE);
        EditText lower = form.findViewById(R.id.passLowerE);
        // The refusals build up one field at a time: empty upper field, then missing confirmation,
        // then two different passwords.
        assertRefused(form, R.id.continueI, R.string.please_enter_pass);
        upper.setText("Secret1");
        assertRefused(form, R.id.continueI, R.string.please_reEnter_pass);
        lower.setText("Secret2");
        assertRefused(form, R.id.continueI, R.string.pass_dont_match);
        // A password and its confirmation differ in case alone: no match
        lower.setText("secret1");
        assertRefused(form, R.id.continueI, R.string.pass_dont_match);
        lower.setText("Secret1");
        // With both fields equal, continue starts the recovery-question screen, which follow picks
        // up.
        click(form, R.id.continueI);

        Activity recovery = AppDriver.follow(form).get();
        assertEquals(SetRecoveryQuestion.class, recovery.getClass());
        ((EditText) recovery.findViewById(R.id.questionE)).setText("First pet?");
        ((EditText) recovery.findViewById(R.id.answE)).setText("Rex");
        click(recovery, R.id.saveI);
        PrefsHelper prefs = PrefsHelper.getInstance(app);
        // Once the question is saved, the password, question and answer all sit in the prefs under
        // curpass, recquest and recansw.
        assertEquals("Secret1", prefs.getString("curpass", null));
        assertEquals("First pet?", prefs.getString("recquest", null));
        assertEquals("Rex", prefs.getString("recansw", null));

        Activity main = AppDriver.follow(recovery).get();
        assertEquals(MainActivity.class, main.getClass());
        assertRefused(main, R.id.unlockT, R.string.please_enter_pass);
        ((EditText) main.findViewById(R.id.passE)).setText("SECRET1");
        // SECRET1 differs from the stored Secret1 only in case and is refused, so the unlock check
        // is case-sensitive.
        assertRefused(main, R.id.unlockT, R.string.main_wrong_password);
        ((EditText) main.findViewById(R.id.passE)).setText("Secret1");
        click(main, R.id.unlockT);
        assertTrue(AppSettings.getInstance().isUnlocked());

        Activity folder = AppDriver.follow(main).get();
        assertEquals(SecretFolderActivity.class, folder.getClass());
        assertFalse(folder.isFinishing());
    }

    @Test
    public void nextStartOpensMainWhereThreeWrongPasswordsLeadToTheReset() throws Exception {
        // These three values make the app behave as if the first run were done, so the launcher
        // goes to MainActivity and finishes itself.
        PrefsHelper prefs = PrefsHelper.getInstance(app);
        prefs.putString("curpass", "Secret1");
        prefs.putString("recquest", "First pet?");
        prefs.putString("recansw", "Rex");

        Activity launcher = AppDriver.launch().get();
        Activity main = AppDriver.follow(launcher).get();
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(launcher.isFinishing());

        View resetIcon = main.findViewById(R.id.resetI);
        ((EditText) main.findViewById(R.id.passE)).setText("Secret2");
        // The reset icon is checked as invisible before each of the three wrong tries, then as
        // visible after the third.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.INVISIBLE, resetIcon.getVisibility());
            assertRefused(main, R.id.unlockT, R.string.main_wrong_password);
        }
        assertFalse(AppSettings.getInstance().isUnlocked());
        assertEquals(View.VISIBLE, resetIcon.getVisibility());
        click(main, R.id.resetI);

        Activity reset = AppDriver.follow(main).get();
        assertEquals(ResetPasswordActivity.class, reset.getClass());
        assertEquals("First pet?", ((TextView) reset.findViewById(R.id.questionT)).getText().toString());
        EditText answer = reset.findViewById(R.id.answE);
        assertRefused(reset, R.id.resetI, R.string.please_enter_answer);
        // A trailing space is refused while the lowercase rex passes, so the answer check ignores
        // case but keeps spaces.
        answer.setText("Rex ");
        assertRefused(reset, R.id.resetI, R.string.incorrect_answer);
        answer.setText("rex");
        click(reset, R.id.resetI);
        // The right answer finishes the reset screen and opens ChangePasswordActivity.
        assertTrue(reset.isFinishing());
        assertEquals(ChangePasswordActivity.class, AppDriver.follow(reset).get().getClass());
    }

    /**
     * Idles before and after the click so that pending looper work and the click's own results
     * have run.
     */
    private static void click(Activity activity, int id) {
        AppDriver.idle();
        assertTrue(activity.findViewById(id).performClick());
        AppDriver.idle();
    }

    /** Clicks id and expects the message res and no next screen. */
    private static void assertRefused(Activity activity, int id, int res) {
        // Clearing toasts first means a click that shows none leaves a null text and fails, rather
        // than matching an older toast.
        ShadowToast.reset();
        click(activity, id);
        assertEquals(activity.getString(res), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity takes the started intent off the queue; null means the click
        // opened no screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNull(next);
    }
}
