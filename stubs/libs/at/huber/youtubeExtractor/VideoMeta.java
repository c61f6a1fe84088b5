// Stand-in for android-youtubeExtractor's VideoMeta (no registry serves the library): holds the video id.
package at.huber.youtubeExtractor;

public class VideoMeta {

    private final String videoId;

    VideoMeta(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }
}
