// Stand-in for the CMS library's native ad. The stand-in CmsManager serves none, so nothing
// implements it; it only gives the callers' view of an ad.
package com.kovacnicaCmsLibrary.models.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class NativeAd {

    /**
     * The zone (placement) name the ad was loaded for.
     */
    public abstract String getId();

    public abstract String getTitle();

    public abstract String getCallToAction();

    public abstract String getIconUrl();

    public abstract String getImageUrl();

    /**
     * May be null when the ad has no AdChoices view.
     */
    public abstract View getAdChoicesView(Context context);

    /**
     * Makes the given views inside the container open the ad when clicked.
     */
    public abstract void registerViewForInteraction(Context context, ViewGroup container, List<View> clickableViews);
}
