// Stand-in for the ad network SDK's OnAdClicked callback (the SDK is not served).
package com.appnext.core.callbacks;

public interface OnAdClicked
{
    void adClicked();
}
