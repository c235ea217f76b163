package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services App Indexing (play-services-appindexing, not served by any
 * registry): the API a GoogleApiClient is built with.
 */
public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    private AppIndex() {
    }
}
