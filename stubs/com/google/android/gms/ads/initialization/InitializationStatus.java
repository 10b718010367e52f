// Stand-in for Google Mobile Ads' InitializationStatus: Quiz reads nothing from it.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
