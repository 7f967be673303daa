// Stand-in for AppUpdater's display modes (see AppUpdater).
package com.github.javiersantos.appupdater.enums;

public enum Display {
    DIALOG
}
