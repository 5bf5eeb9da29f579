/*
 * Checks the secret folder's actions on chosen items: long-click selection mode and each row's
 * popup, with delete, rename, move and unhide. It reaches SecretFolderTest's static app, root and
 * helpers through a static import, so reset, make, openFolder, row and click all act on one app
 * and one root folder. Each test makes files under root, unlocks into the folder, acts, then
 * checks both the files on disk and the rows shown. Move and unhide hand off to another screen or
 * a permission request, and the tests deliver those answers back by hand.
 */
package com.zallalin.aplication.template;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.customComponents.DeleteConfirmDialog;
import com.zallalin.aplication.template.customComponents.RenameDialog;
import com.zallalin.aplication.template.customComponents.UnhideConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static com.zallalin.aplication.template.SecretFolderTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The secret folder's jobs on chosen items: selection mode and each item's popup, with delete, rename, move and
 * unhide. From the app's start through the PIN unlock, with SecretFolderTest's helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecretFolderSelectionTest {

    @Before
    public void setUp() throws Exception {
        // reset sets SecretFolderTest's static app and root, which every helper used here reads.
        reset();
    }

    @Test
    public void selectionDeletesTheChosenFilesAndAnEmptySelectionSaysSo() throws Exception {
        make("a.txt", "b.txt", "c.txt");
        SecretFolderActivity folder = openFolder();
        // A long click selects a.txt and swaps the normal header for the selection header, hiding
        // the add button.
        assertTrue(row(folder, "a.txt").performLongClick());
        assertEquals(View.VISIBLE, shown(folder, R.id.headerSelectedR));
        assertEquals(View.INVISIBLE, shown(folder, R.id.addI));
        // In selection mode a plain click adds b.txt to the selection instead of opening it.
        click(row(folder, "b.txt"));
        click(folder, R.id.deleteI);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DeleteConfirmDialog);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.yesT));
        // Both chosen files are gone from disk, leaving only c.txt.
        assertEquals(Arrays.asList("c.txt"), Arrays.asList(root.list()));
        assertNull(row(folder, "a.txt"));

        // The delete emptied the selection, so each action only toasts why; each pair is a button
        // and the message it should show.
        int[][] empty = {{R.id.deleteI, R.string.select_file_to_delete}, {R.id.moveI, R.string.select_file_to_move},
                {R.id.unlockI, R.string.select_file_to_unlock}};
        for (int[] action : empty) {
            click(folder, action[0]);
            assertToast(action[1]);
        }
        // backSelectedI leaves selection mode and checkI enters it again.
        click(folder, R.id.backSelectedI);
        assertEquals(View.VISIBLE, shown(folder, R.id.headerR));
        click(folder, R.id.checkI);
        assertEquals(View.VISIBLE, shown(folder, R.id.headerSelectedR));
    }

    @Test
    public void popupRenamesAndDeletesOneItem() throws Exception {
        make("Album/", "notes.txt");
        SecretFolderActivity folder = openFolder();
        click(row(folder, "notes.txt").findViewById(R.id.moreDotsI));
        click(folder, R.id.renameT);
        Dialog rename = ShadowDialog.getLatestDialog();
        assertTrue(rename instanceof RenameDialog);
        // The rename field shows the name without its extension and the extension is kept on save:
        // notes.txt renamed to plans becomes plans.txt.
        assertEquals("notes", ((EditText) rename.findViewById(R.id.nameE)).getText().toString());
        type(rename.findViewById(R.id.nameE), "plans");
        click(rename.findViewById(R.id.okT));
        // The content still reads notes.txt because make wrote each file's original name into it.
        assertEquals("notes.txt", read(new File(root, "plans.txt")));
        assertNotNull(row(folder, "plans.txt"));

        click(row(folder, "Album").findViewById(R.id.moreDotsI));
        click(folder, R.id.deletePopupI);
        // The popup's delete also removes a folder, leaving only plans.txt in root.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.yesT));
        assertEquals(Arrays.asList("plans.txt"), Arrays.asList(root.list()));
        assertNull(row(folder, "Album"));
    }

    @Test
    public void moveBrowsesFoldersAndMovesIntoTheOneShown() throws Exception {
        make("Album/Summer/", "Trips/", "a.txt", "b.txt");
        SecretFolderActivity folder = openFolder();
        row(folder, "a.txt").performLongClick();
        click(row(folder, "b.txt"));
        click(folder, R.id.moveI);
        // The move screen is started for a result with request code 104.
        IntentForResult started = shadowOf(folder).getNextStartedActivityForResult();
        assertEquals(104, started.requestCode);

        // The move screen lists folders to move into: the chosen a.txt gets no row while the
        // folder Trips does.
        Activity move = AppDriver.start(started.intent).get();
        assertNull(row(move, "a.txt"));
        assertNotNull(row(move, "Trips"));
        click(row(move, "Album"));
        click(row(move, "Summer"));
        // Summer is empty, so the move message shows.
        assertEquals(View.VISIBLE, shown(move, R.id.moveMessageT));
        // Back goes up one level, to Album, where Summer is listed again.
        move.onBackPressed();
        assertNotNull(row(move, "Summer"));
        // Confirming moves the chosen files into the folder now shown, Album, and finishes the
        // move screen.
        click(move, R.id.checkMoveI);
        assertTrue(move.isFinishing());
        assertEquals("a.txt", read(new File(root, "Album/a.txt")));
        assertEquals("b.txt", read(new File(root, "Album/b.txt")));
        // The move screen's result is handed to the folder by hand; it then toasts and lists root
        // without the moved files.
        shadowOf(folder).receiveResult(started.intent, shadowOf(move).getResultCode(), null);
        assertToast(R.string.file_moved);
        assertNull(row(folder, "a.txt"));

        // Selection mode is left first so that a row's popup can be used.
        click(folder, R.id.backSelectedI);
        click(row(folder, "Trips").findViewById(R.id.moreDotsI));
        click(folder, R.id.moveT);
        Intent one = shadowOf(folder).getNextStartedActivity();
        // A move from the popup passes just that item's path in filesToMove, and a folder can be
        // moved this way.
        assertEquals(Arrays.asList(new File(root, "Trips").getPath()), one.getStringArrayListExtra("filesToMove"));
    }

    @Test
    public void unhideAsksForStorageFirstRunsOnceGrantedAndExplainsADenial() throws Exception {
        make("a.txt", "b.txt", "c.txt");
        SecretFolderActivity folder = openFolder();
        click(row(folder, "a.txt").findViewById(R.id.moreDotsI));
        click(folder, R.id.unhideT);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UnhideConfirmDialog);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.yesT));
        // Unhide asks for storage access with request code 112 before moving anything.
        ShadowActivity.PermissionsRequest request = shadowOf(folder).getLastRequestedPermission();
        assertEquals(112, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // Calling the callback directly gives the user's denial; an alert explains it and a.txt
        // stays in root.
        folder.onRequestPermissionsResult(112, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(denied.isShowing());
        assertEquals(app.getString(R.string.permission_storage_save_settings), shadowOf(denied).getMessage().toString());
        assertTrue(new File(root, "a.txt").exists());

        row(folder, "a.txt").performLongClick();
        click(row(folder, "b.txt"));
        click(folder, R.id.unlockI);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.yesT));
        // The permission is granted both in the shadow app and through the callback, so a later
        // check of the permission also passes.
        shadowOf(app).grantPermissions(STORAGE);
        folder.onRequestPermissionsResult(112, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        // Idling lets the unhide work and its result on the main looper finish.
        AppDriver.idle();
        // Unhidden files go to a folder named after the app under external storage.
        File unhidden = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
        assertEquals("b.txt", read(new File(unhidden, "b.txt")));
        // Both selected files left root, so only c.txt remains.
        assertEquals(Arrays.asList("c.txt"), Arrays.asList(root.list()));
        assertNull(row(folder, "a.txt"));
    }
}
