/*
 * Checks FileManager's rules against real files under the app's private files directory: listing
 * and types, creating and updating text files, moving, deleting and unhiding, plus the characters
 * FileNameFilter drops. setUp takes the FileManager singleton and its root folder. Each test then
 * writes files there with write and checks both the boolean each call returns and the files left
 * on disk.
 */
package com.zallalin.aplication.template.helpers;

import android.app.Application;
import android.os.Environment;
import android.text.SpannableStringBuilder;

import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.data.TemplateItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of the secret folder's file work that the folder, text, move, delete and unhide jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {

    private Application app;
    private FileManager files;
    private File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        files = FileManager.getInstance(app);
        root = new File(files.getRootFolder());
    }

    @Test
    public void listingIsSortedWithTypesAndTheRootHasNoParent() throws Exception {
        // The secret root lies inside the app's private files directory.
        assertTrue(root.getAbsolutePath().startsWith(app.getFilesDir().getAbsolutePath()));
        File album = new File(root, "Album");
        album.mkdirs();
        // Extensions are mixed in case so the type checks cover "MP4" and "JPG" as well as
        // lowercase ones.
        String[] names = {"zeta.MP4", "clip.3gp", "Beach.JPG", "cat.jpeg", "dog.png", "notes.txt", "data.pdf"};
        for (String name : names) {
            write(new File(root, name), "x");
        }

        List<String> listed = new ArrayList<>();
        for (TemplateItem item : files.listItems(root.getAbsolutePath())) {
            listed.add(item.getName() + " " + item.getType());
            // Each item's path is the absolute path of its name under the listed folder.
            assertEquals(new File(root, item.getName()).getAbsolutePath(), item.getPath());
        }
        // The items come back sorted by name, and the type codes seen here are 0 for the folder, 1
        // for text, 2 for jpg, jpeg and png, 3 for mp4 and 3gp, and 4 for the pdf, whatever the
        // case of the extension.
        assertEquals("[Album 0, Beach.JPG 2, cat.jpeg 2, clip.3gp 3, data.pdf 4, dog.png 2, notes.txt 1, zeta.MP4 3]",
                listed.toString());

        // Only directories are returned, so the seven files leave Album as the single item.
        List<TemplateItem> folders = files.getFolderItems(root.getAbsolutePath());
        assertEquals(1, folders.size());
        assertEquals(album.getAbsolutePath(), folders.get(0).getPath());

        // The root has no parent, while a folder inside it returns the root.
        assertNull(files.getParentFolder(root.getAbsolutePath()));
        assertEquals(root.getAbsolutePath(), files.getParentFolder(album.getAbsolutePath()));
    }

    @Test
    public void textFileIsCreatedUpdatedAndATakenNameIsRefused() throws Exception {
        String folder = root.getAbsolutePath();
        // The arguments are folder, content and a name without extension; ".txt" is added, and
        // getFileName strips it again.
        assertTrue(files.createTextFile(folder, "first", "note"));
        File note = new File(root, "note.txt");
        assertEquals("first", files.readTextFile(note.getAbsolutePath()));
        assertEquals("note", files.getFileName(note.getAbsolutePath()));
        // A name already taken returns false and leaves the existing content as it was.
        assertFalse(files.createTextFile(folder, "second", "note"));
        assertEquals("first", files.readTextFile(note.getAbsolutePath()));

        // Same name: the content is written in place; a new name renames the file
        assertTrue(files.updateTextFile(note.getAbsolutePath(), "second", "note"));
        assertEquals("second", files.readTextFile(note.getAbsolutePath()));
        // A new name renames the file and writes the new content, so "note.txt" is gone.
        assertTrue(files.updateTextFile(note.getAbsolutePath(), "third", "diary"));
        File diary = new File(root, "diary.txt");
        assertFalse(note.exists());
        assertEquals("third", files.readTextFile(diary.getAbsolutePath()));

        // Another file's name is refused and nothing is written
        assertTrue(files.createTextFile(folder, "other", "note"));
        // Renaming onto another file's name is refused, and neither file changes.
        assertFalse(files.updateTextFile(diary.getAbsolutePath(), "fourth", "note"));
        assertEquals("third", files.readTextFile(diary.getAbsolutePath()));
        assertEquals("other", files.readTextFile(note.getAbsolutePath()));
    }

    @Test
    public void moveDeleteAndUnhide() throws Exception {
        File target = new File(root, "Target");
        target.mkdirs();
        File photo = new File(root, "photo.jpg");
        write(photo, "one");
        // A successful move removes the source and leaves the file under the same name in the
        // target folder.
        assertTrue(files.moveFile(app, photo, target));
        assertFalse(photo.exists());
        assertTrue(new File(target, "photo.jpg").exists());

        // A name taken in the target folder: nothing moves
        write(photo, "two");
        // The target already holds "photo.jpg", so the move returns false and the source keeps
        // "two".
        assertFalse(files.moveFile(app, photo, target));
        assertEquals("two", files.readTextFile(photo.getAbsolutePath()));

        File album = new File(root, "Album");
        new File(album, "Inner").mkdirs();
        write(new File(album, "Inner/a.txt"), "a");
        // delete removes a folder together with its subfolder and files.
        files.delete(album);
        assertFalse(album.exists());

        // Unhide: the folder with its content goes to the public folder named after the app
        write(new File(target, "clip.mp4"), "video");
        // Unhiding copies the folder to external storage under the app's name and then removes the
        // hidden copy; photo.jpg still holds "one" from the first move.
        assertTrue(files.unhideFile(app, target.getAbsolutePath()));
        File unhidden = new File(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name)), "Target");
        assertEquals("one", files.readTextFile(new File(unhidden, "photo.jpg").getAbsolutePath()));
        assertEquals("video", files.readTextFile(new File(unhidden, "clip.mp4").getAbsolutePath()));
        assertFalse(target.exists());
    }

    @Test
    public void fileNameFilterDropsWhatANameCantHold() {
        SpannableStringBuilder name = new SpannableStringBuilder();
        name.setFilters(FileNameFilter.getFilters());
        // The filter drops slash, backslash, colon, asterisk, question mark, double quote, angle
        // brackets, pipe and newline.
        name.append("my/new\\file:*?\"<>|\nname");
        assertEquals("mynewfilename", name.toString());
        // Spaces, parentheses and dots pass through.
        name.append(" (2).txt");
        assertEquals("mynewfilename (2).txt", name.toString());
    }

    private static void write(File file, String content) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Content is written as UTF-8, and try-with-resources closes the stream even if the
            // write fails.
            out.write(content.getBytes("UTF-8"));
        }
    }
}
