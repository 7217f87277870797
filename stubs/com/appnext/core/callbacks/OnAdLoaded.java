// Stand-in for the ad network SDK's OnAdLoaded callback (the SDK is not served).
package com.appnext.core.callbacks;

public interface OnAdLoaded
{
    void adLoaded();
}
