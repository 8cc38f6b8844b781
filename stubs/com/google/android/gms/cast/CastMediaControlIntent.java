package com.google.android.gms.cast;

/**
 * Stand-in for the Cast SDK's CastMediaControlIntent (play-services-cast-framework runs only inside
 * Google Play services): the media route category of the receivers that run an app.
 */
public final class CastMediaControlIntent {
    private CastMediaControlIntent() {
    }

    /**
     * The Cast SDK uses a longer category prefix.
     */
    public static String categoryForCast(String applicationId) {
        return "CAST/" + applicationId;
    }
}
