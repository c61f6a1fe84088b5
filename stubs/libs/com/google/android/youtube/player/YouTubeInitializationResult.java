// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (Google ships the API as
// a jar outside any registry): only the type is used, the stand-in player always initializes.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
