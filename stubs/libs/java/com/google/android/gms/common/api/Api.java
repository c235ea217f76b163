package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (play-services-basement 8.4.0 is served, but its Api
 * can only be built from Google's internal client classes): names one API a GoogleApiClient is
 * built with.
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
