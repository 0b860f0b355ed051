/*
 * Stand-in for com.google.android.gms.appindexing.AppIndexApi (Google Play services App Indexing),
 * not the real library: start and end of a page view.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public interface AppIndexApi {

    void start(GoogleApiClient client, Action action);

    void end(GoogleApiClient client, Action action);
}
