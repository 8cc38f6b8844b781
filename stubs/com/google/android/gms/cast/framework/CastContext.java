package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.media.MediaRouter;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the Cast SDK's CastContext: the served play-services-cast-framework runs it inside
 * Google Play services, which is not here. One per application, joined to that application's media router.
 */
public class CastContext {
    private static final Map<Context, CastContext> CONTEXTS = new WeakHashMap<Context, CastContext>();

    private final Context context;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context context) {
        this.context = context;
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        return CONTEXTS.computeIfAbsent(context.getApplicationContext(), CastContext::new);
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * Adds a listener and tells it the state at once.
     */
    public void addCastStateListener(CastStateListener listener) {
        // Unlike the Cast SDK, the listener is not kept, so later changes never reach it.
        boolean devices = MediaRouter.getInstance(context).getRoutes().size() > 1;
        listener.onCastStateChanged(devices ? CastState.NOT_CONNECTED : CastState.NO_DEVICES_AVAILABLE);
    }
}
