// Stand-in for the CMS library's base activity: a FragmentActivity that takes the CMS
// callbacks and does nothing with them; subclasses override the ones they need.
package com.kovacnicaCmsLibrary;

import android.support.v4.app.FragmentActivity;

public class CmsActivity extends FragmentActivity implements CmsManager.CmsListener {

    @Override
    public void onCmsReady() {}

    @Override
    public void onCmsRestarted() {}

    @Override
    public void onLoadingFinished(String placement) {}

    @Override
    public void onLoadingFailed(String placement) {}

    @Override
    public void onBannerLoaded(String placement) {}

    @Override
    public void onBannerFailed(String placement) {}

    @Override
    public void onNativeLoaded(String placement) {}

    @Override
    public void onNativeFailed(String placement) {}

    @Override
    public void onInterstitialLoaded(String placement) {}

    @Override
    public void onInterstitialFailed(String placement) {}

    @Override
    public void onInterstitialClosed(String placement) {}

    @Override
    public void onRewardedLoaded(String placement) {}

    @Override
    public void onRewardedFailed(String placement) {}

    @Override
    public void onRewardedCompleted(String placement) {}
}
