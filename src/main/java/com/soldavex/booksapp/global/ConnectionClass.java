package com.soldavex.booksapp.global;

/**
 * The purchase state. Premium users see no ads; nothing in the app sets it.
 */
public class ConnectionClass {
    public static boolean premium = false;
}
