/*
 * Shows a list of skin previews mixed with native ad rows and empty placeholders, choosing each
 * row's kind from the class of its list entry. The active skin code is read from preferences under
 * curskinid when the adapter is built. Tapping another skin's image or select icon writes the new
 * code back and finishes the activity. Preview and ad images load through Universal Image Loader.
 * When a load completes, the image view is resized to full width, with a height that keeps the
 * bitmap's aspect ratio, using widths held in static fields of MainActivity that all rows share.
 * Ad rows request an ad at bind time and, when none is available, are swapped for a
 * PlaceholderItem shortly afterwards.
 */
package com.zallalin.aplication.template.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.MainActivity;
import com.zallalin.aplication.template.data.TitledRecord;
import com.zallalin.aplication.template.helpers.AppSettings;
import com.zallalin.aplication.template.helpers.DensityUtil;
import com.zallalin.aplication.template.helpers.FontManager;
import com.zallalin.aplication.template.helpers.PrefsHelper;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class SkinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_SKIN = 0;
    private final int TYPE_NATIVE = 1;
    private final int TYPE_PLACEHOLDER = 2;
    /**
     * Held by reference, so the placeholder swap writes into the caller's list. Entries that are
     * neither NativeAdItem nor PlaceholderItem must be TitledRecord, or the cast in
     * onBindViewHolder throws ClassCastException.
     */
    private ArrayList<Object> items;
    /**
     * The 0 here is always overwritten in the constructor by the stored code, or by 1 when nothing
     * is stored.
     */
    private int selectedSkinId = 0;
    private Activity activity;
    private DisplayImageOptions imageOptions;
    /**
     * These resource ids are looked up by name at runtime, and getIdentifier returns 0 when the
     * package has no drawable with that name.
     */
    private int frameDrawableRes, checkDrawableRes, selectDrawableRes;

    public SkinAdapter(ArrayList<Object> items, Activity activity) {
        this.items = items;
        this.activity = activity;
        // Shared by skin previews and ad images. RGB_565 uses two bytes per pixel without alpha,
        // IN_SAMPLE_INT downsamples by a whole-number factor, and decoded sources are cached on
        // disk but not in memory.
        this.imageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true).cacheInMemory(false).build();
        selectedSkinId = PrefsHelper.getInstance(activity).getInt("curskinid", 1);

        frameDrawableRes = this.activity.getResources().getIdentifier("theme_frame", "drawable", this.activity.getPackageName());
        checkDrawableRes = this.activity.getResources().getIdentifier("check", "drawable", this.activity.getPackageName());
        selectDrawableRes = this.activity.getResources().getIdentifier("select", "drawable", this.activity.getPackageName());
    }


    @Override
    public int getItemViewType(int position) {
        // Ad markers take precedence, then placeholders, and anything else is treated as a skin
        // row.
        return items.get(position) instanceof NativeAdItem ? TYPE_NATIVE :
                items.get(position) instanceof PlaceholderItem ? TYPE_PLACEHOLDER : TYPE_SKIN;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == TYPE_SKIN) {
            v = inflater.inflate(R.layout.item_skin, parent, false);
            viewHolder = new SkinHolder(v);
        } else if (viewType == TYPE_NATIVE) {
            v = inflater.inflate(R.layout.item_native, parent, false);
            viewHolder = new ThemeNativeHolder(v);
        } else {
            viewHolder = new PlaceholderHolder(new RelativeLayout(activity));
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == TYPE_SKIN) {
            final SkinHolder skinHolder = (SkinHolder) holder;
            final TitledRecord skin = (TitledRecord) items.get(position);

            // Selection is matched on getCode(), while the preview image comes from getPreviewDrawableId().
            if (selectedSkinId == skin.getCode()) {
                skinHolder.selectIcon.setImageResource(checkDrawableRes);
            } else {
                skinHolder.selectIcon.setImageResource(selectDrawableRes);
            }

            // The select icon and the preview image share this logic. Tapping the active skin does
            // nothing. Any other skin is saved to preferences and the activity is closed, and the
            // adapter itself is not refreshed to move the check mark.
            skinHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedSkinId != skin.getCode()) {
                        selectedSkinId = skin.getCode();
                        PrefsHelper.getInstance(activity).putInt("curskinid", selectedSkinId);
                        activity.finish();
                    }
                }
            });

            skinHolder.skinImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedSkinId != skin.getCode()) {
                        selectedSkinId = skin.getCode();
                        PrefsHelper.getInstance(activity).putInt("curskinid", selectedSkinId);
                        activity.finish();
                    }
                }
            });
            skinHolder.skinNameText.setText(skin.getTitle());

            ImageLoader.getInstance().displayImage("drawable://" + skin.getPreviewDrawableId(), skinHolder.skinImage, this.imageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (view != null && loadedImage != null) {

                        // For example, a 400x200 preview gives an aspect of 2.0, and if the widest
                        // view width seen so far is 720 px, the height becomes 360 px.
                        float aspectRatio = (float) loadedImage.getWidth() / (float) loadedImage.getHeight();
                        float currentWidth = view.getWidth();

                        // keep the widest width seen so every skin preview gets the same scale
                        Log.d("Logic", "I " + String.valueOf(MainActivity.skinImageWidth));
                        // Because the stored width only grows, a view that has not been laid out
                        // yet (width 0) still gets its height from an earlier, wider row.
                        if (currentWidth > MainActivity.skinImageWidth) {
                            MainActivity.skinImageWidth = currentWidth;
                        }

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // The width fills the parent and the height comes from the shared width,
                        // so previews with equal aspect ratios end up with equal heights.
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = (int) (MainActivity.skinImageWidth / aspectRatio);
                        view.setLayoutParams(params);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

        } else if (holder.getItemViewType() == TYPE_NATIVE) {

            final ThemeNativeHolder nativeHolder = (ThemeNativeHolder) holder;
            if (items.get(position) instanceof NativeAdItem) {

                // A new ad is requested on every bind. A null result means none is available, and
                // the row is turned into a placeholder.
                com.kovacnicaCmsLibrary.models.ads.NativeAd nativeAd = com.kovacnicaCmsLibrary.CmsManager.getNativeAd(activity, activity.getString(R.string.cms_native));
                if (nativeAd != null) {

                    nativeHolder.nativeNameText.setText(nativeAd.getTitle());
                    nativeHolder.ctaText.setText(nativeAd.getCallToAction());

                    View adChoicesView = nativeAd.getAdChoicesView(activity);
                    // Holders are recycled, so the old choices view is cleared before the new one
                    // is added.
                    nativeHolder.mustIncludeContainer.removeAllViews();
                    if (adChoicesView != null) {
                        nativeHolder.mustIncludeContainer.addView(adChoicesView);
                    }

                    List<View> clickables = new ArrayList<>();
                    clickables.add(nativeHolder.nativeImage);
                    clickables.add(nativeHolder.nativeNameText);
                    clickables.add(nativeHolder.ctaText);

                    // The image, the title and the call-to-action text are the registered
                    // clickables inside the container.
                    nativeAd.registerViewForInteraction(activity, nativeHolder.nativeContainer, clickables);

                    // content stays hidden until the cover image has finished loading
                    nativeHolder.nativeImage.setVisibility(View.GONE);

                    nativeHolder.nativeNameText.setVisibility(View.GONE);
                    nativeHolder.ctaText.setVisibility(View.GONE);
                    nativeHolder.mustIncludeContainer.setVisibility(View.GONE);

                    ImageLoader.getInstance().displayImage(nativeAd.getImageUrl(), nativeHolder.nativeImage, this.imageOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View loadedView) {
                            // The indicator is visible only during loading, and each of the three
                            // terminal callbacks hides it.
                            nativeHolder.loadingIndicator.setVisibility(View.VISIBLE);
                            nativeHolder.loadingIndicator.show();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View loadedView, FailReason failReason) {
                            // After a failure or a cancellation, the texts and the choices area
                            // are revealed, but the image stays GONE, so the row shows without its
                            // cover.
                            nativeHolder.loadingIndicator.hide();
                            nativeHolder.nativeNameText.setVisibility(View.VISIBLE);
                            nativeHolder.ctaText.setVisibility(View.VISIBLE);
                            nativeHolder.mustIncludeContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedImage) {

                            nativeHolder.nativeNameText.setVisibility(View.VISIBLE);
                            nativeHolder.ctaText.setVisibility(View.VISIBLE);
                            nativeHolder.mustIncludeContainer.setVisibility(View.VISIBLE);
                            nativeHolder.loadingIndicator.hide();
                            nativeHolder.nativeImage.setVisibility(View.VISIBLE);

                            if (loadedView != null && loadedImage != null) {
                                float aspectRatio = (float) loadedImage.getWidth() / (float) loadedImage.getHeight();
                                float currentWidth = loadedView.getWidth();

                                Log.d("Logic", "N " + String.valueOf(MainActivity.nativeImageWidth));
                                // Unlike the skin width, this value is replaced by the latest
                                // positive width instead of the largest one. A width of 0 keeps
                                // the previous value.
                                if (currentWidth > 0) {
                                    MainActivity.nativeImageWidth = currentWidth;
                                }

                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loadedView.getLayoutParams();
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                // For example, a 1200x628 cover in a row 1080 px wide gives an
                                // aspect of about 1.91 and a height of about 565 px.
                                params.height = (int) (MainActivity.nativeImageWidth / aspectRatio);
                                loadedView.setLayoutParams(params);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View loadedView) {
                            nativeHolder.loadingIndicator.hide();
                            nativeHolder.nativeNameText.setVisibility(View.VISIBLE);
                            nativeHolder.ctaText.setVisibility(View.VISIBLE);
                            nativeHolder.mustIncludeContainer.setVisibility(View.VISIBLE);
                        }
                    });

                    // The ad is reported as shown on each bind that has an ad, right after the
                    // image load is requested, whatever the load's outcome.
                    com.kovacnicaCmsLibrary.CmsManager.onNativeAdShown(activity, nativeAd.getId());


                } else {
                    replaceWithPlaceholder(position);
                }
            }
        }
    }

    // if native ad was null, replace it with placeholder
    private void replaceWithPlaceholder(final int position) {
        // The swap is posted because changing the adapter while RecyclerView is binding rows
        // throws IllegalStateException. After the refresh, the entry reports TYPE_PLACEHOLDER and
        // is rebuilt as an empty view. The index is captured at bind time, so the list must keep
        // its order for the 10 ms before this runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                items.set(position, new PlaceholderItem());
                SkinAdapter.this.notifyDataSetChanged();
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

    /**
     * Frame, text color and typeface are applied once per holder here, so onBindViewHolder sets
     * only per-skin content.
     */
    private class SkinHolder extends RecyclerView.ViewHolder {

        RelativeLayout skinContainer;
        ImageView selectIcon;
        ImageView skinImage;
        AutofitTextView skinNameText;

        SkinHolder(View skinView) {
            super(skinView);
            skinContainer = (RelativeLayout) skinView.findViewById(R.id.skinContainerR);
            // When no drawable is named theme_frame, frameDrawableRes is 0, and
            // setBackgroundResource(0) leaves the container with no background.
            skinContainer.setBackgroundResource(frameDrawableRes);
            selectIcon = (ImageView) skinView.findViewById(R.id.selectI);
            skinImage = (ImageView) skinView.findViewById(R.id.skinImageI);
            skinNameText = (AutofitTextView) skinView.findViewById(R.id.skinNameT);
            // The color is stored as hex without '#' and defaults to white. A value that
            // Color.parseColor cannot read throws IllegalArgumentException when the holder is
            // built.
            skinNameText.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("themeNameColor", "ffffff")));
            skinNameText.setTypeface(FontManager.getInstance(activity).getTypeface());
        }
    }

    /**
     * Views are looked up and styled from the nativesThemes settings once per holder, and binding
     * then only fills text and toggles visibility.
     */
    private class ThemeNativeHolder extends RecyclerView.ViewHolder {
        RelativeLayout nativeContainer;
        RelativeLayout mustIncludeContainer;
        AutofitTextView nativeNameText;
        AutofitTextView ctaText;
        ImageView nativeImage;
        AVLoadingIndicatorView loadingIndicator;

        ThemeNativeHolder(final View viewItem) {
            super(viewItem);
            nativeContainer = (RelativeLayout) viewItem.findViewById(R.id.nativeContainerR);
            mustIncludeContainer = (RelativeLayout) viewItem.findViewById(R.id.nativeAdMustInculdeR);
            nativeNameText = (AutofitTextView) viewItem.findViewById(R.id.nativeNameT);
            ctaText = (AutofitTextView) viewItem.findViewById(R.id.callToActionT);
            nativeImage = (ImageView) viewItem.findViewById(R.id.nativeImageI);

            nativeNameText.setTypeface(FontManager.getInstance(activity).getTypeface());
            ctaText.setTypeface(FontManager.getInstance(activity).getTypeface());
            loadingIndicator = (AVLoadingIndicatorView) viewItem.findViewById(R.id.nativeLoadingL);
            // The loading spinner reuses the title color, so it matches the ad text.
            loadingIndicator.setIndicatorColor(Color.parseColor("#" + AppSettings.getInstance().getString("nativesThemesTitleColor", "ffffff")));

            // This lookup passes no default, unlike the text colors, so the settings must supply
            // the background.
            nativeContainer.setBackgroundColor(Color.parseColor("#" + AppSettings.getInstance().getString("nativesThemesBgdColor")));
            nativeNameText.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("nativesThemesTitleColor", "ffffff")));
            ctaText.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("nativesThemesCtaTextColor", "ffffff")));

            GradientDrawable ctaDrawable = new GradientDrawable();
            ctaDrawable.setShape(GradientDrawable.RECTANGLE);

            // Any value other than "YES", ignoring case, leaves square corners. The eight values
            // are x/y radius clickables for the four corners.
            if (AppSettings.getInstance().getString("nativesThemesCtaRadius").equalsIgnoreCase("YES")) {
                float radius = DensityUtil.dpToPx(5, activity);
                ctaDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            }
            ctaDrawable.setColor(Color.parseColor("#" + AppSettings.getInstance().getString("nativesThemesCtaBgdColor")));

            // When stroke is YES, the button gets a 3 dp outline in the configured stroke color;
            // otherwise it has no outline.
            if (AppSettings.getInstance().getString("nativesThemesCtaStroke").equalsIgnoreCase("YES"))
                ctaDrawable.setStroke((int) DensityUtil.dpToPx(3, activity), Color.parseColor("#" + AppSettings.getInstance().getString("nativesThemesCtaStrokeColor")));
            ctaText.setBackgroundDrawable(ctaDrawable);
        }
    }

    /**
     * These markers are separate classes from the same-named ones in SettingsAdapter. The
     * instanceof checks match only these, so a SettingsAdapter marker in this list would be
     * treated as a skin row and fail the cast.
     */
    public static class PlaceholderItem {
    }

    public static class NativeAdItem {
    }
}
