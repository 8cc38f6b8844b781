package android.support.v7.media;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the support library's MediaRouter, which is not served by any registry here, and whose
 * Cast routes are found by Google Play services on a phone. One router per application: the phone's
 * own route first, then each Cast device put on the network with {@link #addCastDevice}.
 * Selecting a Cast route opens a session on it; unselecting ends it.
 */
public class MediaRouter {
    public static final int UNSELECT_REASON_DISCONNECTED = 1;

    private static final Map<Context, MediaRouter> ROUTERS = new WeakHashMap<Context, MediaRouter>();

    private final Context context;
    private final List<RouteInfo> routes = new ArrayList<RouteInfo>();
    private RouteInfo selectedRoute;

    private MediaRouter(Context context) {
        this.context = context;
        selectedRoute = new RouteInfo("DEFAULT_ROUTE", "Phone");
        routes.add(selectedRoute);
    }

    public static synchronized MediaRouter getInstance(Context context) {
        return ROUTERS.computeIfAbsent(context.getApplicationContext(), MediaRouter::new);
    }

    /**
     * Puts a Cast device on the network (for the example and the tests).
     * @param name the device's name
     * @return its route
     */
    public RouteInfo addCastDevice(String name) {
        RouteInfo route = new RouteInfo("CastMediaRouteProviderService:" + routes.size(), name);
        routes.add(route);
        return route;
    }

    public List<RouteInfo> getRoutes() {
        return new ArrayList<RouteInfo>(routes);
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    /**
     * Unlike the support library, this stub takes a null route without throwing and opens a
     * session even for the phone's route.
     */
    public void selectRoute(RouteInfo route) {
        selectedRoute = route;
        CastContext.getSharedInstance(context).getSessionManager().startSession();
    }

    public void unselect(int reason) {
        selectedRoute = routes.get(0);
        CastContext.getSharedInstance(context).getSessionManager().endSession();
    }

    public static class RouteInfo {
        private final String id;
        private final String name;

        private RouteInfo(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
