/*
 * Checks each plugin action against the stubbed Cast framework through a CastSenderExample host,
 * asserting the status and message text that call returns. Each test gets a fresh host and the
 * application's media router with one Cast device, and most tests connect to that device's id.
 * initAndConnect brings the plugin to a live session first, and play sends a stream URL with its
 * token lifetime.
 */
package cordova.plugin.castSender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Each action of the plugin, through the example's host part.
 */
@RunWith(RobolectricTestRunner.class)
public class CastSenderPluginTest {
    private static final String STREAM = "https://example.com/live.m3u8?channel=1";

    private final CastSenderExample host = new CastSenderExample();
    private final MediaRouter router = MediaRouter.getInstance(host.activity);
    private final String castId = router.addCastDevice("Living room TV").getId();

    /**
     * init answers ERROR with an empty message when there is no session to resume, and connect
     * must then answer OK. Both go through call, so the device activity that init starts is run.
     */
    private void initAndConnect() throws Exception {
        assertEquals("ERROR ", host.call("init", "{}"));
        assertEquals("OK ", host.call("connect", new JSONObject().put("castId", castId).toString()));
    }

    private String play(String url, long tokenLifetime) throws Exception {
        return host.call("play", new JSONObject().put("url", url).put("tokenLifetime", tokenLifetime).toString());
    }

    @Test
    public void initAnswersErrorWithNothingToResumeAndOkWhenASessionResumes() throws Exception {
        initAndConnect();
        // ShadowLog keeps what the plugin wrote to android.util.Log, so the CastSenderPlugin tag
        // must hold the exact message casts available.
        assertTrue(ShadowLog.getLogsForTag("CastSenderPlugin").stream().anyMatch(log -> log.msg.equals("casts available")));
        // A second host in the same application finds the session that connect left live, so its
        // init answers OK.
        assertEquals("OK ", new CastSenderExample().call("init", "{}"));
    }

    @Test
    public void initAnswersErrorWhenTheActivityIsCancelled() throws Exception {
        // Uses execute instead of call, so no device activity runs; the cancellation is fed in
        // directly with request code 1 and no intent.
        host.execute("init", "{}");
        host.cordova.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals("ERROR ", host.answer());
    }

    @Test
    public void getCastListAnswersOnlyTheCastRoutes() throws Exception {
        router.addCastDevice("Kitchen speaker");
        // The phone's own route is left out, and the casts come in the order they were added.
        JSONArray casts = new JSONArray(host.call("getCastList", "{}").substring("OK ".length()));
        assertEquals(2, casts.length());
        assertEquals(castId, casts.getJSONObject(0).getString("id"));
        assertEquals("Kitchen speaker", casts.getJSONObject(1).getString("name"));
    }

    @Test
    public void connectSelectsTheCastAndAnswersWhenItCannot() throws Exception {
        String otherId = router.addCastDevice("Kitchen speaker").getId();
        initAndConnect();
        assertEquals(castId, router.getSelectedRoute().getId());
        // Connecting to the cast that is already selected answers OK. Another cast or an unknown
        // id answers ERROR and leaves the selection unchanged.
        assertEquals("OK ", host.call("connect", new JSONObject().put("castId", castId).toString()));
        assertEquals("ERROR ", host.call("connect", new JSONObject().put("castId", otherId).toString()));
        assertEquals("ERROR ", host.call("connect", new JSONObject().put("castId", "unknown").toString()));
        assertEquals(castId, router.getSelectedRoute().getId());
    }

    @Test
    public void playLoadsOrQueuesTheStream() throws Exception {
        initAndConnect();
        // Taken once, since every play below must act on this same client of the session.
        RemoteMediaClient receiver = host.session.getRemoteMediaClient();
        assertEquals("OK Living room TV", play(STREAM + "&t=1", 60000));
        assertTrue(receiver.isPlaying());
        // With lifetime -1, the same channel's t=2 is appended behind t=1 rather than loaded.
        play(STREAM + "&t=2", -1);
        assertEquals(Arrays.asList(STREAM + "&t=1", STREAM + "&t=2"), receiver.getQueueContentIds());
        // Lifetime 60000 loads t=3, and the queue starts over with it alone; below, another
        // channel likewise replaces the queue.
        play(STREAM + "&t=3", 60000);
        assertEquals(STREAM + "&t=3", receiver.getMediaInfo().getContentId());
        assertEquals(Arrays.asList(STREAM + "&t=3"), receiver.getQueueContentIds());
        play("https://example.com/live.m3u8?channel=2", 60000);
        assertEquals(Arrays.asList("https://example.com/live.m3u8?channel=2"), receiver.getQueueContentIds());
    }

    @Test
    public void exitEndsTheSession() throws Exception {
        // exit answers OK even with no session; once exit has ended a session, play answers ERROR.
        assertEquals("OK ", host.call("exit", "{}"));
        initAndConnect();
        assertEquals("OK ", host.call("exit", "{}"));
        assertEquals("ERROR ", play(STREAM, 60000));
    }

    @Test
    public void executeRejectsAnUnknownActionAndAMissingKey() throws Exception {
        // An unknown action returns false and sends no answer, and connect without castId throws
        // JSONException out of execute.
        assertFalse(host.execute("cast", "{}"));
        assertThrows(JSONException.class, () -> host.execute("connect", "{}"));
    }
}
