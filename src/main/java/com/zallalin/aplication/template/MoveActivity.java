/*
 * Folder picker that moves the files named in the "filesToMove" extra into a folder the user
 * browses to. Browsing starts at FileManager's root folder; tapping a folder descends into it, and
 * back climbs to the parent until there is none. The confirm icon runs FileMoveTask, which shows a
 * loading overlay, moves each file into currentFolder off the UI thread, then finishes the screen,
 * with RESULT_OK only on full success. The banner callbacks place the CMS banner view into
 * bannerLayout.
 */
package com.zallalin.aplication.template;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.adapters.FileListAdapter;
import com.zallalin.aplication.template.helpers.AppSettings;
import com.zallalin.aplication.template.helpers.FileManager;
import com.zallalin.aplication.template.helpers.FontManager;

import java.io.File;
import java.util.ArrayList;

public class MoveActivity extends BannerActivity {

    RelativeLayout bannerLayout;
    ImageView closeIcon;
    ImageView backIcon;
    ImageView moveConfirmIcon;
    CMSAutoResizeTextView headerTitle;
    CMSAutoResizeTextView moveMessage;

    String currentFolder;
    /**
     * Replaced by the extra's list whenever the intent has extras.
     */
    ArrayList<String> filesToMove=new ArrayList<String>();

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Holds the items the current adapter shows; loadItems builds a new list each time.
     */
    ArrayList<Object> currentItems=new ArrayList<Object>();

    FileListAdapter folderAdapter;

    RelativeLayout loadingContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move);

        bannerLayout=(RelativeLayout)findViewById(R.id.bannerR);

        loadingContainer = (RelativeLayout)findViewById(R.id.loadingContainerR);
        // The overlay stays hidden until a move starts.
        loadingContainer.setVisibility(View.GONE);

        closeIcon = (ImageView)findViewById(R.id.closeI);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            filesToMove = extras.getStringArrayList("filesToMove");
        }

        // Browsing begins at the root, which is also the move target if the user confirms at once.
        currentFolder = FileManager.getInstance(MoveActivity.this).getRootFolder();

        headerTitle=(CMSAutoResizeTextView)findViewById(R.id.headerTitleT);
        headerTitle.setTypeface(FontManager.getInstance(this).getTypeface());
        headerTitle.setTextColor(Color.parseColor("#"+AppSettings.getInstance().getString("modeLblColor","ffffff")));

        moveMessage=(CMSAutoResizeTextView)findViewById(R.id.moveMessageT);
        moveMessage.setTypeface(FontManager.getInstance(this).getTypeface());
        moveMessage.setTextColor(Color.parseColor("#"+AppSettings.getInstance().getString("moveMessageTextColor", "ffffff")));

        backIcon = (ImageView)findViewById(R.id.actionI);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        moveConfirmIcon = (ImageView)findViewById(R.id.checkMoveI);
        moveConfirmIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is created on each click because an AsyncTask instance can be
                // executed only once.
                new FileMoveTask().execute();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        refreshList();
    }

    
    private void loadItems() {
        // A fresh list is built instead of clearing the old one, so the adapter still attached
        // keeps its own list until it is replaced.
        currentItems=new ArrayList<Object>();
        currentItems.addAll(FileManager.getInstance(MoveActivity.this).getFolderItems(currentFolder));
    }


    private void refreshList() {

        loadItems();

        // The empty-folder message is shown only when the folder has no items.
        if (currentItems.size()>0) {
            moveMessage.setVisibility(View.GONE);
        } else {
            moveMessage.setVisibility(View.VISIBLE);
        }
        // A new adapter is made on each refresh; only onFolderClicked acts, descending into the
        // folder and reloading, while the other callbacks do nothing here.
        folderAdapter = new FileListAdapter(currentItems, MoveActivity.this, new FileListAdapter.ItemActionListener() {
            @Override
            public void onFolderClicked(String folderPath) {
                currentFolder=folderPath;
                refreshList();
            }

            @Override
            public void onTextFileClicked(String filePath) {
            }

            @Override
            public void onMoreOptionsClicked(int position, int yCoordinate, String filePath) {
            }

            @Override
            public void onSelectionModeStarted() {
            }

            @Override
            public void onImageClicked(String itemPath) {
                
            }

            @Override
            public void onVideoClicked(String itemPath) {
                
            }


        });
        // The more-options dots are hidden, as onMoreOptionsClicked does nothing on this screen.
        folderAdapter.setMoreDotsHidden(true);

        recyclerView.setAdapter(folderAdapter);
    }

    @Override
    public void showBanner(String bannerId) {
        super.showBanner(bannerId);
        ViewGroup bannerView = CmsManager.getBannerView(this,bannerId);
        // Both must be non-null; the layout is emptied first so only one banner view is shown at a
        // time.
        if (bannerView!=null && bannerLayout!=null) {
            bannerLayout.removeAllViews();
            bannerLayout.setVisibility(View.VISIBLE);
            bannerLayout.addView(bannerView);
        }
    }

    @Override
    public void hideBanner(String bannerId) {
        super.hideBanner(bannerId);
        if (bannerLayout!=null) {
            bannerLayout.removeAllViews();
            bannerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while a move runs. Otherwise the CMS back action is sent, then the
        // view climbs to the parent folder, and when getParentFolder returns null the activity
        // closes.
        if (!isMoving) {
            CmsManager.handleAction(this, getString(R.string.cms_back));
            if (FileManager.getInstance(MoveActivity.this).getParentFolder(currentFolder) != null) {
                currentFolder = FileManager.getInstance(MoveActivity.this).getParentFolder(currentFolder);
                refreshList();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Set in onPreExecute and cleared in onMovesComplete, both on the UI thread; while true,
     * onBackPressed ignores back.
     */
    boolean isMoving=false;
    private class FileMoveTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... urls) {
            // Files are moved one by one, in list order, into currentFolder as it is when the loop
            // runs. The task reports 1 when every move succeeds, else 0.
            int result = 1;
            for (int i=0;i<filesToMove.size();i++) {
                // Each file is moved into a File for the current folder; a failed move sets result
                // to 0, but the later files are still attempted.
                if (!FileManager.getInstance(MoveActivity.this).moveFile(MoveActivity.this, new File(filesToMove.get(i)), new File(currentFolder))) {
                    result = 0;
                }
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isMoving=true;
            // The overlay is shown before the background work starts and hidden again in
            // onMovesComplete.
            loadingContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onMovesComplete(result);
        }

        protected void onMovesComplete(Integer result) {
            isMoving=false;
            loadingContainer.setVisibility(View.GONE);
            // RESULT_OK is set only when every file moved, and the screen then closes.
            if (result == 1) {
                setResult(RESULT_OK);
            } else {
                // After a failed move the file_exists message is shown and the screen still
                // finishes, with no result set, so the caller gets the default RESULT_CANCELED.
                Toast.makeText(MoveActivity.this, getString(R.string.file_exists), Toast.LENGTH_LONG).show();
            }
            finish();
        }

    }

}
