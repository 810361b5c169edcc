/*
 * Loads home screen data from VideoApi and shows it in a RecyclerView, with a SwipeRefreshLayout
 * and a QMUIEmptyView marking loading and failure. reloadHomeData turns on both indicators and
 * calls requestHomeData. requestHomeData fetches on an IO thread and delivers the result on the
 * main thread. A valid, non-empty result goes to bindHomeList, which installs a new adapter each
 * time. A failure swaps the loading view for a retry message whose action starts the same cycle
 * again.
 */
package com.lanridor.kboxth.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lanridor.kboxth.MainActivity
import com.lanridor.kboxth.R
import com.lanridor.kboxth.activity.SoActivity
import com.lanridor.kboxth.alladapter.HomePageAdapter
import com.lanridor.kboxth.model.HomeInfoModel
import com.qmuiteam.qmui.widget.QMUIEmptyView

import app.video.api.RetrofitClient
import app.video.api.VideoApi
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class HomePageFragment : Fragment() {
    /**
     * Shared entry for the first load, pull-to-refresh and the retry button; requireView throws if
     * the view no longer exists.
     */
    private fun reloadHomeData() {
        val swrefresh=requireView().findViewById<SwipeRefreshLayout>(R.id.swrefresh)
        swrefresh.isRefreshing=true
        val em=requireView().findViewById<QMUIEmptyView>(R.id.qemptyhome)
        em.show(true)
        requestHomeData()
    }
    private fun requestHomeData() {
        RetrofitClient.getRetrofit().create(VideoApi::class.java)
            .getHomeInfo("17", "YOUR_API_KEY")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<HomeInfoModel> {
                // With RxJava, onComplete follows only a successful stream, so this clears the
                // indicators after success; after a failure, onError handles them instead.
                override fun onComplete() {
                    // The view may already be gone when the request finishes
                    val swrefresh=view?.findViewById<SwipeRefreshLayout>(R.id.swrefresh)
                    swrefresh?.isRefreshing=false
                    view?.findViewById<QMUIEmptyView>(R.id.qemptyhome)?.hide()
                }

                override fun onSubscribe(d: Disposable){}
                override fun onNext(homeModel: HomeInfoModel) {
                    // A response with any code other than 200, or with an empty hhj list, leaves
                    // the list untouched, while onComplete still hides the loading view.
                    if (homeModel.code == 200) {
                        if (homeModel.info.hhj.size > 0) {
                            bindHomeList(homeModel)
                        }
                    }
                }
                // The catch absorbs the exception requireView throws when the view is already
                // destroyed; the retry action calls reloadHomeData to start over.
                override fun onError(e: Throwable) {
                    try {
                        val swrefresh=requireView().findViewById<SwipeRefreshLayout>(R.id.swrefresh)
                        swrefresh.isRefreshing=false

                        val em=requireView().findViewById<QMUIEmptyView>(R.id.qemptyhome)
                        em.show(
                            false,
                            "",
                            getString(R.string.nw),
                            getString(R.string.cxjz)
                        ) { v -> reloadHomeData() }
                    } catch (e:Exception){

                    }
                }
            })
    }


    /**
     * Replaces the layout manager and adapter on every successful load. The cast requires
     * MainActivity as host, and any failure, including a missing view, is swallowed by the catch.
     */
    private fun bindHomeList(indexModel: HomeInfoModel) {
        try {
            val em=requireView().findViewById<QMUIEmptyView>(R.id.qemptyhome)
            em.hide()
            val layoutmanger = LinearLayoutManager(context)
            layoutmanger.initialPrefetchItemCount = 10
            val rlist=requireView().findViewById<RecyclerView>(R.id.rlist)
            rlist.layoutManager = layoutmanger
            rlist.adapter = HomePageAdapter(activity as MainActivity, indexModel)
            rlist.setItemViewCacheSize(20)
            rlist.setHasFixedSize(true)
            rlist.setItemViewCacheSize(20)
        } catch (e:Exception){}
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val swrefresh=requireView().findViewById<SwipeRefreshLayout>(R.id.swrefresh)
        // Pull-to-refresh runs the same path as the first load.
        swrefresh.setOnRefreshListener {
            reloadHomeData()
        }
        reloadHomeData()
        val rsearch=requireView().findViewById<RelativeLayout>(R.id.rl_search)
        rsearch.setOnClickListener {
            startActivity(Intent(activity,SoActivity::class.java))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
