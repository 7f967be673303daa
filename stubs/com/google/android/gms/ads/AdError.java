// Stand-in for Google's mobile ads SDK, which no registry here serves: no ad network, no ads shown.
package com.google.android.gms.ads;

public abstract class AdError {
    public abstract String getMessage();
}
