/*
 * Takes one photo with a camera app and, when the launching intent gives a destination folder,
 * leaves a copy of it there. onCreate reads the optional "folderPath" extra, then either launches
 * the camera at once or first asks for external storage write permission. The permission callback,
 * the rationale dialog and the return from the settings screen all lead back to launchCamera.
 * launchCamera has createImageUri make an empty file under the public Pictures directory, shares
 * its FileProvider uri with the camera apps and starts the capture. onActivityResult then copies
 * the photo to folderPath, deletes the Pictures file and finishes, using imageFile as the state
 * carried from launch to result.
 */
package com.zallalin.aplication.template;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.secret.folder.lock.file.hider.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraActivity extends Activity {

    /**
     * createImageUri sets this first to the Pictures subfolder and then to the new image file
     * inside it. onActivityResult reads it to copy and delete the capture, so it is still null if
     * no launch has happened.
     */
    private File imageFile = null;
    /**
     * This is the destination folder from the "folderPath" extra. When the extra is missing it
     * stays null, and a successful capture is deleted without being copied anywhere.
     */
    private String folderPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            if (bundle.containsKey("folderPath")) {
                folderPath = bundle.getString("folderPath");
            }

        }

        // Request code 112 is used both for this runtime request and for the app settings screen,
        // so both return paths can reach launchCamera once the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    112);

        } else {
            launchCamera();
        }
    }

    private void launchCamera() {

        // Nothing happens when external storage isn't mounted, and the activity then stays open
        // with no camera started.
        if (isStorageMounted()) {

            // A FileProvider content uri is used rather than a file uri, so each camera app needs
            // the explicit read and write grants below before it can write into the file.
            Uri imageUri = createImageUri();

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            // Camera apps need access to the FileProvider uri to write the picture
            List<ResolveInfo> resInfoList =
                    getPackageManager()
                            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent
                        .FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            // onActivityResult matches 1337 to handle the capture result.
            startActivityForResult(intent, 1337);

        }
    }


    /**
     * Builds Pictures/<app name>/IMAGE_<timestamp>.jpeg, stamped to the second. It returns null
     * when the folder neither exists nor can be created, and imageFile then still points at the
     * folder.
     */
    private Uri createImageUri() {
        Uri imageUri = null;

        imageFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        if (imageFile.exists() || imageFile.mkdirs()) {
            String mImageName = "IMAGE_" + (new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())) + ".jpeg";
            imageFile = new File(imageFile, mImageName);

            // Two captures in the same second get the same name, and the existing file is then
            // reused instead of being created.
            if (!imageFile.exists()) {
                try {
                    imageFile.createNewFile();
                } catch (IOException e) {
                    // A failure here is only logged, and the uri is still built for the path.
                    e.printStackTrace();
                }
            }
            // The authority is the package name plus ".provider", which has to match a provider
            // declared for this app.
            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);
        }

        return imageUri;
    }

    public boolean isStorageMounted() {
        // This is true only for the fully mounted state; the read-only mounted state is a
        // different constant and counts as false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Copies sourceFile's bytes, from position 0 up to its size, into destFile through channel
     * transferTo, replacing any earlier content. Both channels are closed in finally.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        FileChannel source = new FileInputStream(sourceFile).getChannel();
        FileChannel destination = null;

        try {
            destination = new FileOutputStream(destFile).getChannel();
            source.transferTo(0, source.size(), destination);
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This is reached on return from the app settings screen. The permission is checked again
        // because the user may have left it unchanged.
        if (requestCode == 112) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                launchCamera();
            }
        }

        if (requestCode == 1337) {

            if (resultCode == RESULT_OK) {

                try {

                    // Without a folderPath the copy is skipped, yet the Pictures file is still
                    // deleted and RESULT_OK is still set.
                    if (folderPath != null) {
                        copyFile(imageFile, new File(folderPath + File.separator + imageFile.getName()));
                    }

                    // The Pictures file is removed so that the photo remains only in the
                    // destination folder.
                    imageFile.delete();
                    setResult(RESULT_OK, null);

                } catch (IOException e) {
                    e.printStackTrace();
                    // When the copy fails, the Pictures file is kept and no result is set.
                    Toast.makeText(this, getString(R.string.photo_not_added), Toast.LENGTH_LONG).show();
                }

            } else {
                // No photo was taken: the empty file made for it is deleted
                imageFile.delete();
            }

            // Any capture outcome ends the activity here.
            finish();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults means the request was interrupted; nothing is done and the
        // activity stays open.
        if (grantResults.length > 0) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                launchCamera();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                // This is true when the user denied without choosing not to be asked again. The
                // dialog then offers to repeat the request with the same code 112.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE)) {

                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setTitle(getString(R.string.permission_denied));
                    alertBuilder.setMessage(getString(R.string.permission_storage_save));
                    alertBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(CameraActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    112);
                        }
                    });

                    alertBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    alertBuilder.show();
                } else {
                    // Here the system will no longer show the prompt, so the user is sent to the
                    // app details settings instead. Coming back lands in onActivityResult with
                    // code 112.
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setTitle(getString(R.string.permission_denied));
                    alertBuilder.setMessage(getString(R.string.permission_storage_save_settings));
                    alertBuilder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent appDetails = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            appDetails.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivityForResult(appDetails, 112);

                        }
                    });

                    alertBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    alertBuilder.show();
                }

            }
        }
    }

}
