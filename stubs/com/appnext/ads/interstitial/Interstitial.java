// Stand-in for the ad network SDK's interstitial ad (the SDK is not served): see Ad.
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.Ad;

public class Interstitial extends Ad
{
    private String creativeType = "";
    private String skipText = "";
    private boolean autoPlay = true;

    public Interstitial(Context context, String placementID)
    {
        super(context, placementID);
    }

    public String getCreativeType()
    {
        return creativeType;
    }

    public void setCreativeType(String creativeType)
    {
        this.creativeType = creativeType;
    }

    public String getSkipText()
    {
        return skipText;
    }

    public void setSkipText(String skipText)
    {
        this.skipText = skipText;
    }

    public boolean isAutoPlay()
    {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay)
    {
        this.autoPlay = autoPlay;
    }
}
