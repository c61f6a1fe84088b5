package com.global.studant.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoConfig {
    // YouTube Data API key of the app's Google project
    private static final String API_KEY = "";

    public static String getApiKey() {
        return API_KEY;
    }

    // the id of a watch (youtube.com/watch?v=), short (youtu.be/) or embed (youtube.com/embed/) link; null otherwise
    public static String extractYoutubeId(String url) {
        if (url == null) return null;
        // Group 1 is exactly 11 letters, digits, _ or -, and anything after it is ignored, e.g.
        // youtu.be/abcdefghijk?t=5 gives abcdefghijk. The pattern is compiled on every call.
        Matcher matcher = Pattern.compile("^(?:https?://)?(?:www\\.|m\\.)?(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/)|youtu\\.be/)([\\w-]{11})").matcher(url.trim());
        return matcher.find() ? matcher.group(1) : null;
    }
}
