package com.zallalin.aplication.template.helpers;

import android.content.Context;
import android.os.Environment;

import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.data.TemplateItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * The secret folder's files. They live under a hidden root folder in the app's private storage;
 * paths are passed around as absolute path strings.
 */
public class FileManager {

    private static final String ROOT_FOLDER = ".secret";
    private static final String TEXT_EXTENSION = ".txt";

    private static FileManager instance;

    private Context context;
    private File rootFolder;

    private FileManager(Context context) {
        this.context = context.getApplicationContext();
        rootFolder = new File(this.context.getFilesDir(), ROOT_FOLDER);
    }

    public static synchronized FileManager getInstance(Context context) {
        // Made again when the application changes, as it does for each test under Robolectric
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FileManager(context);
        }
        return instance;
    }

    /**
     * The root of the secret folder, made if it is missing.
     */
    public String getRootFolder() {
        rootFolder.mkdirs();
        return rootFolder.getAbsolutePath();
    }

    /**
     * The folder the secret folder opens in: the root.
     */
    public String getCurrentFolder() {
        return getRootFolder();
    }

    /**
     * The folder that holds folder, or null for the root.
     */
    public String getParentFolder(String folder) {
        if (new File(folder).equals(rootFolder)) {
            return null;
        }
        return new File(folder).getParent();
    }

    /**
     * The files and folders in folder, sorted by name.
     */
    public ArrayList<TemplateItem> listItems(String folder) {
        return getItems(folder, false);
    }

    /**
     * The folders in folder, sorted by name: the places files can be moved to.
     */
    public ArrayList<TemplateItem> getFolderItems(String folder) {
        return getItems(folder, true);
    }

    private ArrayList<TemplateItem> getItems(String folder, boolean foldersOnly) {
        ArrayList<TemplateItem> items = new ArrayList<>();
        File[] files = new File(folder).listFiles();
        if (files != null) {
            for (File file : files) {
                if (!foldersOnly || file.isDirectory()) {
                    TemplateItem item = new TemplateItem();
                    item.setName(file.getName());
                    item.setPath(file.getAbsolutePath());
                    item.setType(getType(file));
                    items.add(item);
                }
            }
        }
        Collections.sort(items);
        return items;
    }

    /**
     * 0 folder, 1 text file, 2 image, 3 video, 4 any other file.
     */
    private short getType(File file) {
        String name = file.getName().toLowerCase();
        if (file.isDirectory()) {
            return 0;
        } else if (name.endsWith(TEXT_EXTENSION)) {
            return 1;
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
            return 2;
        } else if (name.endsWith(".mp4") || name.endsWith(".3gp")) {
            return 3;
        }
        return 4;
    }

    /**
     * The file's name without its extension, as the name field shows it.
     */
    public String getFileName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * A name for a new text file, from the current time.
     */
    public String getNewFileName() {
        return "TEXT_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    }

    public String readTextFile(String path) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        try {
            copyStream(new FileInputStream(path), content);
            return content.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Writes a new text file name.txt in folder; false when that file exists already.
     */
    public boolean createTextFile(String folder, String content, String name) {
        File file = new File(folder, name + TEXT_EXTENSION);
        if (file.exists()) {
            return false;
        }
        return writeTextFile(file, content);
    }

    /**
     * Writes the content into the file at path and renames it to name.txt; false, with nothing
     * written, when another file has that name.
     */
    public boolean updateTextFile(String path, String content, String name) {
        File file = new File(path);
        File renamed = new File(file.getParentFile(), name + TEXT_EXTENSION);
        if (!renamed.equals(file) && renamed.exists()) {
            return false;
        }
        return writeTextFile(file, content) && (renamed.equals(file) || file.renameTo(renamed));
    }

    private boolean writeTextFile(File file, String content) {
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Moves file (or folder) into folder under the same name; false when that name is taken
     * there or the move fails.
     */
    public boolean moveFile(Context context, File file, File folder) {
        File moved = new File(folder, file.getName());
        return !moved.exists() && file.renameTo(moved);
    }

    /**
     * Moves the file or folder at path out of the secret folder, into a public folder named after
     * the app on external storage. The two are on different file systems, so it is copied and
     * then deleted.
     */
    public boolean unhideFile(Context context, String path) {
        File publicFolder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        File file = new File(path);
        try {
            copy(file, new File(publicFolder, file.getName()));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        delete(file);
        return true;
    }

    private void copy(File source, File target) throws IOException {
        if (source.isDirectory()) {
            target.mkdirs();
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(target, child.getName()));
                }
            }
        } else {
            target.getParentFile().mkdirs();
            copyStream(new FileInputStream(source), new FileOutputStream(target));
        }
    }

    private void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Deletes the file, or the folder with its content.
     */
    public void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
