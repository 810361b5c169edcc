/*
 * Declares the account-side server calls as Retrofit form-encoded POSTs. These are sign-up and
 * login, which return TUModel, and paged history and favorite listings, which return
 * TypeVideoListModel. The rest remove history or favorites and send or fetch danmu. Each call
 * sends the v and token fields first, then its own arguments, all as Strings. Each method returns
 * a lazy RxJava Observable that makes its request only when subscribed.
 */
package app.video.api;

import com.lanridor.kboxth.model.Netcode;
import com.lanridor.kboxth.model.TUModel;
import com.lanridor.kboxth.model.TypeVideoListModel;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MemberApi {
    @POST("/hjkidanmu/")
    @FormUrlEncoded
    Observable<Netcode> sendDanmu(
            @Field("v") String v,
            @Field("token") String token,
            @Field("acode") String acode,
            @Field("vid") String vid,
            @Field("pid") String pid,
            @Field("time") String timecount,
            @Field("dtype") String dtype,
            @Field("txtsize") String txtsize,
            @Field("txtcolor") String txtcolor,
            @Field("content") String content
    );
    @POST("/hjklogin/")
    @FormUrlEncoded
    Observable<TUModel> login(
            @Field("v") String v,
            @Field("token") String token,
            @Field("email") String email,
            @Field("password") String password
    );


    /**
     * removeHistory sends its list as delist while removeFavorites uses dlist; each spelling is
     * sent exactly as written.
     */
    @POST("/hjkdhis/")
    @FormUrlEncoded
    Observable<Netcode> removeHistory(
            @Field("v") String v,
            @Field("token") String token,
            @Field("ucode") String ucode,
            @Field("delist") String delist
    );


    @POST("/hjkdelfav/")
    @FormUrlEncoded
    Observable<Netcode> removeFavorites(
            @Field("v") String v,
            @Field("token") String token,
            @Field("ucode") String ucode,
            @Field("dlist") String dlist
    );

    /**
     * Returns the raw ResponseBody rather than a Gson model, so the subscriber must read, parse
     * and close the body itself.
     */
    @POST("/hjkqdanmu/")
    @FormUrlEncoded
    Observable<ResponseBody> getDanmu(
            @Field("v") String v,
            @Field("token") String token,
            @Field("vid") String vid,
            @Field("pid") String pid
    );


    @POST("/hjkcuser/")
    @FormUrlEncoded
    Observable<TUModel> createUser(
            @Field("v") String v,
            @Field("token") String token,
            @Field("email") String email,
            @Field("password") String password
    );


    /**
     * page and size are Strings here, unlike the int paging parameters in VideoApi; both end up as
     * plain text in the form body.
     */
    @POST("/hjkqhis/")
    @FormUrlEncoded
    Observable<TypeVideoListModel> getHistory(
            @Field("v") String v,
            @Field("token") String token,
            @Field("ucode") String ucode,
            @Field("page") String page,
            @Field("size") String size
    );


    @POST("/hjkqfavs/")
    @FormUrlEncoded
    Observable<TypeVideoListModel> getFavorites(
            @Field("v") String v,
            @Field("token") String token,
            @Field("ucode") String ucode,
            @Field("page") String page,
            @Field("size") String size
    );
}
