/*
 * Shows one category of videos as a vertical list. The "typeint" extra picks the title and type
 * id, and one request fetches the first page with fixed filters. renderVideos then binds the
 * result to MoreListAdapter.
 */
package com.lanridor.kboxth.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.lanridor.kboxth.R
import com.lanridor.kboxth.alladapter.MoreListAdapter
import com.lanridor.kboxth.model.HomeInfoModel.InfoBean.HjVideoBean
import com.lanridor.kboxth.model.TypeVideoListModel

import app.video.api.RetrofitClient
import app.video.api.VideoApi

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_more_item.*

class MoreItemActivity : AppCompatActivity() {

    // page stays 0, so only the first 24 items are ever requested.
    var page: Int = 0
    var videoList: ArrayList<HjVideoBean>? = null
    var adapter: MoreListAdapter? = null
    // These filter values are sent unchanged; nothing on this screen edits them.
    var typeId = "0"
    var genre = "全部剧情"
    var regionId = "99999"
    var sortId = "0"
    var yearFilter = "全部年份"
    var pageSize: Int = 24
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_item)

        iv_back.setOnClickListener {
            finish()
        }


        val arrtitles = listOf(getString(R.string.txt_top),getString(R.string.movie),getString(R.string.tv_paly), getString(R.string.tv_douju),getString(R.string.tv_anim),getString(R.string.home_t))
        val arrids = listOf("0","5","1","2","3","4")

        // typeint is a one-based index into both parallel lists: 2 gives the movie title and type
        // id "5", while 0 or anything above 6 throws IndexOutOfBoundsException.
        val typeid = intent.getIntExtra("typeint",1)
        tv_title.setText(arrtitles.get(typeid - 1))
        typeId = arrids.get(typeid - 1)

        val videoApi = RetrofitClient.getRetrofit().create(VideoApi::class.java)
        videoApi.getTypeVideoList(
            "17",
            "YOUR_API_KEY",
            typeId,
            genre,
            regionId,
            sortId,
            yearFilter,
            page,
            pageSize
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<TypeVideoListModel> {

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: TypeVideoListModel) {
                    // size>=0 holds for any list, so every code-200 reply is rendered, an empty
                    // one too; an error leaves the screen blank.
                    if(t.code==200&&t.info.ty.size>=0) {
                        renderVideos(t.info.ty)
                    }
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

            })

    }

    private fun renderVideos(list: List<HjVideoBean>?) {

        try{
            if(rclista!=null){
                rclista.layoutManager = LinearLayoutManager(this)
                // If the list is null or not an ArrayList, the cast throws, the catch swallows it
                // and nothing is shown.
                videoList = list as ArrayList<HjVideoBean>
                adapter = MoreListAdapter(this,videoList!!)
                rclista.adapter = adapter
            }
        }catch(e: Exception){
        }
    }
}
