/*
 * Fills a RecyclerView with a mixed list of settings rows, native ad rows and empty placeholders,
 * choosing each row's kind from the runtime class of its list entry. getItemViewType maps entries
 * to three view types, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills
 * it. Settings rows show an IndexedText and pass clicks to the listener, while ad rows ask the CMS
 * manager for an ad at bind time. When no ad is available, the ad entry is swapped for a
 * PlaceholderItem in the shared list after a short delay, and the row is then rebuilt as an empty
 * view. Colors, fonts and button styling come from app-wide settings when each holder is built.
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
import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.data.IndexedText;
import com.zallalin.aplication.template.helpers.AppSettings;
import com.zallalin.aplication.template.helpers.DensityUtil;
import com.zallalin.aplication.template.helpers.FontManager;
import com.zallalin.aplication.template.helpers.TextFormatter;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Held by reference, so replaceWithPlaceholder writes into the caller's own list. Every entry
     * that is neither a NativeAdItem nor a PlaceholderItem must be an IndexedText, or the cast in
     * onBindViewHolder throws ClassCastException.
     */
    private ArrayList<Object> items;
    private Activity activity;
    /**
     * Used only for ad icons. RGB_565 stores two bytes per pixel with no alpha, IN_SAMPLE_INT
     * shrinks large images by a whole-number factor, no memory or disk cache is kept, and EXIF
     * orientation is applied.
     */
    private DisplayImageOptions imageOptions;
    private SettingsAdapter.OnItemClickListener listener;

    /**
     * getItemViewType returns these codes, and both onCreateViewHolder and onBindViewHolder branch
     * on them, so the three values must stay distinct.
     */
    private final int TYPE_SETTINGS = 0;
    private final int TYPE_NATIVE = 1;
    private final int TYPE_PLACEHOLDER = 2;

    public SettingsAdapter(ArrayList<Object> items, Activity activity, OnItemClickListener listener) {
        this.items = items;
        this.activity = activity;
        this.imageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(false).cacheInMemory(false).considerExifParams(true).build();

        this.listener = listener;
    }


    @Override
    public int getItemViewType(int position) {
        // Ad markers are checked first, then placeholders, and any other object counts as a
        // settings row. For example, an IndexedText yields 0, a NativeAdItem 1 and a
        // PlaceholderItem 2.
        return items.get(position) instanceof NativeAdItem ? TYPE_NATIVE :
                items.get(position) instanceof PlaceholderItem ? TYPE_PLACEHOLDER :
                        TYPE_SETTINGS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_SETTINGS) {
            v = inflater.inflate(R.layout.item_secret_settings, parent, false);
            viewHolder = new SettingsHolder(v);
        } else if (viewType == TYPE_NATIVE) {
            v = inflater.inflate(R.layout.native_ad_filelist_item, parent, false);
            viewHolder = new SettingsAdapter.NativeAdHolder(v);
        } else {
            // Placeholders get a bare RelativeLayout with no children, so a row whose ad was
            // unavailable shows nothing.
            viewHolder = new SettingsAdapter.PlaceholderHolder(new RelativeLayout(activity));
        }

        return viewHolder;

    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The branch is chosen by the view type stored in the holder. Placeholder holders match
        // neither branch and are left unbound.
        if (holder.getItemViewType() == TYPE_SETTINGS) {
            final IndexedText item = (IndexedText) items.get(position);
            final SettingsHolder settingsHolder = (SettingsHolder) holder;

            settingsHolder.nameText.setText(item.getText());
            // getDrawableId() is used both as the icon's drawable resource id and as the value sent to
            // the listener, so it must be a valid drawable id.
            settingsHolder.iconImage.setImageResource(item.getDrawableId());

            settingsHolder.settingsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the click is ignored. The listener receives the item's
                    // drawable id, not its adapter position.
                    if (listener != null) {
                        listener.onItemClick(item.getDrawableId());
                    }
                }
            });

        } else if (holder.getItemViewType() == TYPE_NATIVE) {

            final NativeAdHolder nativeHolder = (NativeAdHolder) holder;
            if (items.get(position) instanceof NativeAdItem) {

                // The ad is requested again on every bind of this row. A null result means none is
                // available and triggers the placeholder swap below.
                com.kovacnicaCmsLibrary.models.ads.NativeAd nativeAd = com.kovacnicaCmsLibrary.CmsManager.getNativeAd(activity, activity.getString(R.string.cms_native));
                if (nativeAd != null) {

                    nativeHolder.adTitle.setText(TextFormatter.formatTitle(nativeAd.getTitle()));
                    nativeHolder.adButton.setText(TextFormatter.formatButtonText(nativeAd.getCallToAction()));

                    // The spinner takes the icon's place while it loads. After a failure or a
                    // cancellation only the spinner is hidden, and the icon keeps the INVISIBLE
                    // state set at start.
                    ImageLoader.getInstance().displayImage(nativeAd.getIconUrl(), nativeHolder.adIcon, this.imageOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            nativeHolder.progressBar.setVisibility(View.VISIBLE);
                            nativeHolder.adIcon.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            nativeHolder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            nativeHolder.progressBar.setVisibility(View.GONE);
                            nativeHolder.adIcon.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            nativeHolder.progressBar.setVisibility(View.GONE);
                        }
                    });

                    View adChoicesView = nativeAd.getAdChoicesView(activity);
                    List<View> clickables = new ArrayList<>();
                    clickables.add(nativeHolder.adButton);
                    clickables.add(nativeHolder.adTitle);
                    clickables.add(nativeHolder.adIcon);
                    // Only the button, the title and the icon are registered as clickables inside
                    // the ad container.
                    nativeAd.registerViewForInteraction(activity, nativeHolder.adContainer, clickables);

                    // Holders are recycled, so the previous ad's choices view must be removed
                    // before the current one is added, or the views would pile up.
                    nativeHolder.addChoiceContainer.removeAllViews();
                    if (adChoicesView != null) {
                        nativeHolder.addChoiceContainer.addView(adChoicesView);
                    }

                } else {
                    replaceWithPlaceholder(position);
                }
            }
        }
    }

    // if native ad was null, replace it with placeholder
    private void replaceWithPlaceholder(final int position) {
        // The swap is posted instead of done inline because changing the adapter while
        // RecyclerView is binding rows throws IllegalStateException. The runnable writes to the
        // index captured at bind time, so the list must keep its order for the 10 ms before it
        // runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                items.set(position, new PlaceholderItem());
                // After the full refresh, getItemViewType returns TYPE_PLACEHOLDER for that index,
                // so the row is recreated as an empty placeholder instead of rebinding as an ad.
                SettingsAdapter.this.notifyDataSetChanged();
            }
        }, 10);
    }


    @Override
    public int getItemCount() {
        return this.items.size();
    }

    private class PlaceholderHolder extends RecyclerView.ViewHolder {

        public PlaceholderHolder(View placeholder) {
            super(placeholder);
        }
    }

    private class SettingsHolder extends RecyclerView.ViewHolder {

        RelativeLayout settingsContainer;
        ImageView iconImage;
        AutofitTextView nameText;

        SettingsHolder(View settingsView) {
            super(settingsView);
            settingsContainer = (RelativeLayout) settingsView.findViewById(R.id.settingsContainerR);
            iconImage = (ImageView) settingsView.findViewById(R.id.iconI);
            nameText = (AutofitTextView) settingsView.findViewById(R.id.nameT);

            nameText.setTypeface(FontManager.getInstance(activity).getSecondaryTypeface());
            // The stored value is a hex color without the leading '#' and defaults to white. A
            // value that Color.parseColor cannot read throws IllegalArgumentException while the
            // holder is built.
            nameText.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("itemSecretSettingsTextColor", "ffffff")));
        }
    }

    private class NativeAdHolder extends RecyclerView.ViewHolder {

        /**
         * Field initializers run after the super call in the constructor, so itemView is already
         * set when these lookups run.
         */
        RelativeLayout addChoiceContainer = (RelativeLayout) itemView.findViewById(R.id.addChoiceR);
        RelativeLayout adContainer = (RelativeLayout) itemView.findViewById(R.id.adContainerR);
        ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progresContainerR);
        AutofitTextView adButton;
        AutofitTextView adTitle;

        ImageView adIcon;

        NativeAdHolder(View native_view) {
            super(native_view);
            adTitle = (AutofitTextView) itemView.findViewById(R.id.adTitleT);
            adButton = (AutofitTextView) itemView.findViewById(R.id.adButton);

            adTitle.setTypeface(FontManager.getInstance(activity).getSecondaryTypeface());
            adButton.setTypeface(FontManager.getInstance(activity).getSecondaryTypeface());

            adIcon = (ImageView) itemView.findViewById(R.id.adIconI);

            // Unlike the text colors, this lookup passes no default, so the settings have to
            // supply the background value.
            adContainer.setBackgroundColor(Color.parseColor("#" + AppSettings.getInstance().getString("nativesSecretSettingsBgdColor")));
            adTitle.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("nativesSecretSettingsTitleColor", "ffffff")));
            adButton.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("nativesSecretSettingsCtaTextColor", "ffffff")));

            GradientDrawable ctaDrawable = new GradientDrawable();
            ctaDrawable.setShape(GradientDrawable.RECTANGLE);

            // Any value other than "YES", ignoring case, leaves square corners. The eight values
            // are x/y radius clickables for the four corners, all set to 5 dp.
            if (AppSettings.getInstance().getString("nativesSecretSettingsCtaRadius").equalsIgnoreCase("YES")) {
                float radius = DensityUtil.dpToPx(5, activity);
                ctaDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            }
            ctaDrawable.setColor(Color.parseColor("#" + AppSettings.getInstance().getString("nativesSecretSettingsCtaBgdColor")));

            // When stroke is YES, the button gets a 3 dp outline in the configured stroke color;
            // otherwise it has no outline.
            if (AppSettings.getInstance().getString("nativesSecretSettingsCtaStroke").equalsIgnoreCase("YES"))
                ctaDrawable.setStroke((int) DensityUtil.dpToPx(3, activity), Color.parseColor("#" + AppSettings.getInstance().getString("nativesSecretSettingsCtaStrokeColor")));
            adButton.setBackgroundDrawable(ctaDrawable);
        }
    }

    /**
     * PlaceholderItem and NativeAdItem are marker types that carry no data and only select a view
     * type through instanceof.
     */
    public static class PlaceholderItem {
    }


    public static class NativeAdItem {
    }


    /**
     * The drawable id is the only value passed back, so it is what identifies which settings row
     * was clicked.
     */
    public interface OnItemClickListener {
        public void onItemClick(int drawableId);
    }

}
