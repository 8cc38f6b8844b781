/*
 * Plays the Cordova host for the CastSenderPlugin under Robolectric. It builds an activity, wraps
 * it in a CordovaInterfaceImpl, initializes the plugin with it, and listens on the application's
 * Cast session manager so that session tracks the live CastSession. execute hands the plugin one
 * action with its argument string and queues every PluginResult the plugin sends. call then runs
 * any activity the plugin started for a result and feeds that result back through cordova, and
 * answer takes the next queued result as its status and message. The start test runs the actions
 * in the order an app would and prints each answer.
 */
package cordova.plugin.castSender;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.media.MediaRouter;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Does the host's part, as a Cordova app would, and runs each action of the plugin.
 * Run with {@code mvn -B test -Dtest=CastSenderExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class CastSenderExample {
    /**
     * Field initializers run before the constructor body, so the activity and the
     * CordovaInterfaceImpl already exist when the plugin is initialized with them.
     */
    final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    final CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(activity);
    final CastSenderPlugin plugin = new CastSenderPlugin();
    /**
     * Collects every result the plugin sends; a blocking queue lets answer wait for results that
     * arrive later or come from another thread.
     */
    private final BlockingQueue<PluginResult> answers = new LinkedBlockingQueue<PluginResult>();

    /** The live Cast session, as a listener of the host hears of it. */
    CastSession session;

    public CastSenderExample() {
        plugin.privateInitialize("CastSender", cordova, null, null);
        // Keeps session in step with the session manager: it is set when a session starts or
        // resumes and cleared when one ends, and the other events leave it as it is.
        CastContext.getSharedInstance(activity).getSessionManager().addSessionManagerListener(new SessionManagerListener<CastSession>() {
            public void onSessionStarting(CastSession s) { }
            public void onSessionStarted(CastSession s, String sessionId) { session = s; }
            public void onSessionStartFailed(CastSession s, int error) { }
            public void onSessionEnding(CastSession s) { }
            public void onSessionEnded(CastSession s, int error) { session = null; }
            public void onSessionSuspended(CastSession s, int reason) { }
            public void onSessionResuming(CastSession s, String sessionId) { }
            public void onSessionResumed(CastSession s, boolean wasSuspended) { session = s; }
            public void onSessionResumeFailed(CastSession s, int error) { }
        }, CastSession.class);
    }

    /**
     * Calls the plugin as the WebView bridge does: {@code cordova.exec(ok, fail, "CastSender", action, [args])}.
     * @return whether the plugin knows the action
     */
    boolean execute(String action, String args) throws JSONException {
        // The argument string goes in as element 0 of the args array, and the callback id is
        // CastSender plus the action. sendPluginResult is overridden so that results land in
        // answers instead of going to a WebView.
        return plugin.execute(action, new JSONArray().put(args), new CallbackContext("CastSender" + action, null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                answers.add(result);
            }
        });
    }

    /**
     * Calls the plugin, runs the activity it starts for a result as CordovaActivity does, and waits for its answer.
     * @return the answer's status and message, as {@code "OK message"} or {@code "ERROR message"}
     */
    String call(String action, String args) throws Exception {
        execute(action, args);
        // Takes the next activity the plugin started for a result, or null when this action
        // started none.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started != null) {
            // setup runs the activity through create, start and resume. Its shadow then reads the
            // result code and intent the activity set, and onActivityResult hands them to the
            // plugin that asked for them.
            ShadowActivity result = shadowOf(Robolectric.buildActivity(LoadCastDevicesActivity.class, started.intent).setup().get());
            cordova.onActivityResult(started.requestCode, result.getResultCode(), result.getResultIntent());
        }
        return answer();
    }

    /** Waits for the plugin's next answer. */
    String answer() throws InterruptedException {
        PluginResult result = answers.poll(5, TimeUnit.SECONDS);
        // The status int is an index into PluginResult.Status. An OK result with message Living
        // room TV reads OK Living room TV, an empty message leaves OK with a trailing space, and 5
        // seconds with no result gives no answer.
        return result == null ? "no answer" : PluginResult.Status.values()[result.getStatus()] + " " + result.getStrMessage();
    }

    @Test
    public void start() throws Exception {
        MediaRouter router = MediaRouter.getInstance(activity);
        router.addCastDevice("Living room TV");
        router.addCastDevice("Kitchen speaker");
        String url = "https://example.com/live/stream.m3u8?channel=1";

        // The time taken includes running the device activity that init starts.
        long started = System.currentTimeMillis();
        String init = call("init", "{}");
        System.out.println("init: " + init + "(" + (System.currentTimeMillis() - started) + " ms after LoadCastDevicesActivity was started)");
        String list = call("getCastList", "{}");
        System.out.println("getCastList: " + list);
        // substring(3) drops the OK prefix and its space, which leaves the JSON array of casts;
        // connect takes the first cast's id.
        String castId = new JSONArray(list.substring(3)).getJSONObject(0).getString("id");
        System.out.println("connect: " + call("connect", new JSONObject().put("castId", castId).toString()));
        System.out.println("play: " + call("play", new JSONObject().put("url", url + "&t=1").put("tokenLifetime", 60000).toString()));
        // session was set by the listener when connect started a session.
        System.out.println("receiver plays " + session.getRemoteMediaClient().getMediaInfo().getContentId());
        System.out.println("play: " + call("play", new JSONObject().put("url", url + "&t=2").put("tokenLifetime", 60000).toString()));
        System.out.println("receiver plays " + session.getRemoteMediaClient().getMediaInfo().getContentId()
                + ", queue " + session.getRemoteMediaClient().getQueueContentIds());
        // Once exit ends the session, the listener sets session back to null.
        System.out.println("exit: " + call("exit", "{}"));
    }
}
