// Stands in for Google Mobile Ads' initialization status. Here it carries nothing; MobileAds
// passes one to the listener when initialize completes.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
