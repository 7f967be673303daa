// Stand-in for AppUpdater, which no registry here serves: an app-store check that never finds a
// newer version, so it shows nothing.
package com.github.javiersantos.appupdater;

import android.content.Context;

import com.github.javiersantos.appupdater.enums.Display;

public class AppUpdater {
    public AppUpdater(Context context) {
    }

    public AppUpdater setDisplay(Display display) {
        return this;
    }

    public void start() {
    }
}
