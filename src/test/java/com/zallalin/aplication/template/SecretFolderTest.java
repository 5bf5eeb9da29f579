/*
 * Checks the secret folder's listing, add, text edit, camera, open and share jobs, its ad slots
 * and its back button, on files the tests make under one root directory. reset rebuilds the
 * per-test state, and openFolder goes from launch through the PIN page into the folder and closes
 * the intro. Each test then drives views with click and type, finds rows with row, and hands
 * results from started screens back to the folder by hand. The static fields and helpers are also
 * imported by SecretFolderSelectionTest, so both classes work on the same app and root. Files hold
 * their own names, so a read after a rename or a move shows which file it was.
 */
package com.zallalin.aplication.template;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.customComponents.CreateFolderDialog;
import com.zallalin.aplication.template.customComponents.InfoDialog;
import com.zallalin.aplication.template.helpers.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The secret folder's list, add, open and share jobs and the rules beneath, from the app's start through the PIN
 * unlock, on files the test makes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecretFolderTest {

    /**
     * The storage permission that the folder requests and that the tests grant;
     * SecretFolderSelectionTest compares requests against it.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Static so that SecretFolderSelectionTest sees the same values; reset assigns both again for
     * each test.
     */
    static Application app;
    static File root;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /** Resets what lasts between tests in one JVM; SecretFolderSelectionTest uses it and the helpers below too. */
    static void reset() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppDriver.reset();
        // Background tasks run at once; their results still come back through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps its roots per authority for the process: forget the last test's folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so reflection must make it readable and get(null) needs no
        // instance.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The tests fill and check this .secret directory under the app's files dir, and mkdirs
        // makes it exist before make writes into it.
        root = new File(app.getFilesDir(), ".secret");
        root.mkdirs();
    }

    @Test
    public void listShowsTheFolderOpensFoldersAndTheIntro() throws Exception {
        make("Album/", "notes.txt", "clip.mp4");
        writePng(new File(root, "photo.png"));
        SecretFolderActivity folder = openFolder();
        // openFolder closed the intro, and the infoshow flag is now stored as true.
        assertTrue(PrefsHelper.getInstance(app).getBoolean("infoshow", false));
        assertEquals(View.GONE, shown(folder, R.id.noFileT));
        // Each row's icon follows its type: a folder icon, a text icon, and a play mark on the
        // video.
        assertEquals(R.drawable.folder_icon, iconOf(row(folder, "Album")));
        assertEquals(R.drawable.text_file_icon, iconOf(row(folder, "notes.txt")));
        assertEquals(View.VISIBLE, shown(row(folder, "clip.mp4"), R.id.playI));
        // The picture's own thumbnail replaces the default icon
        for (long end = System.currentTimeMillis() + 10000; iconOf(row(folder, "photo.png")) != 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The main looper is idled for up to ten seconds until the photo row's drawable comes from
        // no resource, which iconOf reports as 0.
        assertEquals(0, iconOf(row(folder, "photo.png")));

        // Opening the empty Album shows the no-files text and an empty list.
        click(row(folder, "Album"));
        assertEquals(View.VISIBLE, shown(folder, R.id.noFileT));
        assertEquals(0, list(folder).getAdapter().getItemCount());
        // Back returns to root, where notes.txt is listed again.
        folder.onBackPressed();
        assertNotNull(row(folder, "notes.txt"));

        click(folder, R.id.infoI);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof InfoDialog && info.isShowing());
        // Later opens show no intro
        AppDriver.start(new Intent(app, SecretFolderActivity.class));
        // The latest dialog is still the one infoI opened, so the second start opened none.
        assertSame(info, ShadowDialog.getLatestDialog());
    }

    @Test
    public void addButtonMakesAFolder() throws Exception {
        make("Album/");
        SecretFolderActivity folder = openFolder();
        click(folder, R.id.addI);
        Dialog add = ShadowDialog.getLatestDialog();
        assertTrue(add instanceof CreateFolderDialog);
        type(add.findViewById(R.id.nameE), "Album");
        // A name already taken, Album, is refused with a toast and the dialog stays open for
        // another try.
        click(add.findViewById(R.id.createT));
        assertToast(R.string.file_exists);
        type(add.findViewById(R.id.nameE), "Trips");
        click(add.findViewById(R.id.createT));
        // A free name creates the directory and closes the dialog.
        assertFalse(add.isShowing());
        assertTrue(new File(root, "Trips").isDirectory());
        assertNotNull(row(folder, "Trips"));
    }

    @Test
    public void textFileIsWrittenThenEditedAndRenamed() throws Exception {
        make("notes.txt");
        SecretFolderActivity folder = openFolder();
        click(folder, R.id.addI);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.textFileT));
        IntentForResult started = shadowOf(folder).getNextStartedActivityForResult();
        // The text editor is started for a result with request code 101.
        assertEquals(101, started.requestCode);
        Activity editor = AppDriver.start(started.intent).get();
        type(editor.findViewById(R.id.nameE), "");
        click(editor, R.id.okI);
        assertToast(R.string.file_empty);
        // An empty name gives file_empty; notes collides with notes.txt, so the editor adds .txt
        // before checking.
        type(editor.findViewById(R.id.nameE), "notes");
        click(editor, R.id.okI);
        assertToast(R.string.file_exists);
        type(editor.findViewById(R.id.nameE), "diary");
        type(editor.findViewById(R.id.textE), "Dear diary");
        click(editor, R.id.okI);
        assertTrue(editor.isFinishing());
        // The new text is saved as diary.txt and the editor finishes.
        assertEquals("Dear diary", read(new File(root, "diary.txt")));
        // The editor's result is handed to the folder by hand; it toasts and lists diary.txt.
        shadowOf(folder).receiveResult(started.intent, shadowOf(editor).getResultCode(), null);
        assertToast(R.string.file_is_added);
        assertNotNull(row(folder, "diary.txt"));

        click(row(folder, "notes.txt"));
        started = shadowOf(folder).getNextStartedActivityForResult();
        // Clicking a text row opens the same editor with request code 103 and the file's content.
        assertEquals(103, started.requestCode);
        editor = AppDriver.start(started.intent).get();
        // make wrote the file's own name into it, so the editor shows notes.txt.
        assertEquals("notes.txt", ((EditText) editor.findViewById(R.id.textE)).getText().toString());
        // Renaming onto a taken name is refused and the edit stays on screen
        type(editor.findViewById(R.id.nameE), "diary");
        click(editor, R.id.okI);
        assertToast(R.string.file_exists);
        assertFalse(editor.isFinishing());
        type(editor.findViewById(R.id.nameE), "todo");
        type(editor.findViewById(R.id.textE), "new");
        click(editor, R.id.okI);
        // Saving writes the new text under the new name and removes the old file.
        assertEquals("new", read(new File(root, "todo.txt")));
        assertFalse(new File(root, "notes.txt").exists());
        shadowOf(folder).receiveResult(started.intent, shadowOf(editor).getResultCode(), null);
        assertNotNull(row(folder, "todo.txt"));
    }

    @Test
    public void photoIsTakenIntoTheFolder() throws Exception {
        // Pictures lies under the storage root, as on a device
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Storage access is granted before the camera screen starts.
        shadowOf(app).grantPermissions(STORAGE);
        SecretFolderActivity folder = openFolder();
        click(folder, R.id.addI);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.photoT));
        IntentForResult started = shadowOf(folder).getNextStartedActivityForResult();
        // The camera screen is started for a result with request code 102.
        assertEquals(102, started.requestCode);
        Activity camera = AppDriver.start(started.intent).get();

        // The camera screen in turn asks for an image capture that writes to the uri in
        // EXTRA_OUTPUT.
        IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes the picture into the file that the uri names
        File picture = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        // The uri's path, without its leading /external/ part, is taken under the storage root;
        // these bytes play the captured picture.
        Files.write(picture.toPath(), "picture".getBytes(StandardCharsets.UTF_8));
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        // On RESULT_OK the picture moves into root under the same name and the camera screen
        // finishes.
        assertFalse(picture.exists());
        assertEquals("picture", read(new File(root, picture.getName())));

        // The camera screen's result is handed to the folder, which toasts and lists the new
        // picture.
        shadowOf(folder).receiveResult(started.intent, shadowOf(camera).getResultCode(), null);
        assertToast(R.string.file_is_added);
        assertNotNull(row(folder, picture.getName()));
    }

    @Test
    public void imageAndVideoOpenInAViewerAndAFileIsShared() throws Exception {
        make("Album/", "notes.txt", "clip.mp4");
        writePng(new File(root, "photo.png"));
        // A viewer app that takes ACTION_VIEW on images and video, so the folder's view intents
        // resolve.
        install("com.example.viewer", Intent.ACTION_VIEW, "image/*", "video/*");
        install("com.example.mail", Intent.ACTION_SEND, "text/plain");
        // A second app takes the same send action on text, so the share checks below see which of
        // the two is kept.
        install("com.google.android.gm", Intent.ACTION_SEND, "text/plain");
        SecretFolderActivity folder = openFolder();
        AppDriver.screenshot(folder, "secret-folder");

        click(row(folder, "photo.png"));
        // Opening a picture starts a chooser that wraps the view intent in EXTRA_INTENT, with the
        // FileProvider uri of the file as its data.
        Intent view = shadowOf(folder).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals(providerUri("photo.png"), view.getData());
        // The video opens the same way, with the video type.
        click(row(folder, "clip.mp4"));
        view = shadowOf(folder).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", view.getType());
        assertEquals(providerUri("clip.mp4"), view.getData());

        // A folder's popup has no share row
        click(row(folder, "Album").findViewById(R.id.moreDotsI));
        // A folder's popup hides the share row, while a file's popup shows it.
        assertEquals(View.GONE, shown(folder, R.id.shareT));
        click(row(folder, "notes.txt").findViewById(R.id.moreDotsI));
        assertEquals(View.VISIBLE, shown(folder, R.id.shareT));
        AppDriver.screenshot(folder, "secret-folder-popup");
        click(folder, R.id.shareT);
        // Sharing starts a chooser around an ACTION_SEND intent whose stream is the file's
        // provider uri.
        Intent chooser = shadowOf(folder).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(providerUri("notes.txt"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Mail apps are left out of a text file's share
        assertEquals("com.example.mail", send.getComponent().getPackageName());
        // The chooser gets no extra initial intents, and the popup is closed after the share.
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        assertEquals(View.GONE, shown(folder, R.id.moreC));
    }

    @Test
    public void adSlotsGoAtIndexThreeAndThenEveryEleventh() throws Exception {
        // a3 holds three files and a4 holds four.
        make("a3/0", "a3/1", "a3/2", "a4/0", "a4/1", "a4/2", "a4/3");
        // f10 to f27 are eighteen files, so root lists 20 items: these plus a3 and a4.
        for (int i = 10; i < 28; i++) {
            make("f" + i);
        }
        SecretFolderActivity folder = openFolder();
        // The shipped settings ask for no native ads in the folder: no slot
        assertEquals(20, list(folder).getAdapter().getItemCount());
        // The setting is checked again only after a round trip through a3, which lists root anew.
        AppDriver.setting("nativesSecretHome", "YES");
        click(row(folder, "a3"));
        // a3's three items get no slot, since index 3 would be past its end.
        assertEquals(3, list(folder).getAdapter().getItemCount());
        folder.onBackPressed();
        RecyclerView.Adapter<?> adapter = list(folder).getAdapter();
        // Root's 20 items gain slots at 3 and 14 (3 plus 11), giving 22; the next slot would be
        // 25, past the end.
        assertEquals(22, adapter.getItemCount());
        for (int i = 0; i < 22; i++) {
            // View type 2 marks a slot, and every other position has type 0.
            assertEquals("slot " + i, i == 3 || i == 14 ? 2 : 0, adapter.getItemViewType(i));
        }
        click(row(folder, "a4"));
        // a4's four items get one slot at index 3, giving 5.
        assertEquals(5, list(folder).getAdapter().getItemCount());
        assertEquals(2, list(folder).getAdapter().getItemViewType(3));
    }

    @Test
    public void backLeavesSelectionThenPopupThenTheFolderAndStaysAtTheRootInLockMode() throws Exception {
        make("Album/x.txt");
        SecretFolderActivity folder = openFolder();
        click(row(folder, "Album"));
        // Inside a subfolder the action icon is the secret_back drawable.
        assertEquals(R.drawable.secret_back, iconOf(folder.findViewById(R.id.actionI)));
        click(row(folder, "x.txt").findViewById(R.id.moreDotsI));
        // The popup is open and selection mode is entered on top of it.
        click(folder, R.id.checkI);

        // Back steps out in order: first the selection (normal header back, popup still shown),
        // then the popup, then the subfolder.
        folder.onBackPressed();
        assertEquals(View.VISIBLE, shown(folder, R.id.headerR));
        assertEquals(View.VISIBLE, shown(folder, R.id.moreC));
        folder.onBackPressed();
        assertEquals(View.GONE, shown(folder, R.id.moreC));
        assertNotNull(row(folder, "x.txt"));
        folder.onBackPressed();
        assertNotNull(row(folder, "Album"));
        // At root the action icon changes to calculator_back.
        assertEquals(R.drawable.calculator_back, iconOf(folder.findViewById(R.id.actionI)));
        // Clicking it at root keeps the folder open, while back at root finishes it.
        click(folder, R.id.actionI);
        assertFalse(folder.isFinishing());
        folder.onBackPressed();
        assertTrue(folder.isFinishing());
    }

    /** Starts the app with a stored PIN, unlocks it on the PIN page and closes the intro. */
    static SecretFolderActivity openFolder() throws Exception {
        // The same PIN is stored under both pin and curpass, so the launcher leads to the PIN
        // page.
        PrefsHelper.getInstance(app).putString("pin", "1357");
        PrefsHelper.getInstance(app).putString("curpass", "1357");
        // follow takes the screen that the launcher starts, which must be LockMainActivity.
        Activity lock = AppDriver.follow(AppDriver.launch().get()).get();
        assertEquals(LockMainActivity.class, lock.getClass());
        AppDriver.typePin(lock, "1357");
        SecretFolderActivity folder = (SecretFolderActivity) AppDriver.follow(lock).get();
        // The first open shows the intro dialog, and it is closed here so the tests start from the
        // bare folder.
        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro instanceof InfoDialog && intro.isShowing());
        click(intro.findViewById(R.id.okT));
        assertFalse(intro.isShowing());
        return folder;
    }

    /** Makes each path under the root: a folder when it ends with '/', else a file holding its own name. */
    static void make(String... paths) throws Exception {
        for (String path : paths) {
            File file = new File(root, path);
            // Parents are made first so nested paths such as a3/0 or Album/x.txt work.
            file.getParentFile().mkdirs();
            if (path.endsWith("/")) {
                file.mkdirs();
            } else {
                // Each file holds its own name, so reading it later shows which file it was.
                Files.write(file.toPath(), file.getName().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    static void click(View view) {
        // Idles before and after so pending looper work and the click's results have run.
        AppDriver.idle();
        assertTrue(view.performClick());
        AppDriver.idle();
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /**
     * Returns the view's visibility constant, such as View.VISIBLE or View.GONE.
     */
    static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    static int shown(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    static void assertToast(int message) {
        // Fails when no toast was shown since the last reset, as the latest text is then null.
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.my_recycler_view);
    }

    /** The row shown with that name, or null; the list is laid out first. */
    static View row(Activity activity, String name) {
        RecyclerView list = list(activity);
        // Measuring and laying out at the current size makes the RecyclerView bind rows for the
        // adapter's current data before the search.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Only rows the list has laid out are searched, so a name beyond the visible area also
        // gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Views without a nameT label are skipped.
            TextView label = list.getChildAt(i).findViewById(R.id.nameT);
            if (label != null && name.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The drawable resource that an icon (or a row's icon) shows; 0 for a loaded picture. */
    static int iconOf(View view) {
        // Takes either an ImageView itself or a row holding one with id iconI.
        ImageView icon = view instanceof ImageView ? (ImageView) view : (ImageView) view.findViewById(R.id.iconI);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    static Uri providerUri(String name) {
        // Uses the authority package name plus .provider, which the checks compare against the
        // uris the folder sends.
        return FileProvider.getUriForFile(app, app.getPackageName() + ".provider", new File(root, name));
    }

    /** Installs an app whose activity takes the action on the given types. */
    static void install(String pkg, String action, String... types) throws Exception {
        // The activity is named pkg.Main and is added only if the package manager lacks it.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // The default category lets the implicit intents sent by startActivity resolve to this
        // filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String type : types) {
            filter.addDataType(type);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static void writePng(File file) throws Exception {
        // An 8 by 8 bitmap filled with one color and written as PNG, so it decodes to a real
        // picture for the thumbnail.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
