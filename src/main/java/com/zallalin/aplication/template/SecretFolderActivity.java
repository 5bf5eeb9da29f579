/*
 * Shows the contents of a hidden folder as a list and lets the user create folders, open, share,
 * rename, move, delete and unhide items, one at a time from a popup or in bulk from a selection
 * header. onCreate wires every button and calls refreshList last. refreshList reloads the folder
 * through FileManager into the shared items list, inserts ad placeholder rows when a setting
 * allows it, and rebuilds the FileListAdapter while keeping its selection mode. Single-item
 * actions read selectedPath, which the adapter's more-options callback sets before showing the
 * popup; bulk actions collect every active TemplateItem in items. Unhiding checks the storage
 * permission and then runs on UnhideFilesTask, with busy blocking back navigation until it ends,
 * while showNativeAd and onStop swap the ad slots recorded in adPositions between placeholders and
 * native ads.
 */
package com.zallalin.aplication.template;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.constraint.Guideline;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.adapters.FileListAdapter;
import com.zallalin.aplication.template.adapters.FileListAdapter.NativeAdItem;
import com.zallalin.aplication.template.adapters.FileListAdapter.PlaceholderItem;
import com.zallalin.aplication.template.customComponents.CreateFolderDialog;
import com.zallalin.aplication.template.customComponents.DeleteConfirmDialog;
import com.zallalin.aplication.template.customComponents.InfoDialog;
import com.zallalin.aplication.template.customComponents.RenameDialog;
import com.zallalin.aplication.template.customComponents.UnhideConfirmDialog;
import com.zallalin.aplication.template.data.TemplateItem;
import com.zallalin.aplication.template.helpers.AppSettings;
import com.zallalin.aplication.template.helpers.FileManager;
import com.zallalin.aplication.template.helpers.FontManager;
import com.zallalin.aplication.template.helpers.PrefsHelper;
import com.zallalin.aplication.template.helpers.ShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Extends BannerActivity, whose showBanner, hideBanner and showNativeAd hooks are overridden below
 * to place ads in this screen's layout, and implements ShareHelper.ShareCallback, whose
 * onActionDone closes the popup.
 */
public class SecretFolderActivity extends BannerActivity implements ShareHelper.ShareCallback
{
    RelativeLayout bannerLayout;
    RelativeLayout loadingLayout;
    CMSAutoResizeTextView noFileText;

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    FileListAdapter adapter;

    RelativeLayout headerLayout;
    ImageView actionIcon;
    CMSAutoResizeTextView headerTitle;
    ImageView addIcon;
    ImageView infoIcon;
    ImageView settingsIcon;

    /**
     * Path of the folder being listed. It starts at FileManager's current folder, moves down in
     * onFolderClicked and up in onBackPressed, and each refreshList lists it.
     */
    String currentFolder;
    CreateFolderDialog createDialog;
    InfoDialog infoDialog;

    RelativeLayout headerSelectedLayout;
    CMSAutoResizeTextView headerSelectedTitle;
    ImageView backSelectedIcon;
    ImageView checkIcon;
    ImageView moveIcon;
    ImageView unlockIcon;
    ImageView deleteIcon;

    Display display;
    Point screenSize = new Point();
    /**
     * Screen height in pixels, read once in onCreate. onMoreOptionsClicked divides a row's top
     * margin by it to place the popup guideline.
     */
    int screenHeight;

    ConstraintLayout moreLayout;
    Guideline horizontalGuideline;
    RelativeLayout popUpLayout;

    CMSAutoResizeTextView renameText;
    CMSAutoResizeTextView moveText;
    CMSAutoResizeTextView deleteText;
    CMSAutoResizeTextView unhideText;
    CMSAutoResizeTextView shareText;

    ImageView sharePopupIcon;
    ImageView renamePopupIcon;
    ImageView movePopupIcon;
    ImageView deletePopupIcon;
    ImageView unlockPopupIcon;

    /**
     * Path of the row whose popup was opened last. The popup's rename, move, delete, unhide and
     * share actions, and the normal-mode branch of the permission result, all act on this one
     * path.
     */
    String selectedPath;

    /**
     * Rows handed to the adapter: TemplateItem entries for files and folders, mixed with
     * PlaceholderItem and NativeAdItem rows for ads. Any loop that reads selections must test
     * instanceof TemplateItem, as every loop in this class does.
     */
    ArrayList<Object> items = new ArrayList<>();

    /**
     * True while UnhideFilesTask runs. onBackPressed ignores back presses, and requests no ad,
     * until onUnhideComplete clears it.
     */
    boolean busy = false;

    /**
     * List indices of the ad rows. insertAdPlaceholders rebuilds it, and showNativeAd and
     * allAdsLoaded read it.
     */
    ArrayList<Integer> adPositions = new ArrayList<>();
    /**
     * Time of the last accepted tap in SystemClock.elapsedRealtime milliseconds, shared by every
     * debounced action, so any two actions must be at least 1000 ms apart. Example: after a tap
     * accepted at 5000, a tap at 5600 is ignored and one at 6000 or later is accepted.
     */
    private long lastClickTime = 0;
    /**
     * headerBackPressed marks a back press that came from the header icon rather than the system
     * back key; onBackPressed reads it and clears it. refreshScheduled stops showNativeAd from
     * posting a second fill while one is still pending.
     */
    boolean headerBackPressed = false, refreshScheduled = false;

