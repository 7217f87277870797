// Stand-in for the ad network SDK's OnAdClosed callback (the SDK is not served).
package com.appnext.core.callbacks;

public interface OnAdClosed
{
    void adClosed();
}
