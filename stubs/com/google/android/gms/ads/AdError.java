// Stand-in for Google's mobile ads SDK, which no registry here serves: no ad network, no ads shown.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message, domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }
}
