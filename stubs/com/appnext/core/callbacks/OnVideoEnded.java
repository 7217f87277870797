// Stand-in for the ad network SDK's OnVideoEnded callback (the SDK is not served).
package com.appnext.core.callbacks;

public interface OnVideoEnded
{
    void videoEnded();
}
