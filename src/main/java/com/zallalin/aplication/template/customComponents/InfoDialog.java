/*
 * Shows the app's info text in the app font, with one button that closes the dialog.
 */
package com.zallalin.aplication.template.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.helpers.FontManager;

/**
 * Tells what the app does. The OK button closes it.
 */
public class InfoDialog extends Dialog {

    /**
     * Takes any Context, not an Activity as the other dialogs do, since nothing here starts
     * activities or shows toasts.
     */
    public InfoDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_info);
        // The layout draws its own dimmed backdrop, so the window's own frame is cleared.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titleLabel = (TextView) findViewById(R.id.titleT);
        TextView infoLabel = (TextView) findViewById(R.id.infoT);
        TextView okButton = (TextView) findViewById(R.id.okT);
        titleLabel.setTypeface(FontManager.getInstance(context).getTypeface());
        infoLabel.setTypeface(FontManager.getInstance(context).getTypeface());
        // FontManager gives the same typeface to all three labels.
        okButton.setTypeface(FontManager.getInstance(context).getTypeface());

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
