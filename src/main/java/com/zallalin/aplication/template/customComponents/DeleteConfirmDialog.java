/*
 * Sets the delete message on the shared confirm layout. Yes removes each path in list order
 * through FileManager.delete, then dismisses and calls back; no only dismisses.
 */
package com.zallalin.aplication.template.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.helpers.FileManager;
import com.zallalin.aplication.template.helpers.FontManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Asks before deleting the given paths. On yes the files are deleted, folders with their content,
 * and then the callback runs; on no nothing changes.
 */
public class DeleteConfirmDialog extends Dialog {

    public interface Callback {
        void onConfirmed();
    }

    /**
     * Each entry is an absolute path string; an empty list deletes nothing, but yes still calls
     * the callback.
     */
    public DeleteConfirmDialog(Activity activity, final ArrayList<String> paths, final Callback callback) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView messageLabel = (TextView) findViewById(R.id.messageT);
        TextView yesButton = (TextView) findViewById(R.id.yesT);
        TextView noButton = (TextView) findViewById(R.id.noT);
        messageLabel.setText(R.string.dialog_delete_message);
        messageLabel.setTypeface(FontManager.getInstance(activity).getTypeface());
        yesButton.setTypeface(FontManager.getInstance(activity).getTypeface());
        noButton.setTypeface(FontManager.getInstance(activity).getTypeface());

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (String path : paths) {
                    // FileManager.delete goes into folders first and returns no result, so the
                    // callback runs whatever was removed.
                    FileManager.getInstance(getContext()).delete(new File(path));
                }
                dismiss();
                // Called after dismiss, so the caller's refresh runs with the dialog already
                // closed.
                callback.onConfirmed();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
