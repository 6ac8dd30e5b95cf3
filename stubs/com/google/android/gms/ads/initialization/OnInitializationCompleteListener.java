// Stands in for Google Mobile Ads' initialization callback. Here MobileAds.initialize calls it on
// the main looper.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus status);
}