    /**
     * Builds the screen in a fixed order: the first-run info dialog, the starting folder, the
     * views and their listeners, and refreshList last. refreshList needs recyclerView, noFileText,
     * both headers and addIcon to be assigned already.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret_folder);

        // The info dialog appears on first launch only. The flag is written before the dialog is
        // shown, so it is not shown again even if the user leaves before closing it.
        if(PrefsHelper.getInstance(this).getBoolean("infoshow", false) == false)
        {
            PrefsHelper.getInstance(this).putBoolean("infoshow", true);
            infoDialog = new InfoDialog(this);
            infoDialog.show();
            // The window is sized to fill the screen after show(), and a dialog without a window
            // skips this. Every dialog in this class gets the same full-screen sizing.
            if(infoDialog.getWindow() != null){
                infoDialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                infoDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        currentFolder = FileManager.getInstance(SecretFolderActivity.this).getCurrentFolder();

        bannerLayout = (RelativeLayout)findViewById(R.id.bannerR);

        loadingLayout = (RelativeLayout)findViewById(R.id.unlockLoadingContainerR);
        // Stays hidden until UnhideFilesTask shows it for the length of its work.
        loadingLayout.setVisibility(View.GONE);

        noFileText = (CMSAutoResizeTextView) findViewById(R.id.noFileT);
        noFileText.setTypeface(FontManager.getInstance(this).getTypeface());
        // Colors are stored as hex digits without the leading '#', which is added here; the
        // default ffffff becomes #ffffff.
        noFileText.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("moveMessageTextColor", "ffffff")));

        addIcon = (ImageView) findViewById(R.id.addI);
        addIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each debounced action updates the timestamp only when a tap is accepted, so
                // ignored taps do not push the 1000 ms window forward.
                if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000)
                {
                    lastClickTime = SystemClock.elapsedRealtime();

                    createDialog = new CreateFolderDialog(SecretFolderActivity.this, currentFolder);
                    // The list reloads whenever the dialog goes away, whether a folder was created
                    // or the dialog was cancelled. The dialog was given currentFolder as it stood
                    // at the time of the tap.
                    createDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            refreshList();
                        }
                    });
                    createDialog.show();

                    if(createDialog.getWindow() != null){
                        createDialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                        createDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }
            }
        });

        headerLayout = (RelativeLayout) findViewById(R.id.headerR);

        headerSelectedLayout = (RelativeLayout) findViewById(R.id.headerSelectedR);
        // The selection header starts hidden. Each refreshList sets both headers again from the
        // adapter's mode.
        headerSelectedLayout.setVisibility(View.GONE);
        headerSelectedTitle = (CMSAutoResizeTextView) findViewById(R.id.headerSelectedTitleT);

        headerTitle = (CMSAutoResizeTextView) findViewById(R.id.headerTitleT);
        headerTitle.setTypeface(FontManager.getInstance(this).getTypeface());
        headerSelectedTitle.setTypeface(FontManager.getInstance(this).getTypeface());
        headerTitle.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("modeLblColor", "ffffff")));
        headerSelectedTitle.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("modeLblColor", "ffffff")));

        actionIcon = (ImageView) findViewById(R.id.actionI);
        // Set regardless of the starting folder. onFolderClicked swaps it to secret_back inside a
        // subfolder, and onBackPressed restores it when getParentFolder returns null.
        actionIcon.setImageResource(R.drawable.calculator_back);
        actionIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000)
                {
                    lastClickTime = SystemClock.elapsedRealtime();
                    // The flag lets onBackPressed tell this header tap from a system back press.
                    // This matters only in lock mode at the top folder.
                    headerBackPressed = true;
                    onBackPressed();
                }
            }
        });

        backSelectedIcon = (ImageView) findViewById(R.id.backSelectedI);
        backSelectedIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000)
                {
                    lastClickTime = SystemClock.elapsedRealtime();
                    // Leaves selection mode when it is active; otherwise the tap changes nothing.
                    exitSelectionMode();
                }
            }
        });

        infoIcon = (ImageView) findViewById(R.id.infoI);
        infoIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000)
                {
                    lastClickTime = SystemClock.elapsedRealtime();

                    infoDialog = new InfoDialog(SecretFolderActivity.this);
                    infoDialog.show();
                    if (infoDialog.getWindow() != null) {
                        infoDialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                        infoDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }
            }
        });

        checkIcon = (ImageView) findViewById(R.id.checkI);
        checkIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000)
                {
                    lastClickTime = SystemClock.elapsedRealtime();

                    // Selection mode starts only when the list holds at least one real file or
                    // folder row, so ad rows alone do not count. The adapter is switched in place
                    // here, and refreshList later carries the mode over to each new adapter.
                    if(hasFileItems())
                    {
                        headerSelectedLayout.setVisibility(View.VISIBLE);
                        headerLayout.setVisibility(View.INVISIBLE);
                        addIcon.setVisibility(View.INVISIBLE);
                        if(adapter != null)
                        {
                            adapter.setNormalMode(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        settingsIcon = (ImageView) findViewById(R.id.settingsI);
        settingsIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000)
                {
                    lastClickTime = SystemClock.elapsedRealtime();
                    Intent intent = new Intent(SecretFolderActivity.this, SecretSettingsActivity.class);
                    startActivity(intent);
                }
            }
        });

        deleteIcon = (ImageView) findViewById(R.id.deleteI);
        deleteIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000)
                {
                    lastClickTime = SystemClock.elapsedRealtime();

                    final ArrayList<String> paths = new ArrayList<>();

                    for(int i=0; i < items.size(); i++)
                    {
                        // Each active item's path is passed on.
                        if(items.get(i) instanceof TemplateItem && ((TemplateItem)items.get(i)).isActive() == true)
                        {
                            paths.add(((TemplateItem)items.get(i)).getPath());
                        }
                    }

                    if(paths.size() > 0)
                    {
                        // The dialog gets the path list. On confirmation this class only reloads
                        // the list and requests the after-action ad.
                        DeleteConfirmDialog deleteDialog = new DeleteConfirmDialog(SecretFolderActivity.this, paths, new DeleteConfirmDialog.Callback()
                        {
                            @Override
                            public void onConfirmed()
                            {
                                refreshList();
                                com.kovacnicaCmsLibrary.CmsManager.showAdForAction(SecretFolderActivity.this, getString(R.string.cms_after_rmdu));
                            }
                        });
                        deleteDialog.show();
                        if (deleteDialog.getWindow() != null) {
                            deleteDialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                            deleteDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                    }
                    else
                    {
                        Toast.makeText(SecretFolderActivity.this, SecretFolderActivity.this.getString(R.string.select_file_to_delete), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        unlockIcon = (ImageView) findViewById(R.id.unlockI);
        unlockIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000)
                {
                    lastClickTime = SystemClock.elapsedRealtime();

                    // Final because the confirmation callback below reads it when it starts
                    // UnhideFilesTask.
                    final ArrayList<String> paths = new ArrayList<>();

                    for (int i = 0; i < items.size(); i++)
                    {
                        if (items.get(i) instanceof TemplateItem && ((TemplateItem) items.get(i)).isActive() == true) {
                            paths.add(((TemplateItem) items.get(i)).getPath());
                        }
                    }

                    if (paths.size() > 0)
                    {
                        UnhideConfirmDialog unhideDialog = new UnhideConfirmDialog(SecretFolderActivity.this, paths,
                                new UnhideConfirmDialog.Callback() {
                                    @Override
                                    public void onConfirmed()
                                    {
                                        // Without WRITE_EXTERNAL_STORAGE the task is not started
                                        // here. The request with code 112 leads to
                                        // onRequestPermissionsResult, which gathers the active
                                        // paths from items again and starts the task itself.
                                        if (ContextCompat.checkSelfPermission(SecretFolderActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                                        {
                                            ActivityCompat.requestPermissions(SecretFolderActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
                                        }
                                        else
                                        {
                                            UnhideFilesTask unhideFilesTask = new UnhideFilesTask();
                                            // The selection is passed as a String array, one
                                            // varargs element per path.
                                            unhideFilesTask.execute(paths.toArray(new String[paths.size()]));
                                        }
                                    }
                                });

                        unhideDialog.show();
                        if (unhideDialog.getWindow() != null) {
                            unhideDialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                            unhideDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                    }
                    else
                    {
                        Toast.makeText(SecretFolderActivity.this, SecretFolderActivity.this.getString(R.string.select_file_to_unlock), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        moveIcon = (ImageView) findViewById(R.id.moveI);
        moveIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000)
                {
                    lastClickTime = SystemClock.elapsedRealtime();

                    ArrayList<String> filesToMove = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++)
                    {
                        if (items.get(i) instanceof TemplateItem && ((TemplateItem) items.get(i)).isActive() == true) {
                            filesToMove.add(((TemplateItem) items.get(i)).getPath());
                        }
                    }

                    // The move screen receives the paths in the filesToMove extra. Its RESULT_OK
                    // under code 104 makes onActivityResult reload the list and show the moved
                    // toast.
                    if (filesToMove.size() > 0) {
                        Intent intent = new Intent(SecretFolderActivity.this, MoveActivity.class);
                        intent.putExtra("filesToMove", filesToMove);
                        startActivityForResult(intent, 104);
                    }
                    else
                    {
                        Toast.makeText(SecretFolderActivity.this, SecretFolderActivity.this.getString(R.string.select_file_to_move), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The size is read once here and not refreshed later, so popup placement uses the height
        // from creation time.
        display = getWindowManager().getDefaultDisplay();
        display.getSize(screenSize);
        screenHeight = screenSize.y;

        // moreLayout holds popUpLayout. onMoreOptionsClicked ties the popup's top edge to
        // horizontalGuideline and moves the guideline to place the popup near the tapped row.
        moreLayout = (ConstraintLayout) findViewById(R.id.moreC);
        horizontalGuideline = (Guideline) findViewById(R.id.horm1);
        popUpLayout = (RelativeLayout) findViewById(R.id.popUpR);

        renameText = (CMSAutoResizeTextView) findViewById(R.id.renameT);
        moveText = (CMSAutoResizeTextView) findViewById(R.id.moveT);
        deleteText = (CMSAutoResizeTextView) findViewById(R.id.deleteT);
        unhideText = (CMSAutoResizeTextView) findViewById(R.id.unhideT);
        shareText = (CMSAutoResizeTextView) findViewById(R.id.shareT);

        sharePopupIcon = (ImageView) findViewById(R.id.sharePopupI);
        renamePopupIcon = (ImageView) findViewById(R.id.renamePopupI);
        movePopupIcon = (ImageView) findViewById(R.id.movePopupI);
        deletePopupIcon = (ImageView) findViewById(R.id.deletePopupI);
        unlockPopupIcon = (ImageView) findViewById(R.id.unlockPopupI);

        renameText.setTypeface(FontManager.getInstance(this).getTypeface());
        moveText.setTypeface(FontManager.getInstance(this).getTypeface());
        deleteText.setTypeface(FontManager.getInstance(this).getTypeface());
        unhideText.setTypeface(FontManager.getInstance(this).getTypeface());
        shareText.setTypeface(FontManager.getInstance(this).getTypeface());

        renameText.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("submenuActionColor", "ffffff")));
        moveText.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("submenuActionColor", "ffffff")));
        deleteText.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("submenuActionColor", "ffffff")));
        unhideText.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("submenuActionColor", "ffffff")));
        shareText.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("submenuActionColor", "ffffff")));

        // Each popup action has a text and an icon that call the same method, so both share the
        // debounce and act on the same selectedPath.
        moveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                moveFile();
            }
        });

        movePopupIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                moveFile();
            }
        });

        unhideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                unhideFile();
            }
        });

        unlockPopupIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                unhideFile();
            }
        });

        renameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                renameFile();
            }
        });

        renamePopupIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                renameFile();
            }
        });

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                deleteFile();
            }
        });

        deletePopupIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                deleteFile();
            }
        });

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                shareFile();
            }
        });

        sharePopupIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareFile();
            }
        });

        // The popup starts hidden. onMoreOptionsClicked shows it, deleteFile, unhideFile,
        // renameFile and moveFile hide it, and shareFile leaves it open.
        moreLayout.setVisibility(View.GONE);

        // Touching outside the popup closes it
        moreLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Only ACTION_DOWN is consumed. Every other event returns false and passes on.
                switch (motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        moreLayout.setVisibility(View.GONE);
                        return true;
                    }
                }

                return false;
            }
        });

        // The adapter itself is created in refreshList, which runs after this so every view it
        // touches exists.
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        refreshList();
    }

    /**
     * Shares selectedPath through ShareHelper and picks the text, image or video call by the
     * lowercased extension. The file goes out as a FileProvider content URI under the authority
     * package name plus ".provider", which must match the provider declared for the app. Any other
     * extension shares nothing, but the tap still counts against the debounce.
     */
    private void shareFile()
    {
        if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000)
        {
            lastClickTime = SystemClock.elapsedRealtime();

            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(selectedPath));

