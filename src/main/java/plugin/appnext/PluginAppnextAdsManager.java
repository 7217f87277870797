/*
 * Builds an Appnext ad for a type and placement and files it under a fresh random key. createAd
 * compares the type exactly, so callers normalize it with getNormalizedAdType first. Each callback
 * closure captures the key, so events reach the shared helper already tagged with their ad. The
 * map is only added to, and getAdForKey leads from a key back to its ad.
 */
package plugin.appnext;

import android.content.Context;

import com.ansca.corona.CoronaEnvironment;
import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.ads.fullscreen.Video;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.Ad;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.appnext.core.callbacks.OnVideoEnded;

import java.util.HashMap;
import java.util.UUID;

/**
 * Creates the ads and keeps each under the key that Lua uses for it. Every ad reports its
 * callbacks to the event helper under that key.
 */
public class PluginAppnextAdsManager
{
    static final String AD_TYPE_INTERSTITIAL = "interstitial";
    static final String AD_TYPE_FULLSCREEN = "fullscreen";
    static final String AD_TYPE_REWARDED = "rewarded";

    PluginAppnextAdsEventHelper adsEventHelper = new PluginAppnextAdsEventHelper();
    private final HashMap<String, Ad> ads = new HashMap<String, Ad>();

    /**
     * Folds the ad type to one of the three kinds, in any case, or returns null for anything else.
     */
    static String getNormalizedAdType(String adType)
    {
        // A null adType throws here. For example, "FULLSCREEN" becomes "fullscreen" and matches,
        // while "banner" falls to default and gives null.
        String normalized = adType.toLowerCase();

        switch (normalized)
        {
            case AD_TYPE_INTERSTITIAL:
            case AD_TYPE_FULLSCREEN:
            case AD_TYPE_REWARDED:
                return normalized;
            default:
                return null;
        }
    }

    /**
     * Creates an ad of a normalized type and returns the new key it is kept under.
     */
    String createAd(String adType, String placementID)
    {
        // A random UUID means two ads on the same placement still get distinct keys. It is final
        // because the callback closures below capture it.
        final String adKey = UUID.randomUUID().toString();
        Context context = CoronaEnvironment.getApplicationContext();
        Ad ad;

        // This is an exact match only: any other string, "fullscreen" or an unnormalized
        // "REWARDED" alike, falls to the video branch and gives a plain Video.
        if (AD_TYPE_INTERSTITIAL.equals(adType))
        {
            ad = new Interstitial(context, placementID);
        }
        else
        {
            Video video = AD_TYPE_REWARDED.equals(adType)
                    ? new RewardedVideo(context, placementID)
                    : new Video(context, placementID);
            // Only the two video kinds get this callback, so an interstitial never sends
            // videoEnded.
            video.setOnVideoEndedCallback(new OnVideoEnded()
            {
                @Override
                public void videoEnded()
                {
                    adsEventHelper.sendVideoEndedCallback(adKey);
                }
            });
            ad = video;
        }

        // These four callbacks are set through the common Ad type, so they apply to every kind.
        ad.setOnAdLoadedCallback(new OnAdLoaded()
        {
            @Override
            public void adLoaded()
            {
                adsEventHelper.sendAdLoadedCallback(adKey);
            }
        });
        ad.setOnAdOpenedCallback(new OnAdOpened()
        {
            @Override
            public void adOpened()
            {
                adsEventHelper.sendAdOpenedCallback(adKey);
            }
        });
        ad.setOnAdClickedCallback(new OnAdClicked()
        {
            @Override
            public void adClicked()
            {
                adsEventHelper.sendAdClickedCallback(adKey);
            }
        });
        ad.setOnAdClosedCallback(new OnAdClosed()
        {
            @Override
            public void adClosed()
            {
                adsEventHelper.sendAdClosedCallback(adKey);
            }
        });

        ads.put(adKey, ad);
        return adKey;
    }

    Ad getAdForKey(String adKey)
    {
        // Gives null for a key that createAd never returned.
        return ads.get(adKey);
    }
}
