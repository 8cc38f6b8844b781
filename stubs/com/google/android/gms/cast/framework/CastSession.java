package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.UUID;

/**
 * Stand-in for the Cast SDK's CastSession (play-services-cast-framework runs only inside
 * Google Play services, and talks to a real receiver): a session with a Cast device and its player.
 */
public class CastSession {
    final String sessionId = UUID.randomUUID().toString();
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }
}
