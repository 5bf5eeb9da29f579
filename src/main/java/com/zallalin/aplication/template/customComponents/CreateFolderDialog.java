/*
 * Builds its views in the constructor and wires four buttons to one target folder. Create trims
 * the typed name and checks it. A name that is empty or already taken in folder gets a toast and
 * leaves the dialog open. Otherwise the directory is made and the dialog closes. The text file and
 * photo buttons pass folder as the "folderPath" extra and close the dialog once the activity is
 * started.
 */
package com.zallalin.aplication.template.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.CameraActivity;
import com.zallalin.aplication.template.CreateTextFileActivity;
import com.zallalin.aplication.template.helpers.FileNameFilter;
import com.zallalin.aplication.template.helpers.FontManager;

import java.io.File;

/**
 * The add menu of a folder: creates a subfolder by name, or starts a new text file (request 101)
 * or a photo (request 102) in it. Both are started by the activity, whose onActivityResult reports
 * the added file.
 */
public class CreateFolderDialog extends Dialog {

    public CreateFolderDialog(final Activity activity, final String folder) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_create_folder);
        // Clears the window's default frame, so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titleLabel = (TextView) findViewById(R.id.titleT);
        final EditText nameField = (EditText) findViewById(R.id.nameE);
        TextView createButton = (TextView) findViewById(R.id.createT);
        TextView cancelButton = (TextView) findViewById(R.id.cancelT);
        TextView textFileButton = (TextView) findViewById(R.id.textFileT);
        TextView photoButton = (TextView) findViewById(R.id.photoT);
        titleLabel.setTypeface(FontManager.getInstance(activity).getTypeface());
        nameField.setTypeface(FontManager.getInstance(activity).getTypeface());
        createButton.setTypeface(FontManager.getInstance(activity).getTypeface());
        cancelButton.setTypeface(FontManager.getInstance(activity).getTypeface());
        textFileButton.setTypeface(FontManager.getInstance(activity).getTypeface());
        photoButton.setTypeface(FontManager.getInstance(activity).getTypeface());

        // FileNameFilter's input filters act while typing; the empty and exists checks at create
        // run on top of them.
        nameField.setFilters(FileNameFilter.getFilters());

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameField.getText().toString().trim();
                // Built before the empty check, but only used after it. With an empty name, new
                // File(folder, "") is folder itself, which exists, so testing the length first is
                // what gives file_empty rather than file_exists.
                File newFolder = new File(folder, name);
                if (name.length() == 0) {
                    Toast.makeText(activity, activity.getString(R.string.file_empty), Toast.LENGTH_LONG).show();
                } else if (newFolder.exists()) {
                    Toast.makeText(activity, activity.getString(R.string.file_exists), Toast.LENGTH_LONG).show();
                } else {
                    // mkdirs also makes any missing parents. No callback is called here, unlike
                    // the rename and delete dialogs.
                    newFolder.mkdirs();
                    dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        textFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CreateTextFileActivity.class);
                intent.putExtra("folderPath", folder);
                // Started from the activity, not the dialog, so the result with code 101 reaches
                // the activity even though the dialog is dismissed right after.
                activity.startActivityForResult(intent, 101);
                dismiss();
            }
        });

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CameraActivity.class);
                intent.putExtra("folderPath", folder);
                // Same flow as the text file button, with request code 102 and CameraActivity.
                activity.startActivityForResult(intent, 102);
                dismiss();
            }
        });
    }
}
