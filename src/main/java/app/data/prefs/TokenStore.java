package app.data.prefs;

/**
 * The signed-in user's token and id, declared in Java so that Kotlin callers of DataManager may read them
 * both as properties ({@code accessToken}) and as calls ({@code getAccessToken()}).
 */
public interface TokenStore {
    /**
     * The read side of PrefsStore.setAccessToken; this interface declares no setter.
     */
    String getAccessToken();

    int getCurrentUserId();
}
