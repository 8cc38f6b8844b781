package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast SDK's SessionManager (play-services-cast-framework runs only inside
 * Google Play services): opens and ends the session on the selected Cast route, and tells its listeners.
 */
public class SessionManager {
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<SessionManagerListener<CastSession>>();
    private CastSession session;

    /**
     * Adds a listener; a listener added while a session is live hears it resume.
     */
    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        listeners.add(listener);
        if (session != null) {
            listener.onSessionResuming(session, session.sessionId);
            listener.onSessionResumed(session, false);
        }
    }

    /**
     * Opens a session on the route that the media router selected.
     */
    public void startSession() {
        CastSession started = new CastSession();
        listeners.forEach(listener -> listener.onSessionStarting(started));
        session = started;
        listeners.forEach(listener -> listener.onSessionStarted(started, started.sessionId));
    }

    /**
     * Ends the live session, if any.
     */
    public void endSession() {
        CastSession ended = session;
        if (ended == null) {
            return;
        }
        listeners.forEach(listener -> listener.onSessionEnding(ended));
        session = null;
        listeners.forEach(listener -> listener.onSessionEnded(ended, 0));
    }
}
