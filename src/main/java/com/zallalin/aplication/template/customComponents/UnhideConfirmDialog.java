/*
 * Uses the same confirm layout as DeleteConfirmDialog but sets the unhide message. Yes does no
 * file work itself: it closes the dialog and hands over to the callback. No only closes it.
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
import com.zallalin.aplication.template.helpers.FontManager;

import java.util.ArrayList;

/**
 * Asks before unhiding the given paths. On yes the callback does the unhiding; on no nothing
 * changes.
 */
public class UnhideConfirmDialog extends Dialog {

    public interface Callback {
        void onConfirmed();
    }

    /**
     * The callback carries the whole unhide step, so the caller decides how the paths are moved
     * and refreshed.
     */
    public UnhideConfirmDialog(Activity activity, ArrayList<String> paths, final Callback callback) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView messageLabel = (TextView) findViewById(R.id.messageT);
        TextView yesButton = (TextView) findViewById(R.id.yesT);
        TextView noButton = (TextView) findViewById(R.id.noT);
        messageLabel.setText(R.string.dialog_unhide_message);
        messageLabel.setTypeface(FontManager.getInstance(activity).getTypeface());
        yesButton.setTypeface(FontManager.getInstance(activity).getTypeface());
        noButton.setTypeface(FontManager.getInstance(activity).getTypeface());

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the dialog is gone before the callback's possibly long file
                // copying starts.
                dismiss();
                callback.onConfirmed();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is changed and no callback runs.
                dismiss();
            }
        });
    }
}
