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
    public void onLoadingFinished(String str) {}

    @Override
    public void onLoadingFailed(String str) {}

    @Override
    public void onBannerLoaded(String str) {}

    @Override
    public void onBannerFailed(String str) {}

    @Override
    public void onNativeLoaded(String str) {}

    @Override
    public void onNativeFailed(String str) {}

    @Override
    public void onInterstitialLoaded(String str) {}

    @Override
    public void onInterstitialFailed(String str) {}

    @Override
    public void onInterstitialClosed(String str) {}

    @Override
    public void onRewardedLoaded(String str) {}

    @Override
    public void onRewardedFailed(String str) {}

    @Override
    public void onRewardedCompleted(String str) {}
}
