/*
 * Wraps RxJava 2's standard Retrofit call adapter so that a failed call returned as Single,
 * Observable, Flowable, Maybe or Completable fails with a RetrofitException. get asks the standard
 * factory first and wraps what it returns. The wrapper's adapt lets the standard adapter build the
 * stream, then replaces its error with RetrofitException.from(error).
 */
package co.classplus.app.data.network.retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/** RxJava 2 call adapters whose sources fail with a {@link RetrofitException}. */
public final class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {
    private final RxJava2CallAdapterFactory original = RxJava2CallAdapterFactory.create();

    public static CallAdapter.Factory create() {
        return new RxErrorHandlingCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Null means the standard factory cannot serve this return type; returning null lets
        // Retrofit try its next factory.
        CallAdapter<?, ?> adapter = original.get(returnType, annotations, retrofit);
        return adapter == null ? null : new Wrapper<>(adapter);
    }

    private static final class Wrapper<R> implements CallAdapter<R, Object> {
        private final CallAdapter<R, ?> wrapped;

        Wrapper(CallAdapter<R, ?> wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public Type responseType() {
            // Keeps the standard adapter's body type, so the converter parses the same value as it
            // would without the wrapper.
            return wrapped.responseType();
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Object adapt(Call<R> call) {
            Object result = wrapped.adapt(call);
            // Example: an HTTP 404 with the body {"message":"Not found"} fails the stream with
            // code 404 and the message "Not found". An IOException gives code 0, and an existing
            // RetrofitException passes through unchanged.
            if (result instanceof Single) {
                return ((Single) result).onErrorResumeNext((Function) e -> Single.error(RetrofitException.from((Throwable) e)));
            }
            if (result instanceof Observable) {
                return ((Observable) result).onErrorResumeNext((Function) e -> Observable.error(RetrofitException.from((Throwable) e)));
            }
            if (result instanceof Flowable) {
                return ((Flowable) result).onErrorResumeNext((Function) e -> Flowable.error(RetrofitException.from((Throwable) e)));
            }
            if (result instanceof Maybe) {
                return ((Maybe) result).onErrorResumeNext((Function) e -> Maybe.error(RetrofitException.from((Throwable) e)));
            }
            if (result instanceof Completable) {
                return ((Completable) result).onErrorResumeNext(e -> Completable.error(RetrofitException.from(e)));
            }
            return result;
        }
    }
}
