/*
 * Store addresses for this app's package: its page in the store app, the same page on the Play
 * website, and the developer search.
 */
package com.bribenor.readingplantsua;

import android.net.Uri;

public class StoreLinks {
    private static final String PACKAGE = "com.bribenor.readingplantsua";
    public static final Uri marketUri = Uri.parse("market://details?id=" + PACKAGE);
    public static final Uri playStoreUri = Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE);
    public static final Uri developerUri = Uri.parse("market://search?q=pub:Bribenor");
}
