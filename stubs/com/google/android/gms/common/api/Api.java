/*
 * Stand-in for com.google.android.gms.common.api.Api (Google Play services), not the real library:
 * a marker for GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.common.api;

public final class Api {
}
