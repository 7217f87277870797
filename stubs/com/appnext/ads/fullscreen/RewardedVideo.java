// Stand-in for the ad network SDK's rewarded video ad (the SDK is not served): a Video that keeps
// the reward settings.
package com.appnext.ads.fullscreen;

import android.content.Context;

public class RewardedVideo extends Video
{
    private String rewardsTransactionId = "";
    private String rewardsUserId = "";
    private String rewardsRewardTypeCurrency = "";
    private String rewardsAmountRewarded = "";
    private String rewardsCustomParameter = "";

    public RewardedVideo(Context context, String placementID)
    {
        super(context, placementID);
    }

    public String getRewardsTransactionId()
    {
        return rewardsTransactionId;
    }

    public void setRewardsTransactionId(String rewardsTransactionId)
    {
        this.rewardsTransactionId = rewardsTransactionId;
    }

    public String getRewardsUserId()
    {
        return rewardsUserId;
    }

    public void setRewardsUserId(String rewardsUserId)
    {
        this.rewardsUserId = rewardsUserId;
    }

    public String getRewardsRewardTypeCurrency()
    {
        return rewardsRewardTypeCurrency;
    }

    public void setRewardsRewardTypeCurrency(String rewardsRewardTypeCurrency)
    {
        this.rewardsRewardTypeCurrency = rewardsRewardTypeCurrency;
    }

    public String getRewardsAmountRewarded()
    {
        return rewardsAmountRewarded;
    }

    public void setRewardsAmountRewarded(String rewardsAmountRewarded)
    {
        this.rewardsAmountRewarded = rewardsAmountRewarded;
    }

    public String getRewardsCustomParameter()
    {
        return rewardsCustomParameter;
    }

    public void setRewardsCustomParameter(String rewardsCustomParameter)
    {
        this.rewardsCustomParameter = rewardsCustomParameter;
    }
}
