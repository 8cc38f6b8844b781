package com.google.android.gms.cast;

/**
 * Stand-in for the Cast SDK's MediaQueueItem (play-services-cast-framework runs only inside
 * Google Play services): a media in a receiver's queue.
 */
public class MediaQueueItem {
    private final MediaInfo media;
    private boolean autoplay;

    private MediaQueueItem(MediaInfo media) {
        this.media = media;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public static class Builder {
        private final MediaQueueItem item;

        public Builder(MediaInfo media) {
            item = new MediaQueueItem(media);
        }

        public Builder setAutoplay(boolean autoplay) {
            item.autoplay = autoplay;
            return this;
        }

        public MediaQueueItem build() {
            return item;
        }
    }
}
