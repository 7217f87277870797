// Stand-in for the ad network SDK's full screen video ad (the SDK is not served): see Ad. Shown,
// it reports video ended between opened and closed.
package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.core.Ad;
import com.appnext.core.callbacks.OnVideoEnded;

public class Video extends Ad
{
    private String progressType = "";
    private String progressColor = "";
    private String videoLength = "";
    private boolean showClose = false;
    private long closeDelay = 0;
    private OnVideoEnded onVideoEnded;

    public Video(Context context, String placementID)
    {
        super(context, placementID);
    }

    @Override
    protected void played()
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                onVideoEnded.videoEnded();
            }
        });
    }

    public void setOnVideoEndedCallback(OnVideoEnded callback)
    {
        onVideoEnded = callback;
    }

    public String getProgressType()
    {
        return progressType;
    }

    public void setProgressType(String progressType)
    {
        this.progressType = progressType;
    }

    public String getProgressColor()
    {
        return progressColor;
    }

    public void setProgressColor(String progressColor)
    {
        this.progressColor = progressColor;
    }

    public String getVideoLength()
    {
        return videoLength;
    }

    public void setVideoLength(String videoLength)
    {
        this.videoLength = videoLength;
    }

    public boolean isShowClose()
    {
        return showClose;
    }

    public long getCloseDelay()
    {
        return closeDelay;
    }

    public void setShowClose(boolean showClose)
    {
        this.showClose = showClose;
    }

    public void setShowClose(boolean showClose, long closeDelay)
    {
        this.showClose = showClose;
        this.closeDelay = closeDelay;
    }
}
