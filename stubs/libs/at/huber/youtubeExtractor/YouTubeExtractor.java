// Stand-in for android-youtubeExtractor's YouTubeExtractor (built from GitHub, no registry this build
// uses serves it): takes the video id out of a YouTube link, asks
// http://www.youtube.com/get_video_info?video_id=<id> for the streams (a JSON array of
// {"itag", "height", "url"}) and hands them to onExtractionComplete keyed by itag, or null on any failure.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class YouTubeExtractor extends AsyncTask<String, Void, SparseArray<YtFile>> {

    private static final Pattern VIDEO_ID = Pattern.compile("(?:[?&]v=|youtu\\.be/|embed/)([A-Za-z0-9_-]+)");

    private VideoMeta videoMeta;

    public YouTubeExtractor(Context context) {
    }

    /**
     * This stub ignores parseDashManifest and includeWebM, while the library uses them to add DASH
     * and WebM streams.
     */
    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        execute(youtubeLink);
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    @Override
    protected SparseArray<YtFile> doInBackground(String... links) {
        Matcher m = VIDEO_ID.matcher(links[0]);
        if (!m.find()) return null;
        String videoId = m.group(1);
        videoMeta = new VideoMeta(videoId);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    "http://www.youtube.com/get_video_info?video_id=" + videoId).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
                // The streams are read as a JSON array, unlike the library, which parses YouTube's
                // own responses.
                JSONArray streams = new JSONArray(body.toString("UTF-8"));
                SparseArray<YtFile> ytFiles = new SparseArray<>();
                for (int i = 0; i < streams.length(); i++) {
                    JSONObject s = streams.getJSONObject(i);
                    ytFiles.put(s.getInt("itag"), new YtFile(new Format(s.optInt("height", -1)), s.getString("url")));
                }
                return ytFiles;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(SparseArray<YtFile> ytFiles) {
        onExtractionComplete(ytFiles, videoMeta);
    }
}
