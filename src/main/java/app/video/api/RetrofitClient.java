/*
 * Builds one shared OkHttpClient and one Retrofit in a static initializer, so both exist once the
 * class loads and everything built from getRetrofit shares the same client and timeouts. The base
 * URL is read from a system property with a fallback only at that moment, so setting the property
 * later has no effect. Gson converts response bodies, and the RxJava2 adapter lets interface
 * methods return Observable.
 */
package app.video.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitClient {
    public static final Companion Companion = new Companion();
    public static OkHttpClient client;
    public static final Retrofit retrofit;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        // A connect slower than 5 s, or a read or write stalled for over 6 s, fails the call and
        // arrives as an error on the Observable.
        builder.connectTimeout(5, timeUnit);
        builder.readTimeout(6, timeUnit);
        builder.writeTimeout(6, timeUnit);
        client = builder.build();
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "https://api.videohub.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * Delegates to the static getter, so both paths give the same single Retrofit instance.
         */
        public final Retrofit getRetrofit() {
            Retrofit retrofit = RetrofitClient.getRetrofit();
            return retrofit;
        }
    }

    public static final Retrofit getRetrofit() {
        return retrofit;
    }
}
