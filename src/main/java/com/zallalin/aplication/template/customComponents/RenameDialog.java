/*
 * Splits the current name into an editable stem and a kept extension, then pre-fills the field
 * with the stem. OK rebuilds the full name in the same parent folder and checks it. An empty stem
 * or a name taken by another item gets a toast and leaves the dialog open. Otherwise the item is
 * renamed, the dialog closes and the callback runs.
 */
package com.zallalin.aplication.template.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.helpers.FileNameFilter;
import com.zallalin.aplication.template.helpers.FontManager;

import java.io.File;

/**
 * Renames a file or folder in place. The field holds the name without the extension, which a file
 * keeps. An empty name or the name of another item in the folder is refused.
 */
public class RenameDialog extends Dialog {

    public interface Callback {
        void onConfirmed();
    }

    public RenameDialog(final Activity activity, String path, final Callback callback) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rename);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final File file = new File(path);
        String name = file.getName();
        String extension = "";
        // For "photo.jpg" the dot is at 5, so the field shows "photo" and ".jpg" is kept. For
        // ".hidden" the dot is at 0, so the whole name is edited and nothing is kept. Folders are
        // never split, so "my.dir" is edited whole.
        int dot = name.lastIndexOf('.');
        if (!file.isDirectory() && dot > 0) {
            extension = name.substring(dot);
            name = name.substring(0, dot);
        }
        // A final copy, so the click listener below can read it.
        final String keptExtension = extension;

        TextView titleLabel = (TextView) findViewById(R.id.titleT);
        final EditText nameField = (EditText) findViewById(R.id.nameE);
        TextView okButton = (TextView) findViewById(R.id.okT);
        TextView cancelButton = (TextView) findViewById(R.id.cancelT);
        titleLabel.setTypeface(FontManager.getInstance(activity).getTypeface());
        nameField.setTypeface(FontManager.getInstance(activity).getTypeface());
        okButton.setTypeface(FontManager.getInstance(activity).getTypeface());
        cancelButton.setTypeface(FontManager.getInstance(activity).getTypeface());

        nameField.setFilters(FileNameFilter.getFilters());
        nameField.setText(name);
        // Puts the cursor after the pre-filled stem.
        nameField.setSelection(nameField.getText().length());

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = nameField.getText().toString().trim();
                // Always in the item's own folder, with the kept extension appended: typing
                // "beach" for "photo.jpg" targets "beach.jpg".
                File target = new File(file.getParentFile(), newName + keptExtension);
                if (newName.length() == 0) {
                    Toast.makeText(activity, activity.getString(R.string.file_empty), Toast.LENGTH_LONG).show();
                } else if (!target.equals(file) && target.exists()) {
                    Toast.makeText(activity, activity.getString(R.string.file_exists), Toast.LENGTH_LONG).show();
                } else {
                    file.renameTo(target);
                    dismiss();
                    // The callback runs after dismiss, as in DeleteConfirmDialog.
                    callback.onConfirmed();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
