package com.zallalin.aplication.template;

/**
 * Screen with a banner container. The CMS banner callbacks are passed on as showBanner and
 * hideBanner.
 */
public class BannerActivity extends BaseActivity {

    @Override
    public void onBannerLoaded(String placement) {
        super.onBannerLoaded(placement);
        showBanner(placement);
    }

    @Override
    public void onBannerFailed(String placement) {
        super.onBannerFailed(placement);
        hideBanner(placement);
    }

    /**
     * Called when a banner has loaded for the placement. Screens override it to show the banner.
     */
    public void showBanner(String placement) {
    }

    /**
     * Called when no banner is available for the placement. Screens override it to clear their
     * banner container.
     */
    public void hideBanner(String placement) {
    }
}
