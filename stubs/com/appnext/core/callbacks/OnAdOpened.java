// Stand-in for the ad network SDK's OnAdOpened callback (the SDK is not served).
package com.appnext.core.callbacks;

public interface OnAdOpened
{
    void adOpened();
}
