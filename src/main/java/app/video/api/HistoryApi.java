/*
 * Retrofit interface with one form-encoded POST that sends a single history entry and emits the
 * server's Netcode reply as an RxJava Observable.
 */
package app.video.api;

import com.lanridor.kboxth.model.Netcode;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface HistoryApi {
    /**
     * Every field, position and time included, is a String, so callers format those values
     * themselves; Retrofit sends the request only when the Observable is subscribed.
     */
    @POST("/hjkinhis/")
    @FormUrlEncoded
    Observable<Netcode> addHistory(
            @Field("v") String v,
            @Field("token") String token,
            @Field("ucode") String ucode,
            @Field("vid") String vid,
            @Field("name") String name,
            @Field("pic") String pic,
            @Field("pos") String pos,
            @Field("time") String time
    );
}
