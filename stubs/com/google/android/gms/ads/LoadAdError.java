// Stand-in for Google's mobile ads SDK, which no registry here serves: no ad network, no ads shown.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
