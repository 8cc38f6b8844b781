package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast SDK's CastState (play-services-cast-framework runs only inside
 * Google Play services): whether Cast devices are on the network.
 */
public final class CastState {
    public static final int NO_DEVICES_AVAILABLE = 1;
    public static final int NOT_CONNECTED = 2;

    private CastState() {
    }
}
