/*
 * Feeds a RecyclerView from one shared list of mixed objects: TemplateItem entries become file
 * rows, NativeAdItem entries become native ad rows and PlaceholderItem entries become empty views.
 * Two modes are held in normalMode: in normal mode a tap sends the item's path to the listener
 * according to its type, and a long press switches to selection mode, where taps and long presses
 * toggle each item's active flag. clearSelection, setNormalMode and setMoreDotsHidden let the
 * owning screen leave selection mode and lock the row menus. An ad slot that gets no ad at bind
 * time is turned into a placeholder in the shared list.
 */
package com.zallalin.aplication.template.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.models.ads.NativeAd;
import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.helpers.AppSettings;
import com.zallalin.aplication.template.helpers.DensityUtil;
import com.zallalin.aplication.template.helpers.FontManager;
import com.zallalin.aplication.template.helpers.TextFormatter;
import com.zallalin.aplication.template.data.TemplateItem;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, not copied, so the caller sees the placeholder swaps made here. Every
     * element must be a TemplateItem, NativeAdItem or PlaceholderItem, because anything else is
     * treated as a file row and cast to TemplateItem.
     */
    private ArrayList<Object> items;
    private final int fileViewType = 0;
    private final int adViewType = 1;
    private final int placeholderViewType = 2;
    private Activity activity;
    /**
     * True until a long press starts selection mode; only setNormalMode puts it back,
     * clearSelection does not.
     */
    private boolean normalMode = true;
    /**
     * When true, the dots stay hidden in both modes and long presses are swallowed, so selection
     * mode cannot start.
     */
    private boolean moreDotsHidden = false;
    private ItemActionListener listener;
    private DisplayImageOptions imageOptions;

    public FileListAdapter(ArrayList<Object> items, Activity activity,
                           ItemActionListener listener) {


        this.items = items;
        this.activity = activity;
        this.listener = listener;

        // One options object serves file thumbnails and ad icons alike; with memory and disk
        // caching off, each rebind decodes the image again.
        imageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(false)
                .cacheInMemory(false).considerExifParams(true).build();

    }

    /**
     * Clears the active flag on every file item and redraws all rows, but leaves normalMode as it
     * is, so leaving selection mode also needs setNormalMode(true).
     */
    public void clearSelection() {
        for (int index = 0; index < items.size(); index++) {
            if (items.get(index) instanceof TemplateItem) {
                ((TemplateItem) items.get(index)).setActive(false);
            }
        }
        notifyDataSetChanged();
    }

    public boolean isNormalMode() {
        return normalMode;
    }

    /**
     * Nothing is redrawn here; visible rows show the new dots state and tap behaviour on their
     * next bind or notify, although the click listeners read the field at tap time.
     */
    public void setNormalMode(boolean normalMode) {
        this.normalMode = normalMode;
    }

    @Override
    public int getItemViewType(int position) {

        // Types are decided by class, not by position, so ad and placeholder slots can sit
        // anywhere in the list.
        if (items.get(position) instanceof NativeAdItem) {
            return adViewType;
        } else if (items.get(position) instanceof  PlaceholderItem) {
            return placeholderViewType;
        }

        return fileViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from((parent.getContext()));

        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == fileViewType) {
            View top = inflater.inflate(R.layout.item_file, parent, false);
            viewHolder = new FileViewHolder(top);
        } else if (viewType == adViewType) {
            View top = inflater.inflate(R.layout.native_ad_filelist_item, parent, false);
            viewHolder = new AdViewHolder(top);
        } else {
            // Placeholders get a bare RelativeLayout with no content and no layout params set
            // here.
            viewHolder = new EmptyViewHolder(new RelativeLayout(activity));

        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        if (holder.getItemViewType() == fileViewType) {

            final TemplateItem templateItem = (TemplateItem) items.get(position);

            final FileViewHolder fileViewHolder = (FileViewHolder) holder;

            fileViewHolder.nameText.setText(templateItem.getName());

            // Reset for reused holders; the spinner shows again only if a thumbnail load starts
            // below.
            fileViewHolder.loadingIndicator.setVisibility(View.GONE);

            // The default icon is set first, so a reused holder never keeps a previous item's
            // image before its own is set, and a thumbnail still loading for the previous item is
            // cancelled so it cannot land on this one.
            fileViewHolder.icon.setImageResource(R.drawable.text_file_icon);
            ImageLoader.getInstance().cancelDisplayTask(fileViewHolder.icon);

            // Type: 0 folder, 1 text file, otherwise a media file whose thumbnail is loaded
            switch (templateItem.getType()) {

                case 0:
                    fileViewHolder.icon.setImageResource(R.drawable.folder_icon);
                    break;
                case 1:
                    fileViewHolder.icon.setImageResource(R.drawable.text_file_icon);
                    break;
                default:

                    ImageLoader.getInstance().displayImage("file://"+
                            templateItem.getPath(), fileViewHolder.icon, imageOptions,
                            new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                    // While loading, the icon is hidden and the spinner shown;
                                    // each of the other three callbacks reverses this, so the row
                                    // leaves the spinner once loading ends.
                                    fileViewHolder.loadingIndicator.setVisibility(View.VISIBLE);
                                    fileViewHolder.icon.setVisibility(View.INVISIBLE);

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                    fileViewHolder.loadingIndicator.setVisibility(View.GONE);
                                    fileViewHolder.icon.setVisibility(View.VISIBLE);

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                    fileViewHolder.loadingIndicator.setVisibility(View.GONE);
                                    fileViewHolder.icon.setVisibility(View.VISIBLE);

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                    fileViewHolder.loadingIndicator.setVisibility(View.GONE);
                                    fileViewHolder.icon.setVisibility(View.VISIBLE);
                                }
                            });

                    break;




            }

            fileViewHolder.playIcon.setVisibility(View.GONE);

            // Type 3 items, the ones sent to onVideoClicked, get the play overlay.
            if (templateItem.getType() == 3) {
                fileViewHolder.playIcon.setVisibility(View.VISIBLE);
            }

            // The background follows the active flag on every bind because holders are reused
            // across items.
            if (templateItem.isActive()) {
                fileViewHolder.fileContainer.setBackgroundResource(R.drawable.active_field);
            } else {
                fileViewHolder.fileContainer.setBackgroundResource(R.drawable.inactive_field);
            }

            // The dots follow the mode first, then moreDotsHidden overrides, so normal mode with
            // dots hidden still ends INVISIBLE.
            if (normalMode) {
                fileViewHolder.moreDots.setVisibility(View.VISIBLE);
            } else {
                fileViewHolder.moreDots.setVisibility(View.INVISIBLE);
            }

            if (moreDotsHidden) {
                fileViewHolder.moreDots.setVisibility(View.INVISIBLE);
            }

            // Returning true on every path consumes the long press, so the click listener below
            // does not also fire for it.
            fileViewHolder.fileContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (moreDotsHidden) {
                        return true;
                    }

                    // The first long press in normal mode makes the pressed item active, rebinds
                    // every row through notifyDataSetChanged so all dots hide, and tells the
                    // listener selection began; later long presses only toggle the pressed item.
                    if (normalMode) {
                        normalMode = false;
                        templateItem.setActive(true);
                        fileViewHolder.fileContainer.setBackgroundResource(R.drawable.active_field);
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onSelectionModeStarted();
                        }
                    } else {

                        if (templateItem.isActive()) {
                            templateItem.setActive(false);
                            fileViewHolder.fileContainer.setBackgroundResource(R.drawable.inactive_field);
                        } else {
                            templateItem.setActive(true);
                            fileViewHolder.fileContainer.setBackgroundResource(R.drawable.active_field);
                        }
                    }

                    return true;
                }
            });

            fileViewHolder.fileContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // In selection mode a tap toggles only this row's flag and background, without
                    // notifying the adapter.
                    if (!normalMode) {
                        if (templateItem.isActive()) {
                            templateItem.setActive(false);
                            fileViewHolder.fileContainer.setBackgroundResource(R.drawable.inactive_field);
                        } else {
                            templateItem.setActive(true);
                            fileViewHolder.fileContainer.setBackgroundResource(R.drawable.active_field);
                        }
                    } else {
                        if (listener != null) {

                            // Types outside 0 to 3 are ignored.
                            switch (templateItem.getType()) {

                                case 0:
                                    listener.onFolderClicked(templateItem.getPath());
                                    break;
                                case 1:
                                    listener.onTextFileClicked(templateItem.getPath());
                                    break;
                                case 2:
                                    listener.onImageClicked(templateItem.getPath());
                                    break;
                                case 3:
                                    listener.onVideoClicked(templateItem.getPath());
                                    break;

                            }
                        }
                    }

                }
            });

            fileViewHolder.moreDots.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int [] location = new int[2];
                        v.getLocationOnScreen(location);
                        // Passes the position captured at bind time, the dots' y coordinate on
                        // screen, and the item path.
                        listener.onMoreOptionsClicked(position, location[1], templateItem.getPath());
                    }
                }
            });

        } else if (holder.getItemViewType() == adViewType) {

            final AdViewHolder adViewHolder = (AdViewHolder) holder;

            if (items.get(position) instanceof NativeAdItem) {

                // The ad is not stored with the item; each bind of an ad row shows whatever
                // CmsManager returns for the cms_native zone at that moment.
                final NativeAd nativeAd = CmsManager.getNativeAd(activity, activity.
                        getString(R.string.cms_native));

                if (nativeAd != null) {

                    adViewHolder.adTitle.setText(TextFormatter.formatTitle(nativeAd.getTitle()));
                    adViewHolder.adButton.setText(TextFormatter.formatButtonText(nativeAd.getCallToAction()));

                    ImageLoader.getInstance().displayImage(nativeAd.getIconUrl(), adViewHolder.adIcon,
                            imageOptions, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                    adViewHolder.progressContainer.setVisibility(View.VISIBLE);
                                    adViewHolder.adIcon.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                    adViewHolder.progressContainer.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {

                                    adViewHolder.progressContainer.setVisibility(View.GONE);
                                    adViewHolder.adIcon.setVisibility(View.VISIBLE);

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                    adViewHolder.progressContainer.setVisibility(View.GONE);
                                }
                            });


                    View adChoicesView = nativeAd.getAdChoicesView(activity);

                    List<View> clickables = new ArrayList<>();

                    clickables.add(adViewHolder.adButton);
                    clickables.add(adViewHolder.adTitle);
                    clickables.add(adViewHolder.adIcon);

                    // Button, title and icon are registered as clickable, with the row's
                    // adContainer as the ad's root view.
                    nativeAd.registerViewForInteraction(activity, adViewHolder.adContainer, clickables);

                    // Emptied first because holders are reused, so an old AdChoices view never
                    // remains next to a new ad.
                    adViewHolder.addChoiceContainer.removeAllViews();
                    if (adChoicesView != null) {
                        adViewHolder.addChoiceContainer.addView(adChoicesView);
                    }

                    // The impression is reported with the ad's own id, while the request above
                    // used the cms_native zone string.
                    CmsManager.onNativeAdShown(activity, nativeAd.getId());
                } else {
                    // With no ad, the slot is handed to replaceWithPlaceholder rather than left as
                    // an unfilled ad layout.
                    replaceWithPlaceholder(position);
                }


            }

        }
    }

    // No ad available: swap the slot for an empty placeholder once binding is done
    private void replaceWithPlaceholder(final int position) {
        // The change is posted rather than made inline because RecyclerView does not allow
        // notifyDataSetChanged while it is binding or laying out rows. The Handler is built on the
        // binding thread, the main thread, and after about 10 ms the slot becomes a
        // PlaceholderItem, so the next bind gives it an EmptyViewHolder and no further ad is
        // requested for it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                items.set(position, new PlaceholderItem());
                notifyDataSetChanged();
            }

        }, 10);



    }


    @Override
    public int getItemCount() {
        // Counts ad and placeholder entries as well as files.
        return items.size();
    }

    /**
     * Holds one file row's views; the name's font and colour are applied once when the holder is
     * created, not on each bind.
     */
    private class FileViewHolder  extends RecyclerView.ViewHolder {

        RelativeLayout fileContainer;
        ImageView icon;
        ImageView moreDots;
        AutofitTextView nameText;
        ImageView playIcon;
        AVLoadingIndicatorView loadingIndicator;

        FileViewHolder(View fileView) {

            super(fileView);
            fileContainer = (RelativeLayout) fileView.findViewById(R.id.fileContainerR);
            icon = (ImageView) fileView.findViewById(R.id.iconI);
            moreDots = (ImageView) fileView.findViewById(R.id.moreDotsI);
            nameText = (AutofitTextView) fileView.findViewById(R.id.nameT);
            nameText.setTypeface(FontManager.getInstance(activity).getTypeface());
            nameText.setTextColor(Color.parseColor("#"+ AppSettings.getInstance().
                    getString("fileNameColor", "ffffff")));

            playIcon = (ImageView) fileView.findViewById(R.id.playI);
            loadingIndicator = (AVLoadingIndicatorView) fileView.findViewById(R.id.loadingAV);
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds one ad row's views and applies all ad styling once at creation from the
     * "nativesSecretHome" settings, so binding only fills text, icon and click handling.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {

        ImageView adIcon;
        RelativeLayout addChoiceContainer;
        RelativeLayout adContainer;
        ProgressBar progressContainer;
        AutofitTextView adTitle;
        AutofitTextView adButton;

        AdViewHolder(View adView) {
            super(adView);

            adIcon = (ImageView) adView.findViewById(R.id.adIconI);
            addChoiceContainer = (RelativeLayout) adView.findViewById(R.id.addChoiceR);
            adContainer = (RelativeLayout) adView.findViewById(R.id.adContainerR);
            progressContainer = (ProgressBar) adView.findViewById(R.id.progresContainerR);
            adTitle = (AutofitTextView) adView.findViewById(R.id.adTitleT);
            adButton = (AutofitTextView) adView.findViewById(R.id.adButton);
            adTitle.setTypeface(FontManager.getInstance(activity).getTypeface());
            adButton.setTypeface(FontManager.getInstance(activity).getTypeface());

            // The background color and the CTA keys below have no default, so they must exist in
            // AppSettings.
            adContainer.setBackgroundColor(Color.parseColor("#"+AppSettings.getInstance().
                    getString("nativesSecretHomeBgdColor")));
            adTitle.setTextColor(Color.parseColor("#"+AppSettings.getInstance().
                    getString("nativesSecretHomeTitleColor", "ffffff")));
            adButton.setTextColor(Color.parseColor("#"+AppSettings.getInstance().
                    getString("nativesSecretHomeCtaTextColor", "ffffff")));

            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);

            if (AppSettings.getInstance().
                    getString("nativesSecretHomeCtaRadius").equalsIgnoreCase("YES")) {
                // Eight values: an x and a y radius for each of the four corners, every one
                // dpToPx(5).
                shape.setCornerRadii(new float[] { DensityUtil.dpToPx(5, activity),
                        DensityUtil.dpToPx(5, activity), DensityUtil.dpToPx(5,activity),
                        DensityUtil.dpToPx(5,activity), DensityUtil.dpToPx(5,activity),
                        DensityUtil.dpToPx(5,activity), DensityUtil.dpToPx(5,activity),
                        DensityUtil.dpToPx(5,activity)});
            }

            shape.setColor(Color.parseColor("#"+AppSettings.getInstance().
                    getString("nativesSecretHomeCtaBgdColor")));

            // The border is drawn only when the setting equals YES ignoring case, and its width is
            // dpToPx(3) truncated to whole pixels.
            if (AppSettings.getInstance().
                    getString("nativesSecretHomeCtaStroke").equalsIgnoreCase("YES")) {
                shape.setStroke((int) DensityUtil.dpToPx(3, activity),
                        Color.parseColor("#"+AppSettings.getInstance().
                                getString("nativesSecretHomeCtaStrokeColor")));
            }

            adButton.setBackgroundDrawable(shape);

        }
    }

    /**
     * Like setNormalMode it does not redraw; the dots change on the next bind, while long presses
     * are blocked from the next one onward since the listener reads the field at press time.
     */
    public void setMoreDotsHidden(boolean moreDotsHidden) {
        this.moreDotsHidden = moreDotsHidden;
    }

    /**
     * Types map to callbacks as follows: 0 is folder, 1 is text file, 2 is image, 3 is video. Each
     * path passed is the item's absolute path.
     */
    public interface  ItemActionListener {

        /**
         * Called once, when a long press in normal mode starts selection mode; there is no
         * callback for leaving it.
         */
        void onSelectionModeStarted();
        void onMoreOptionsClicked(int position, int yCoordinate, String filePath);
        void onFolderClicked(String folderPath);
        void onTextFileClicked(String filePath);
        void onImageClicked(String filePath);
        void onVideoClicked(String filePath);

    }

    /**
     * Put into the list by replaceWithPlaceholder; rows of this type render as empty views.
     */
    public static class PlaceholderItem {

    }

    /**
     * Placed in the list by a caller to reserve an ad row; the ad itself is fetched when the row
     * is bound.
     */
    public static class NativeAdItem {

    }
}
