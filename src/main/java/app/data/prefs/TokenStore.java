package app.data.prefs;

/**
 * The signed-in user's token, declared in Java so that Kotlin callers of DataManager may read it
 * both as {@code accessToken} and as {@code getAccessToken()}.
 */
public interface TokenStore {
    String getAccessToken();
}
