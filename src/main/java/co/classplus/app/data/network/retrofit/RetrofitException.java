package co.classplus.app.data.network.retrofit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * A failed backend call: the HTTP status code (0 when no answer came) and the message to show,
 * taken from the "message" of the error body where there is one.
 */
public class RetrofitException extends RuntimeException {
    private final int code;
    private final String errorMessage;

    public RetrofitException(String errorMessage, int code, Throwable cause) {
        super(errorMessage, cause);
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public int getCode() {
        return code;
    }

    public int getStatusCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** Wraps whatever a backend call failed with. */
    public static RetrofitException from(Throwable throwable) {
        // An already wrapped failure is passed through, so wrapping twice keeps the first code and
        // message.
        if (throwable instanceof RetrofitException) {
            return (RetrofitException) throwable;
        }
        if (throwable instanceof HttpException) {
            Response<?> response = ((HttpException) throwable).response();
            // The HTTP status, such as 404; the message comes from the error body when the body
            // has one.
            int code = ((HttpException) throwable).code();
            return new RetrofitException(messageOf(response, throwable.getMessage()), code, throwable);
        }
        // An IOException means no answer came, as on a lost network or a timeout, so the code is
        // 0.
        if (throwable instanceof IOException) {
            return new RetrofitException(throwable.getMessage(), 0, throwable);
        }
        return new RetrofitException(throwable.getMessage(), 0, throwable);
    }

    private static String messageOf(Response<?> response, String fallback) {
        try {
            // An error body can be read only once; reading it here leaves it consumed for any
            // later reader.
            if (response == null || response.errorBody() == null) return fallback;
            JsonElement body = JsonParser.parseString(response.errorBody().string());
            if (body.isJsonObject()) {
                JsonObject object = body.getAsJsonObject();
                // getAsString turns a number message into text; an object or an array throws and
                // falls back.
                if (object.has("message") && !object.get("message").isJsonNull()) {
                    return object.get("message").getAsString();
                }
            }
        } catch (Exception ignored) {
            // a body that is not JSON leaves the status line's text
        }
        return fallback;
    }
}
