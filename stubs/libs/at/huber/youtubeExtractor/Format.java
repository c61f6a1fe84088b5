// Stand-in for android-youtubeExtractor's Format (no registry serves the library): a stream's
// height in pixels, -1 when unknown.
package at.huber.youtubeExtractor;

public class Format {

    private final int height;

    Format(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
