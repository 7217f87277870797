// Stand-in for the ad network SDK's base ad (the SDK is not served): a plain ad with no network.
// Every setting keeps what is set; loadAd reports loaded, posted to the main looper; showAd on a
// loaded ad reports opened, then closed, and on an ad that is not loaded throws.
package com.appnext.core;

import android.content.Context;
import android.os.Handler;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;

public abstract class Ad
{
    private final Handler handler;
    private boolean loaded = false;
    private String categories = "";
    private String postback = "";
    private String buttonText = "";
    private String buttonColor = "";
    private String orientation = "";
    private boolean mute = false;
    private boolean backButtonCanClose = false;
    private OnAdLoaded onAdLoaded;
    private OnAdOpened onAdOpened;
    private OnAdClosed onAdClosed;

    /**
     * placementID is ignored in this stub, while the SDK's ads are requested for the placement it
     * names.
     */
    protected Ad(Context context, String placementID)
    {
        handler = new Handler(context.getMainLooper());
    }

    protected void post(Runnable runnable)
    {
        handler.post(runnable);
    }

    public void loadAd()
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                loaded = true;
                onAdLoaded.adLoaded();
            }
        });
    }

    public boolean isAdLoaded()
    {
        return loaded;
    }

    public void showAd()
    {
        if (!loaded)
        {
            throw new IllegalStateException("Ad not loaded");
        }
        post(new Runnable()
        {
            @Override
            public void run()
            {
                onAdOpened.adOpened();
            }
        });
        played();
        post(new Runnable()
        {
            @Override
            public void run()
            {
                onAdClosed.adClosed();
            }
        });
    }

    /** Between opened and closed: what the ad reports while it plays. */
    protected void played()
    {
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback)
    {
        onAdLoaded = callback;
    }

    public void setOnAdOpenedCallback(OnAdOpened callback)
    {
        onAdOpened = callback;
    }

    /** A click comes only from a person on a shown ad, so this stand-in never reports one. */
    public void setOnAdClickedCallback(OnAdClicked callback)
    {
    }

    public void setOnAdClosedCallback(OnAdClosed callback)
    {
        onAdClosed = callback;
    }

    public String getCategories()
    {
        return categories;
    }

    public void setCategories(String categories)
    {
        this.categories = categories;
    }

    public String getPostback()
    {
        return postback;
    }

    public void setPostback(String postback)
    {
        this.postback = postback;
    }

    public String getButtonText()
    {
        return buttonText;
    }

    public void setButtonText(String buttonText)
    {
        this.buttonText = buttonText;
    }

    public String getButtonColor()
    {
        return buttonColor;
    }

    public void setButtonColor(String buttonColor)
    {
        this.buttonColor = buttonColor;
    }

    public String getOrientation()
    {
        return orientation;
    }

    public void setOrientation(String orientation)
    {
        this.orientation = orientation;
    }

    public boolean getMute()
    {
        return mute;
    }

    public void setMute(boolean mute)
    {
        this.mute = mute;
    }

    public boolean isBackButtonCanClose()
    {
        return backButtonCanClose;
    }

    public void setBackButtonCanClose(boolean backButtonCanClose)
    {
        this.backButtonCanClose = backButtonCanClose;
    }
}
