/*
 * Edits an existing text file or creates a new one in a folder, depending on which extra the
 * launching intent carries. onCreate reads the "folderPath" and "filePath" extras, styles both
 * input fields with the configured text color and font, and fills them: from the file when
 * filePath is present, otherwise with a generated name only. The OK icon writes through
 * FileManager and returns RESULT_OK, and the cancel icon returns RESULT_CANCELED. When both extras
 * are given, filePath is checked first everywhere, so the screen edits rather than creates.
 */
package com.zallalin.aplication.template;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CmsManager;
import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.helpers.AppSettings;
import com.zallalin.aplication.template.helpers.FileManager;
import com.zallalin.aplication.template.helpers.FileNameFilter;
import com.zallalin.aplication.template.helpers.FontManager;

public class CreateTextFileActivity extends BaseActivity {

    EditText contentEditText;
    EditText nameEditText;
    TextView lineLabel;
    ImageView okIcon;
    ImageView cancelIcon;

    private String folderPath;
    private String filePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_text_file);
        super.setupHeader();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("folderPath"))
                folderPath = extras.getString("folderPath");
            if (extras.containsKey("filePath"))
                filePath=extras.getString("filePath");
        }

        contentEditText=(EditText)findViewById(R.id.textE);
        // The stored color is a hex string without the leading "#", so "#" is prepended before
        // parsing; the default "ffffff" becomes "#ffffff", white.
        contentEditText.setHintTextColor(Color.parseColor("#"+AppSettings.getInstance().getString("createTextColor", "ffffff")));
        contentEditText.setTextColor(Color.parseColor("#"+AppSettings.getInstance().getString("createTextColor", "ffffff")));
        contentEditText.setTypeface(FontManager.getInstance(this).getTypeface());
        lineLabel=(TextView)findViewById(R.id.lineT);
        lineLabel.setTextColor(Color.parseColor("#"+AppSettings.getInstance().getString("createTextColor", "ffffff")));
        lineLabel.setTypeface(FontManager.getInstance(this).getTypeface());
        nameEditText = (EditText)findViewById(R.id.nameE);
        // The name field takes its input filters from FileNameFilter, so typed characters pass
        // through them before reaching the text.
        nameEditText.setFilters(FileNameFilter.getFilters());
        nameEditText.setHintTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("createTextColor", "ffffff")));
        nameEditText.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("createTextColor", "ffffff")));
        nameEditText.setTypeface(FontManager.getInstance(this).getTypeface());
        // In edit mode the body and the name are both loaded from the existing file; otherwise
        // only the name is prefilled and the body stays empty.
        if (filePath != null) {
            contentEditText.setText(FileManager.getInstance(this).readTextFile(filePath));
            nameEditText.setText(FileManager.getInstance(this).getFileName(filePath));
        } else {
            nameEditText.setText(FileManager.getInstance(this).getNewFileName());
        }

        okIcon=(ImageView)findViewById(R.id.okI);
        cancelIcon=(ImageView)findViewById(R.id.cancelI);

        okIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name is refused with a toast and the screen stays open; only the length
                // is tested, so a name of spaces passes.
                if(nameEditText.getText().toString().length()==0){
                    Toast.makeText(CreateTextFileActivity.this, getString(R.string.file_empty), Toast.LENGTH_LONG).show();
                }
                else {
                    // A false return from updateTextFile or createTextFile is reported with the
                    // file_exists message, and the early return keeps the screen open so another
                    // name can be entered.
                    if (filePath != null) {
                        if (FileManager.getInstance(CreateTextFileActivity.this).updateTextFile(filePath, contentEditText.getText().toString(), nameEditText.getText().toString())) {
                            setResult(RESULT_OK, null);
                        } else {
                            Toast.makeText(CreateTextFileActivity.this, getString(R.string.file_exists), Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else if (folderPath != null) {
                        if (FileManager.getInstance(CreateTextFileActivity.this).createTextFile(folderPath, contentEditText.getText().toString(), nameEditText.getText().toString())) {
                            setResult(RESULT_OK, null);
                        } else {
                            Toast.makeText(CreateTextFileActivity.this, getString(R.string.file_exists), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // Reached after a successful write, and also when neither path was passed, in
                    // which case nothing is written.
                    finish();
                }
            }
        });

        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before handleAction so it is in place whether this activity
                // finishes itself or the CMS action takes over; finish runs only when handleAction
                // returns false.
                setResult(RESULT_CANCELED,null);
                if (!CmsManager.handleAction(CreateTextFileActivity.this, getString(R.string.cms_back)))
                    finish();
            }
        });

        // The cursor goes to the end of any loaded text, position 0 for a new file, and the body
        // field takes focus.
        contentEditText.setSelection(contentEditText.getText().toString().length());
        contentEditText.requestFocus();
    }
}
