/*
 * Bridges Cordova JavaScript calls to Google Cast. Each call to execute saves its callback and
 * dispatches one of five actions, and most of the work is posted to the UI thread. Every reply
 * goes through pluginResult, which answers at most once per call, so whichever of the code paths
 * or session-listener events reports first wins. init must run first: it sets up mCastContext,
 * registers the session listener and starts LoadCastDevicesActivity. play relies on mCastSession,
 * which only the started and resumed session events set. connect and exit usually get their
 * replies later, from those session events.
 */
package cordova.plugin.castSender;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CastSenderPlugin extends CordovaPlugin {
    private static final String APP_ID = "CC1AD845"; // CC1AD845 is default receiver
    private static final String TAG = "CastSenderPlugin";
    private static final int INIT_CAST_LISTENER_ACTIVITY = 1;

    private CastContext mCastContext;
    private CastSession mCastSession;

    private CallbackContext callbackContext;
    private String currentChannelUrl;

    private boolean callbackCalled; // callback only call once
    /**
     * Set by onSessionResuming. initCast and the delayed check in initCastListenerResult read it
     * to decide whether an existing session already answers init.
     */
    private boolean isResuming = false;
    private MediaRouter mMediaRouter;
    private MediaRouteSelector mMediaRouteSelector;
    private CastStateListener mCastStateListener;
    /**
     * Epoch milliseconds at which the token of the last loaded or queued URL runs out. It starts
     * at 0, so the first queue check always falls through to a full load.
     */
    private long currentExpire = 0;
    private Activity activity;


    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        // init my callback context.
        this.callbackContext = callbackContext;
        this.callbackCalled = false;

        //get arguments in json format
        String argument = data.getString(0);
        JSONObject jsonData = new JSONObject(argument);

        if (action.equals("init")) {
            initCast();
            return true;
        }
        if (action.equals("getCastList")) {
            getCastList();
            return true;
        }
        if (action.equals("connect")) {
            connect(jsonData);
            return true;
        }
        if (action.equals("play")) {
            playVideo(jsonData);
            return true;
        }
        if (action.equals("exit")) {
            exitCast();
            return true;
        }
        // An unknown action returns false, which Cordova reports to JavaScript as an invalid
        // action.
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult( requestCode, resultCode, intent );

        // Only the request code used in initCastListener is handled, so results for other launches
        // are ignored.
        if(INIT_CAST_LISTENER_ACTIVITY == requestCode ){
            initCastListenerResult(resultCode, intent);
        }
    }

    /**
     * Start init Cast SDK and Cast Listener
     */
    public void initCast() {
        // If a session is being resumed and already exists, success is sent at once and the
        // callback is used up. The setup below still runs. Without a session the flag is cleared
        // so the delayed check can report failure.
        if (isResuming) {
            if (mCastSession != null) {
                pluginResult(true, "");
            } else {
                isResuming = false;
            }
        }
        final Activity activity = cordova.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mCastContext = CastContext.getSharedInstance(activity.getApplicationContext());
                mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);

                mMediaRouter = MediaRouter.getInstance(activity.getApplicationContext());
                mMediaRouteSelector = new MediaRouteSelector.Builder()
                        .addControlCategory(CastMediaControlIntent.categoryForCast(APP_ID))
                        .build();

                mCastStateListener = new CastStateListener() {
                    @Override
                    public void onCastStateChanged(int newState) {
                        if (newState == CastState.NO_DEVICES_AVAILABLE) {
                            Log.d(TAG, "no devices available");
                        } else {
                            Log.d(TAG, "casts available");
                        }
                    }
                };
                mCastContext.addCastStateListener(mCastStateListener);

                // Runs only after the listener is registered, so session events caused by the
                // activity round trip are not lost.
                initCastListener();
            }
        });
    }

    /**
     * Init the CastSession Listener
     */
    private void initCastListener() {
        final CordovaInterface cordovaObj = cordova;
        final Activity activity = cordova.getActivity();
        final Class activityClass = LoadCastDevicesActivity.class;
        final CastSenderPlugin plugin = this;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent=new Intent(cordovaObj.getActivity().getApplicationContext(), activityClass);
                // Passing this plugin makes Cordova route the result to onActivityResult here.
                cordovaObj.startActivityForResult(plugin,intent, INIT_CAST_LISTENER_ACTIVITY);
            }
        });
    }

    /**
     * CallBack after finish of CastSession Listener
     * @param resultCode
     * @param intent
     */
    private void initCastListenerResult(int resultCode, Intent intent) {
        // On RESULT_OK a background thread waits 1000 ms so the session manager can start a
        // resume. If none began, init replies with an error. If a session event already replied,
        // callbackCalled makes this a no-op.
        if (Activity.RESULT_OK == resultCode) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(1000);
                        if(!isResuming) {
                            pluginResult(false, "");
                        }
                    }catch(Exception e){
                        System.err.println(e);
                        if(!isResuming) {
                            pluginResult(false, "");
                        }
                    }
                }
            };
            thread.start();

        } else {
            // Result codes other than OK and CANCELED produce no reply here.
            if (Activity.RESULT_CANCELED == resultCode) {
                pluginResult(false, "");
            }
        }
    }

    /**
     * Return a list of casts available
     */
    public void getCastList() {
        final Activity activity = cordova.getActivity();
        // Filled on the UI thread and sent from there, so the reply only comes after the route
        // scan.
        final List<Cast> castList = new ArrayList<Cast>();

        activity.runOnUiThread(new Runnable() {
            public void run() {
                mMediaRouter = MediaRouter.getInstance(activity.getApplicationContext());
                List<MediaRouter.RouteInfo> list = mMediaRouter.getRoutes();

                for (MediaRouter.RouteInfo route : list) {
                    String routeId = route.getId();
                    // Only routes whose id contains the substring "Cast" are listed; all others
                    // are skipped.
                    if (routeId.indexOf("Cast") > -1) {
                        castList.add(new Cast(route.getId(), route.getName()));
                    }
                }
                pluginResult(true, castListToArray(castList));
            }
        });
    }

    /**
     * Format a json array string from the casts list
     * @param list casts list
     * @return the json array string
     */
    private String castListToArray(List<Cast> list) {
        // Joins the items by hand, with commas only between them. An empty list gives "[]", and
        // two casts give "[{...},{...}]".
        String arrayString = "[";
        for(int index = 0; index < list.size(); index++) {
            if((index + 1) == list.size()){
                arrayString += list.get(index).toJson();
            }else {
                arrayString += list.get(index).toJson() + ",";
            }
        }
        arrayString += "]";

        return arrayString;
    }

    /**
     * Get the jsonData structure parse the cast data id and connect to it
     *
     * @param jsonData receive from js world
     * @throws JSONException
     */
    private void connect(JSONObject jsonData) throws JSONException {
        // A missing castId makes getString throw, and the exception propagates out of execute.
        String castId = jsonData.getString("castId");

        selectRoute(castId);
    }

    /*
     * Select a route
     */
    public void selectRoute(final String id) {
        // Looks for an exact match on the route id. When nothing matches, it replies with an error
        // and an empty message.
        final Activity activity = cordova.getActivity();

        activity.runOnUiThread(new Runnable() {
            public void run() {
                mMediaRouter = MediaRouter.getInstance(activity.getApplicationContext());
                List<MediaRouter.RouteInfo> list = mMediaRouter.getRoutes();
                for (MediaRouter.RouteInfo route : list) {
                    if (route.getId().equals(id)) {
                        createSession(route);
                        return;
                    }
                }
                pluginResult(false, "");
            }
        });
    }

    /**
     * Create a session with the cast
     * @param route
     */
    private void createSession(MediaRouter.RouteInfo route) {
        // If a Cast route is already selected, nothing new is selected. The reply is success only
        // when that route is the requested one. Otherwise selecting the route starts a session,
        // and onSessionStarted or onSessionStartFailed sends the reply.
        int positionCast = mMediaRouter.getSelectedRoute().getId().indexOf("Cast");

        if(positionCast > -1) {
            // Already exist a session
            pluginResult(mMediaRouter.getSelectedRoute().getId().equals(route.getId()), "");
        }else{
            mMediaRouter.selectRoute(route);
        }
    }

    /**
     * Start to play the content
     *
     * @param jsonData with url and tokenLifeTime
     * @throws JSONException
     */
    private void playVideo(JSONObject jsonData) throws JSONException {
        String url = jsonData.getString("url");
        // The lifetime is added in milliseconds to the current time. For example, now = 1,000,000
        // and lifetime = 60,000 give an expiry of 1,060,000.
        long tokenLifeTime = jsonData.getLong("tokenLifetime");
        Date currentDate = Calendar.getInstance().getTime();
        long newDate = currentDate.getTime() + tokenLifeTime;
        play(url, newDate);
    }

    /**
     * Validate the current content and send the content to play, if it is already playing send to the queue
     * @param url
     */
    private void play(final String url, final long newDate) {
        final Activity activity = cordova.getActivity();

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // With no session, mCastSession is null, and the outer catch turns the failure
                    // into an error reply.
                    RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
                    remoteMediaClient.requestStatus();

                    try {
                        MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
                        String contentId = mediaInfo.getContentId();
                        // Everything from the first "&t=" onward is ignored. So "a?x=1&t=5" and
                        // "a?x=1&t=9" both reduce to "a?x=1" and count as the same content.
                        // Different content is loaded, the same content is loaded again if idle,
                        // and it is queued only while playing.
                        String contentIdWithoutTime = contentId.split("&t=")[0];
                        String urlWithoutTime = url.split("&t=")[0];

                        if (!contentIdWithoutTime.equals(urlWithoutTime)) {
                            System.out.println("load");
                            loadUrl(remoteMediaClient, url, newDate);
                        } else {
                            if (!remoteMediaClient.isPlaying()) {
                                System.out.println("load");
                                loadUrl(remoteMediaClient, url, newDate);
                            } else {
                                System.out.println("queue");
                                loadUrlToQueue(remoteMediaClient, url, newDate);
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("load");
                        loadUrl(remoteMediaClient, url, newDate);
                    }

                    // The reply is sent with the selected route's name as soon as the request is
                    // issued, without waiting for the load to finish.
                    String castSelected = mMediaRouter.getSelectedRoute().getName();
                    pluginResult(true, castSelected);
                } catch (Exception e) {
                    pluginResult(false, "");
                }
            }
        });
    }

    /**
     * Load the url content into the cast
     * @param remoteMediaClient
     * @param url
     * @param newDate
     */
    private void loadUrl(RemoteMediaClient remoteMediaClient, String url, long newDate) {
        // Records the new token expiry, then replaces whatever is playing with a live HLS stream
        // that starts automatically.
        currentExpire = newDate;
        remoteMediaClient.load(new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType("application/x-mpegurl")
                .build(), true );
    }

    /**
     * Validate if the current url should be add to list or if it is necessary to load it
     * @param remoteMediaClient
     * @param url
     * @param newDate
     */
    private void loadUrlToQueue(RemoteMediaClient remoteMediaClient, String url, long newDate) {
        // Once the last token has expired, the URL is loaded in place of the current item instead
        // of appended. For example, with currentExpire = 1,060,000 and now = 1,070,000, it loads.
        if (Calendar.getInstance().getTime().getTime() > currentExpire) {
            loadUrl(remoteMediaClient, url, newDate);
            return;
        }
        currentExpire = newDate;

        MediaInfo mediaInfo = new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType("application/x-mpegurl")
                .build();
        MediaQueueItem mediaQueueItem = new MediaQueueItem.Builder(mediaInfo)
                .setAutoplay(true)
                .build();
        // Appends the item with an empty custom-data object; autoplay lets it start when the
        // current item ends.
        remoteMediaClient.queueAppendItem(mediaQueueItem, new JSONObject());
    }

    /**
     * Finish cast session
     */
    private void exitCast() {
        final Activity activity = cordova.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mMediaRouter = MediaRouter.getInstance(activity.getApplicationContext());
                // With no session it replies success at once, but still unselects the route. With
                // a session, onSessionEnded sends the reply.
                if (mCastSession == null) {
                    pluginResult(true, "");
                }
                mMediaRouter.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
            }
        });
    }

    /**
     * Plugin result and report to cordova
     *
     * @param success is what occur success or error
     * @param message is the message to return
     */
    public void pluginResult(boolean success, String message) {
        // Any call after the first one for the same execute is silently dropped.
        if (!callbackCalled) {
            callbackCalled = true;
            if (success) {
                callbackContext.success(message);
            } else {
                callbackContext.error(message);
            }
        }
    }

    /**
     * Print toast message
     *
     * @param msg the text to display
     */
    private void toast(String msg) {
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(cordova.getActivity().getWindow().getContext(), msg, duration);
        toast.show();
    }

    /**
     * Cast Session Listener
     */
    private final SessionManagerListener<CastSession> mSessionManagerListener = new MySessionManagerListener();

    private class MySessionManagerListener implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionStarting(CastSession session) {
            Log.d(TAG, "Session starting...");
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            Log.d(TAG, "Session started");
            // Kept so play can reach the remote media client. This event also answers a pending
            // connect.
            mCastSession = session;
            pluginResult(true, "");
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
            Log.d(TAG, "Session start failed");
            // The error code is sent to JavaScript as a decimal string.
            pluginResult(false, "" + error);
        }

        @Override
        public void onSessionEnding(CastSession session) {
            Log.d(TAG, "Session ending");
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            Log.d(TAG, "Session ended");
            // Only the session stored here is cleared and answered, so ending some other session
            // changes nothing.
            if (mCastSession == session) {
                mCastSession = null;
                pluginResult(true, "");
            }
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
            Log.d(TAG, "Session suspended");
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
            Log.d(TAG, "Session resuming...");
            // It stays true until initCast finds no session, and suppresses the delayed init
            // failure.
            isResuming = true;
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            Log.d(TAG, "Session resumed");
            // A resumed session is stored just like a newly started one.
            mCastSession = session;
            pluginResult(true, "");
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
            Log.d(TAG, "Session resume failed");
            pluginResult(false, "");
        }
    }

    /**
     * Auxiliary inner class to represent a Cast
     */
    private class Cast {
        public String id;
        public String name;

        private Cast(String id, String name) {
            this.id = id;
            this.name = name;
        }

        private String toJson() {
            return "{\"id\":" + JSONObject.quote(this.id) + ",\"name\":" + JSONObject.quote(this.name) + "}";
        }
    }
}
