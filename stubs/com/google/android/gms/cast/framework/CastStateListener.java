package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast SDK's CastStateListener (play-services-cast-framework runs only inside
 * Google Play services).
 */
public interface CastStateListener {
    void onCastStateChanged(int newState);
}