            // Extensions are compared in lower case, so NOTES.TXT and photo.JPG match too.
            if (selectedPath.toLowerCase().endsWith(".txt"))
            {
                ShareHelper.getInstance().shareText(SecretFolderActivity.this, uri,
                        "https://play.google.com/store/apps/details?id=" + getPackageName(), "", "");

                // Text shares pass three package constants to excludePackages; image and video
                // shares call it with no arguments.
                ShareHelper.getInstance().excludePackages(ShareHelper.getInstance().PAKCAGE_GMAIL, ShareHelper.getInstance().PAKCAGE_SKYPE, ShareHelper.getInstance().PAKCAGE_VIBER);
            }
            else if (selectedPath.toLowerCase().endsWith(".jpg") || selectedPath.toLowerCase().endsWith(".png") || selectedPath.toLowerCase().endsWith(".jpeg"))
            {
                ShareHelper.getInstance().shareImage(SecretFolderActivity.this, uri,
                        "https://play.google.com/store/apps/details?id=" + getPackageName(), "", "");

                ShareHelper.getInstance().excludePackages();
            }
            else if (selectedPath.toLowerCase().endsWith(".3gp") || selectedPath.toLowerCase().endsWith(".mp4"))
            {
                ShareHelper.getInstance().shareVideo(SecretFolderActivity.this, uri,
                        "https://play.google.com/store/apps/details?id=" + getPackageName(), "", "");

                ShareHelper.getInstance().excludePackages();
            }
        }
    }

    /**
     * Asks for confirmation before deleting the one item from the popup, closing the popup first.
     * On confirmation the list is reloaded and the after-action ad is requested.
     */
    private void deleteFile()
    {
        if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000)
        {
            lastClickTime = SystemClock.elapsedRealtime();

            moreLayout.setVisibility(View.GONE);

            ArrayList<String> paths = new ArrayList<>();
            paths.add(selectedPath);

            DeleteConfirmDialog deleteDialog = new DeleteConfirmDialog(SecretFolderActivity.this, paths, new DeleteConfirmDialog.Callback() {
                @Override
                public void onConfirmed()
                {
                    refreshList();
                    com.kovacnicaCmsLibrary.CmsManager.showAdForAction(SecretFolderActivity.this, getString(R.string.cms_after_rmdu));
                }
            });
            deleteDialog.show();
            if (deleteDialog.getWindow() != null)
            {
                deleteDialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                deleteDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * The popup version of the unhide flow, with one path instead of the selection, the same
     * permission gate and the same task. If permission is missing, onRequestPermissionsResult
     * takes selectedPath again when the adapter is in normal mode.
     */
    private void unhideFile()
    {
        if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000)
        {
            lastClickTime = SystemClock.elapsedRealtime();

            moreLayout.setVisibility(View.GONE);

            ArrayList<String> paths = new ArrayList<>(1);
            paths.add(selectedPath);

            UnhideConfirmDialog unhideDialog = new UnhideConfirmDialog(SecretFolderActivity.this, paths,
                    new UnhideConfirmDialog.Callback()
                    {
                        @Override
                        public void onConfirmed()
                        {
                            if (ContextCompat.checkSelfPermission(SecretFolderActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                            {
                                ActivityCompat.requestPermissions(SecretFolderActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
                            }
                            else
                            {
                                UnhideFilesTask unhideFilesTask = new UnhideFilesTask();
                                unhideFilesTask.execute(selectedPath);
                            }
                        }
                    });

            unhideDialog.show();
            if (unhideDialog.getWindow() != null)
            {
                unhideDialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                unhideDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * This class does no renaming itself. It opens the rename dialog for selectedPath, and on the
     * dialog's confirmation it reloads the list and requests the after-action ad.
     */
    private void renameFile()
    {
        if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000)
        {
            lastClickTime = SystemClock.elapsedRealtime();

            moreLayout.setVisibility(View.GONE);

            RenameDialog renameDialog = new RenameDialog(SecretFolderActivity.this, selectedPath, new RenameDialog.Callback() {
                @Override
                public void onConfirmed()
                {
                    refreshList();
                    com.kovacnicaCmsLibrary.CmsManager.showAdForAction(SecretFolderActivity.this, getString(R.string.cms_after_rmdu));
                }
            });
            renameDialog.show();
            if (renameDialog.getWindow() != null)
            {
                renameDialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                renameDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Sends the one path to the move screen in the same filesToMove list extra and under the same
     * request code 104 as the bulk move, so onActivityResult handles both alike.
     */
    private void moveFile()
    {
        if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000)
        {
            lastClickTime = SystemClock.elapsedRealtime();

            moreLayout.setVisibility(View.GONE);

            ArrayList<String> paths = new ArrayList<>();
            paths.add(selectedPath);

            Intent intent = new Intent(SecretFolderActivity.this, MoveActivity.class);
            intent.putExtra("filesToMove", paths);
            SecretFolderActivity.this.startActivityForResult(intent, 104);
        }
    }

    /**
     * Replaces the list object instead of clearing it. refreshList inserts the ad slots when the
     * setting allows them.
     */
    private void loadItems()
    {
        items = new ArrayList<>();
        // Only currentFolder is listed. The contents are copied into the fresh list, so later ad
        // inserts and removals change this list rather than the one FileManager returned.
        items.addAll(FileManager.getInstance(SecretFolderActivity.this).listItems(currentFolder));
    }

    /**
     * Rebuilds the list view for currentFolder: it reloads items, shows or hides the empty
     * message, inserts ad slots when nativesSecretHome is YES, and replaces the adapter. Selection
     * mode survives the rebuild only while the folder has items, and both headers are switched to
     * match. Creating, deleting, renaming, moving and unhiding items, and moving between folders,
     * all end here.
     */
    private void refreshList()
    {
        loadItems();

        // The ad slots are inserted below, so size 0 here means there are no files.
        if(items.size() > 0)
        {
            noFileText.setVisibility(View.GONE);
        }
        else
        {
            noFileText.setVisibility(View.VISIBLE);
        }

        // The setting defaults to NO here, so ad slots are added only when the stored value is
        // YES, in any letter case.
        if(AppSettings.getInstance().getString("nativesSecretHome", "NO") != null && AppSettings.getInstance().getString("nativesSecretHome", "NO").equalsIgnoreCase("YES"))
        {
            insertAdPlaceholders();
        }

        // Read from the old adapter before it is replaced, so a refresh during selection does not
        // drop the user back to normal mode.
        boolean normalModeVal = true;

        if(adapter != null){
            normalModeVal = adapter.isNormalMode();
        }

        // The listener carries every row action from the adapter back into this activity.
        adapter = new FileListAdapter(items, SecretFolderActivity.this, new FileListAdapter.ItemActionListener()
        {
            @Override
            public void onMoreOptionsClicked(int position, int topMargin, String path)
            {
                // Stored for the popup actions, which all read selectedPath instead of taking a
                // parameter.
                selectedPath = path;

                File file = new File(path);

                shareText.setVisibility(View.GONE);
                sharePopupIcon.setVisibility(View.GONE);
                // Directories get a popup background without the share row, and share stays
                // hidden. Files get the share background, and share is shown.
                if (file.isDirectory())
                {
                    popUpLayout.setBackgroundResource(R.drawable.more_popup);

                    shareText.setVisibility(View.GONE);
                    sharePopupIcon.setVisibility(View.GONE);
                }
                else
                {
                    popUpLayout.setBackgroundResource(R.drawable.more_popup_share);

                    shareText.setVisibility(View.VISIBLE);
                    sharePopupIcon.setVisibility(View.VISIBLE);
                }

                // Turns the row's top margin into a fraction of the screen height for the
                // guideline, capped at 0.5 so the popup's top never starts below the middle.
                // Example: a margin of 400 on a 2000 px screen gives 0.2, while 1500 gives 0.75,
                // which is cut to 0.5.
                float verticalBias = (float) topMargin / screenHeight;

                if (verticalBias > 0.5)
                {
                    verticalBias = 0.5f;
                }

                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) horizontalGuideline.getLayoutParams();
                lp.guidePercent = verticalBias;
                horizontalGuideline.invalidate();

                // A fresh ConstraintSet sizes popUpLayout to its content and pins its top to the
                // guideline and its right edge to the parent, then is applied to moreLayout.
                ConstraintSet set = new ConstraintSet();
                set.constrainWidth(popUpLayout.getId(), ConstraintSet.WRAP_CONTENT);
                set.constrainHeight(popUpLayout.getId(), ConstraintSet.WRAP_CONTENT);

                set.connect(popUpLayout.getId(), ConstraintSet.TOP, horizontalGuideline.getId(), ConstraintSet.TOP, 0);
                set.connect(popUpLayout.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);

                set.applyTo(moreLayout);

                moreLayout.setVisibility(View.VISIBLE);
                moreLayout.invalidate();
                popUpLayout.invalidate();
            }

            @Override
            public void onSelectionModeStarted()
            {
                // The adapter's selection-mode callback does the same header swap as the check
                // icon and hides the add icon.
                headerSelectedLayout.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.INVISIBLE);
                addIcon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFolderClicked(String path)
            {
                // Entering a subfolder reloads the list for it and switches the header icon to
                // secret_back. onBackPressed restores calculator_back once getParentFolder returns
                // null.
                currentFolder = path;
                refreshList();
                actionIcon.setImageResource(R.drawable.secret_back);
            }

            @Override
            public void onTextFileClicked(String path)
            {
                // Text files open in CreateTextFileActivity with request code 103. For that code
                // onActivityResult only reloads the list, with no toast or ad.
                Intent intent = new Intent(SecretFolderActivity.this, CreateTextFileActivity.class);
                intent.putExtra("filePath", path);
                startActivityForResult(intent, 103);
            }

            @Override
            public void onImageClicked(String path)
            {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_VIEW);

                Uri photoURI = FileProvider.getUriForFile(SecretFolderActivity.this, getPackageName() + ".provider", new File(path));

                // The read flag on the intent grants the content URI to the chosen viewer alone.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(photoURI, "image/*");
                try
                {
                    Intent intent = Intent.createChooser(shareIntent, SecretFolderActivity.this.getString(R.string.share));
                    if (shareIntent.resolveActivity(getPackageManager()) != null)
                    {
                        startActivity(intent);
                    }
                }
                catch (Exception e){}
            }

            @Override
            public void onVideoClicked(String path)
            {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_VIEW);

                Uri videoURI = FileProvider.getUriForFile(SecretFolderActivity.this, getPackageName() + ".provider", new File(path));

                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(videoURI, "video/*");
                try
                {
                    Intent intent = Intent.createChooser(shareIntent, SecretFolderActivity.this.getString(R.string.share));
                    if (shareIntent.resolveActivity(getPackageManager()) != null)
                    {
                        startActivity(intent);
                    }
                }
                catch (Exception e){}
            }
        });

        // An empty folder always returns to normal mode, since no row could be selected. Otherwise
        // the earlier mode is kept.
        if(items.size() > 0)
        {
            adapter.setNormalMode(normalModeVal);
        }
        else
        {
            adapter.setNormalMode(true);
        }

        if(adapter.isNormalMode())
        {
            headerSelectedLayout.setVisibility(View.INVISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            addIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            headerSelectedLayout.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.INVISIBLE);
            addIcon.setVisibility(View.INVISIBLE);
        }

        // The adapter is set last, so the mode and headers are already final when rows bind.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Puts the banner view from CmsManager into bannerLayout and replaces any earlier banner.
     * Nothing happens if no view comes back, or if the call comes before onCreate has assigned
     * bannerLayout.
     */
    @Override
    public void showBanner(String bottomCampaignID)
    {
        super.showBanner(bottomCampaignID);

        ViewGroup bannerWebView = com.kovacnicaCmsLibrary.CmsManager.getBannerView(this, bottomCampaignID);
        if(bannerWebView != null && bannerLayout != null)
        {
            bannerLayout.removeAllViews();
            bannerLayout.setVisibility(View.VISIBLE);
            bannerLayout.addView(bannerWebView);
        }
    }

    @Override
    public void hideBanner(String bottomCampaignID)
    {
        // Removes the banner views and sets the area to GONE, so it takes no space in the layout.
        super.hideBanner(bottomCampaignID);

        if(bannerLayout != null)
        {
            bannerLayout.removeAllViews();
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when selection mode was active and has just been left; onBackPressed uses
     * this to let that back press do nothing else. Leaving the mode also calls clearSelection on
     * the adapter.
     */
    private boolean exitSelectionMode()
    {
        boolean selectionMode = false;

        if(adapter != null && adapter.isNormalMode() == false)
        {
            selectionMode = true;

            adapter.setNormalMode(true);
            headerLayout.setVisibility(View.VISIBLE);
            addIcon.setVisibility(View.VISIBLE);
            headerSelectedLayout.setVisibility(View.INVISIBLE);
            adapter.clearSelection();
        }

        return selectionMode;
    }

    /**
     * Handles back presses in order of priority. It ignores them while busy; otherwise it leaves
     * selection mode, then closes the popup, then goes up one folder, and only at the top folder
     * leaves the activity. In lock mode a header back tap at the top is swallowed, but the system
     * back key still leaves. Every press handled while not busy, except that swallowed one,
     * requests the back ad.
     */
    @Override
    public void onBackPressed()
    {
        if(busy == false)
        {
            if(exitSelectionMode() == false)
            {
                if (moreLayout.getVisibility() == View.VISIBLE)
                {
                    moreLayout.setVisibility(View.GONE);
                }
                else
                {
                    if (FileManager.getInstance(SecretFolderActivity.this).getParentFolder(currentFolder) != null)
                    {
                        currentFolder = FileManager.getInstance(SecretFolderActivity.this).getParentFolder(currentFolder);

                        refreshList();

                        // Back at the top folder, the header icon returns to calculator_back.
                        if (FileManager.getInstance(SecretFolderActivity.this).getParentFolder(currentFolder) == null)
                        {
                            actionIcon.setImageResource(R.drawable.calculator_back);
                        }
                    }
                    else
                    {
                        // In lock mode the header back button does not leave the secret folder
                        if(headerBackPressed == true && AppSettings.getInstance().getString("secretFolderLockMode", "NO") != null
                                && AppSettings.getInstance().getString("secretFolderLockMode", "NO").equalsIgnoreCase("YES"))
                        {
                            headerBackPressed = false;
                            return;
                        }

                        super.onBackPressed();
                    }
                }
            }

            com.kovacnicaCmsLibrary.CmsManager.showAdForAction(this, getString(R.string.cms_back));
        }

        // Cleared on every path, so a later system back press is never taken for a header tap.
        headerBackPressed = false;
    }

    /**
     * True when items holds at least one TemplateItem. Placeholder and native ad rows are ignored.
     */
    private boolean hasFileItems()
    {
        boolean hasItems = false;

        for(int i=0; i < items.size(); i++)
        {
            if(items.get(i) instanceof TemplateItem)
            {
                hasItems = true;
                break;
            }
        }

        return hasItems;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only request codes 101 to 105, and only with RESULT_OK, so 112 from the app
        // settings screen does nothing here. Each accepted result reloads the list. 104 shows the
        // moved toast, 105 the locked toast, 101 and 102 the added toast, each after requesting an
        // ad, and 103 adds nothing.
        if(requestCode > 100 && requestCode < 106)
        {
            if(resultCode == RESULT_OK)
            {
                refreshList();

                if(requestCode == 104)
                {
                    com.kovacnicaCmsLibrary.CmsManager.showAdForAction(SecretFolderActivity.this, getString(R.string.cms_after_rmdu));
                    Toast.makeText(SecretFolderActivity.this, getString(R.string.file_moved), Toast.LENGTH_LONG).show();
                }
                else if(requestCode == 105)
                {
                    com.kovacnicaCmsLibrary.CmsManager.showAdForAction(SecretFolderActivity.this, getString(R.string.cms_after_create_secret_folder));
                    Toast.makeText(SecretFolderActivity.this, getString(R.string.file_locked), Toast.LENGTH_LONG).show();
                }
                else if(requestCode != 103)
                {
                    com.kovacnicaCmsLibrary.CmsManager.showAdForAction(SecretFolderActivity.this, getString(R.string.cms_after_create_secret_folder));
                    Toast.makeText(SecretFolderActivity.this, getString(R.string.file_is_added), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Whenever this callback arrives, the popup is closed and the after-action ad is requested.
     * The success flag and URL are not read.
     */
    @Override
    public void onActionDone(boolean succes, String actionURL)
    {
        moreLayout.setVisibility(View.GONE);
        com.kovacnicaCmsLibrary.CmsManager.showAdForAction(SecretFolderActivity.this, getString(R.string.cms_after_rmdu));
    }

    /**
     * Does the unhide work off the main thread. onPreExecute sets busy and shows the loading view,
     * doInBackground unhides every path, and onPostExecute hands over to onUnhideComplete. Each
     * run needs a new instance, since an AsyncTask can be executed only once.
     */
    private class UnhideFilesTask extends AsyncTask<String, Void, Integer>
    {
        @Override
        protected Integer doInBackground(String... params)
        {
            return unhideFiles(params);
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // onPostExecute runs on the main thread, so onUnhideComplete can change views and
            // rebuild the list.
            onUnhideComplete(result);
        }

        /**
         * Unhides the paths one at a time through FileManager, then passes the same path strings
         * to the media scanner with an empty completion listener. It always returns 1, and
         * onUnhideComplete does not read the value.
         */
        protected Integer unhideFiles(String... params)
        {
            for(String path : params)
            {
                FileManager.getInstance(SecretFolderActivity.this).unhideFile(SecretFolderActivity.this, path);
            }

            MediaScannerConnection.scanFile(SecretFolderActivity.this, params, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

            return 1;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // onPreExecute runs on the main thread before the work starts, so busy is already set
            // when the next back press arrives.
            busy = true;
            loadingLayout.setVisibility(View.VISIBLE);
        }

        protected void onUnhideComplete(Integer result)
        {
            // Clears the busy state and the loading view before the reload, so back presses work
            // again as soon as the new list is shown.
            busy = false;
            loadingLayout.setVisibility(View.GONE);

            refreshList();

            com.kovacnicaCmsLibrary.CmsManager.showAdForAction(SecretFolderActivity.this, getString(R.string.cms_after_rmdu));
        }
    }

    /**
     * Handles the storage permission answer without checking the request code. On grant it
     * rebuilds the unhide list and starts UnhideFilesTask without showing the confirmation again.
     * In normal mode that list is selectedPath from the popup flow; in selection mode it is every
     * active TemplateItem from the header flow.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(grantResults.length > 0)
        {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                if(adapter != null)
                {
                    ArrayList<String> paths = new ArrayList<>();

                    if(adapter.isNormalMode())
                    {
                        paths.add(selectedPath);
                    }
                    else
                    {
                        for(int i=0; i < items.size(); i++)
                        {
                            if(items.get(i) instanceof TemplateItem && ((TemplateItem)items.get(i)).isActive() == true)
                            {
                                paths.add(((TemplateItem)items.get(i)).getPath());
                            }
                        }
                    }

                    UnhideFilesTask task = new UnhideFilesTask();
                    task.execute(paths.toArray(new String[paths.size()]));
                }
            }
            else if(grantResults[0] == PackageManager.PERMISSION_DENIED)
            {
                // While the system still allows a rationale, the first dialog offers to ask again
                // with code 112. Otherwise the second dialog offers the app's details page in
                // system settings.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.permission_denied));
                    builder.setMessage(getString(R.string.permission_storage_save));
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ActivityCompat.requestPermissions(SecretFolderActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });
                    builder.show();
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.permission_denied));
                    builder.setMessage(getString(R.string.permission_storage_save_settings));
                    builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            // Started with code 112, which onActivityResult ignores, so the user
                            // must start the unhide again after granting the permission there.
                            startActivityForResult(intent, 112);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });
                    builder.show();
                }
            }
        }
    }

    /**
     * Calls finish whenever the screen resumes while the app is not unlocked. ShareHelper's
     * resetState still runs on every resume, including that one.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (!AppSettings.getInstance().isUnlocked())
        {
            finish();
        }

        ShareHelper.getInstance().resetState();
    }

    // Native ad slots go at index 3 and then at every 11th position
    private void insertAdPlaceholders()
    {
        // Existing slots are stripped first so a repeat call rebuilds the same layout instead of
        // stacking slots.
        Iterator<Object> iterator = items.iterator();
        while(iterator.hasNext())
        {
            Object item = iterator.next();

            if(item != null && (item instanceof NativeAdItem || item instanceof PlaceholderItem))
            {
                iterator.remove();
            }
        }

        // Positions are computed on the list after stripping. The first is always index 3, and
        // after it i is added for each j that is a multiple of 11, with j counting from 1 at i =
        // 4, which gives 14, 25, 36 and so on while i stays below the size minus one. Example: 20
        // rows give positions 3 and 14.
        adPositions.clear();
        adPositions.add(3);

        for(int i = 4, j = 1; i<items.size()-1; i++, j++)
        {
            if(j % 11 == 0)
            {
                adPositions.add(i);
            }
        }

        // Placeholders go in in ascending order, so each index already counts the placeholders
        // before it. A position at or past the end stays in adPositions but gets no row. With 20
        // rows, 3 is inserted (21 rows) and then 14 (22 rows); with 3 rows or fewer nothing is
        // inserted.
        for(int i=0; i < adPositions.size(); i++)
        {
            if(adPositions.get(i) < items.size())
            {
                items.add(adPositions.get(i), new PlaceholderItem());
            }
        }

        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the ad slots once a native ad is available. If some slot does not yet hold a
     * NativeAdItem and no fill is pending, it waits 250 ms and then puts a NativeAdItem at each
     * recorded position still inside the list. The setting check here defaults to YES.
     */
    @Override
    public void showNativeAd(String nativeAdIdentifier)
    {
        super.showNativeAd(nativeAdIdentifier);

        if(AppSettings.getInstance().getString("nativesSecretHome", "YES") != null && AppSettings.getInstance().getString("nativesSecretHome", "YES").equalsIgnoreCase("YES"))
        {
            if(allAdsLoaded() == false && refreshScheduled == false)
            {
                refreshScheduled = true;
                // new Handler() binds to the calling thread's looper, so the delayed fill runs on
                // the thread that called showNativeAd. refreshScheduled is cleared at the end of
                // the fill, so the next call can post again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < adPositions.size(); i++) {
                            if (adPositions.get(i) < items.size()) {
                                items.set(adPositions.get(i), new NativeAdItem());
                            }
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        refreshScheduled = false;
                    }
                }, 250);
            }
        }
    }

    /**
     * Counts the NativeAdItem rows and compares that count with the number of recorded positions;
     * any difference means not loaded. Example: positions [3, 14] with one native ad row and one
     * placeholder give 1 against 2, so the result is false.
     */
    private boolean allAdsLoaded()
    {
        boolean allAdsLoaded = true;
        int count = 0;

        for(int i=0; i<items.size(); i++)
        {
            if(items.get(i) instanceof NativeAdItem){
                count++;
            }
        }

        if(count != adPositions.size()){
            allAdsLoaded = false;
        }

        return allAdsLoaded;
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // While an interstitial covers a non-finishing activity, loaded native ads are turned back
        // into placeholders. allAdsLoaded then returns false, so the next showNativeAd refills
        // them.
        if(isFinishing() == false && com.kovacnicaCmsLibrary.CmsManager.isInterstitialShowing() == true)
        {
            for(int i=0; i<items.size(); i++)
            {
                if(items.get(i) instanceof NativeAdItem)
                {
                    items.set(i, new FileListAdapter.PlaceholderItem());
                }
            }

            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }

        // Only the info and create-folder dialogs are kept in fields, so they are the ones
        // dismissed here. The other dialogs are local to their handlers.
        if(infoDialog != null)
        {
            infoDialog.dismiss();
        }

        if(createDialog != null)
        {
            createDialog.dismiss();
        }
    }
}
