/*
 * Stand-in for com.google.android.gms.appindexing.Action (Google Play services App Indexing), not
 * the real library: a value passed to AppIndexApi, which ignores it.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private Action() {
    }

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
