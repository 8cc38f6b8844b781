package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the Cast SDK's RemoteMediaClient and the receiver it controls
 * (play-services-cast-framework runs only inside Google Play services, and no Cast device is here).
 * The receiver's state is kept here, so a status request has nothing to fetch.
 */
public class RemoteMediaClient {
    private MediaInfo mediaInfo;
    private boolean playing;
    private final List<String> queue = new ArrayList<String>();

    public void load(MediaInfo mediaInfo, boolean autoplay) {
        this.mediaInfo = mediaInfo;
        playing = autoplay;
        queue.clear();
        queue.add(mediaInfo.getContentId());
    }

    public void queueAppendItem(MediaQueueItem item, JSONObject customData) {
        queue.add(item.getMedia().getContentId());
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Empty in this stub; the Cast SDK asks the receiver for its status.
     */
    public void requestStatus() {
    }

    /**
     * Reads the receiver's queue (for the example and the tests).
     * @return the content id of each item, the loaded one first
     */
    public List<String> getQueueContentIds() {
        return new ArrayList<String>(queue);
    }
}
