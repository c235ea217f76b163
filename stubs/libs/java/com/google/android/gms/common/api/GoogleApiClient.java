package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleApiClient (play-services-base 8.4.0 is served, but its
 * Builder.build() needs each Api to create Google's internal client, which the App Indexing
 * stand-in cannot give): the client the builder makes holds the context and the APIs it was
 * built with. The app never connects it.
 */
public class GoogleApiClient {

    private final Context context;
    private final List<Api> apis;

    private GoogleApiClient(Context context, List<Api> apis) {
        this.context = context;
        this.apis = Collections.unmodifiableList(apis);
    }

    public static final class Builder {

        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            // Builds even with no API added in this stub, unlike Play services, whose build()
            // throws IllegalStateException then.
            return new GoogleApiClient(context, new ArrayList<Api>(apis));
        }
    }
}
