/*
 * Declares the catalogue-side server calls as Retrofit POST methods. They cover home data, the
 * type list, filtered and searched video listings, single video info, one history record for a
 * user and video, error reports, adding a favorite and the update dialog. Most calls send v and
 * token first; getUpdateDialog sends only v, and type sends no fields at all. Gson converts each
 * response into the named model class, and RxJava Observables deliver it.
 */
package app.video.api;

import com.lanridor.kboxth.model.BanbenBean;
import com.lanridor.kboxth.model.HomeInfoModel;
import com.lanridor.kboxth.model.Netcode;
import com.lanridor.kboxth.model.OneHistoryBean;
import com.lanridor.kboxth.model.TypeVideoListModel;
import com.lanridor.kboxth.model.TypelistModel;
import com.lanridor.kboxth.model.VinfoBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface VideoApi {
    @POST("/hjkvidif/")
    @FormUrlEncoded
    Observable<VinfoBean> getVideoInfo(
            @Field("v") String v,
            @Field("token") String token,
            @Field("vid") String vid
    );

    /**
     * page and size are ints and are written to the form as decimal text; Retrofit leaves out any
     * String filter whose value is null.
     */
    @POST("/hjktypelist/")
    @FormUrlEncoded
    Observable<TypeVideoListModel> getTypeVideoList(
            @Field("v") String v,
            @Field("token") String token,
            @Field("type") String type,
            @Field("juqing") String juqing,
            @Field("state") String state,
            @Field("timesx") String timesx,
            @Field("year") String year,
            @Field("page") int page,
            @Field("size") int size
    );

    @POST("/hjkinssay/")
    @FormUrlEncoded
    Observable<Netcode> reportError(
            @Field("v") String v,
            @Field("token") String token,
            @Field("vid") String vid,
            @Field("errtxt") String errtxt
    );

    @POST("/hjkqohis/")
    @FormUrlEncoded
    Observable<OneHistoryBean> getOneHistory(
            @Field("v") String v,
            @Field("token") String token,
            @Field("ucode") String ucode,
            @Field("vid") String vid
    );

    @POST("/getdialog/")
    @FormUrlEncoded
    Observable<BanbenBean> getUpdateDialog(
            @Field("v") String v
    );

    @POST("/hjkhomeinfo/")
    @FormUrlEncoded
    Observable<HomeInfoModel> getHomeInfo(
            @Field("v") String v,
            @Field("token") String token
    );

    /**
     * Sends the name and picture as vname and vpic, whereas HistoryApi.addHistory uses name and
     * pic.
     */
    @POST("/hjkinfav/")
    @FormUrlEncoded
    Observable<Netcode> addFavorite(
            @Field("v") String v,
            @Field("token") String token,
            @Field("ucode") String ucode,
            @Field("vid") String vid,
            @Field("vname") String vname,
            @Field("vpic") String vpic
    );

    /**
     * Paging works as in getTypeVideoList, with int page and size sent as text.
     */
    @POST("/hjksearch/")
    @FormUrlEncoded
    Observable<TypeVideoListModel> search(
            @Field("v") String v,
            @Field("token") String token,
            @Field("key") String key,
            @Field("page") int page,
            @Field("size") int size
    );

    @POST("/hjktype/")
    Observable<TypelistModel> type();
}
