/*
 * Shows a grid of videos that can be filtered by five tab bars and loaded page by page, with
 * pull-to-refresh and a search button. onViewCreated wires the controls and calls loadTypeTabs.
 * That method fetches the tab lists, and showTypeTabs fills the five bars and attaches their
 * listeners before loadVideoList requests the first page. The five filter fields and page are
 * shared by all loaders: changeNavItem overwrites one filter and resets page, and load-more
 * advances it. showVideos then either rebuilds the list at page 0 or appends to it.
 */
package com.lanridor.kboxth.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.video.api.RetrofitClient
import app.video.api.VideoApi
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.lanridor.kboxth.R
import com.lanridor.kboxth.activity.SoActivity
import com.lanridor.kboxth.alladapter.VidIndexListAdapter
import com.lanridor.kboxth.model.HomeInfoModel
import com.lanridor.kboxth.model.TypeVideoListModel
import com.lanridor.kboxth.model.TypelistModel
import com.lanridor.kboxth.utilis.ItemDecoration
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_index.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IndexFragment : Fragment() {
    /**
     * These five values are sent as they stand by loadVideoList until a tab selection replaces one
     * through changeNavItem: typeId at index 0, plotFilter 1, yearFilter 2, timeFilter 3,
     * stateFilter 4.
     */
    var typeId = "0" //栏目id
    var plotFilter = "全部剧情" //剧情标签
    var stateFilter = "99999" //影片状态
    var timeFilter = "0" //更新时间
    var yearFilter = "全部年份" //上映年份
    private var adapter: VidIndexListAdapter? = null //视频列表适配器
    private var videoList: ArrayList<HomeInfoModel.InfoBean.HjVideoBean>? =
        null //存放视频列表的ArrayList
    /**
     * Zero-based page; showVideos treats page 0 as a fresh list and any higher page as an append.
     */
    var page = 0 //页码
    /**
     * Eighteen items fill six full rows of the three-column grid set up in showVideos.
     */
    private var pageSize = 18 //每页视频数

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_index, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Page is reset first so the refreshed first page replaces the grid rather than being
        // appended; the tab lists are fetched again too.
        swrefreshindex.setOnRefreshListener {
            page = 0
            loadTypeTabs()
        }
        // Added once per created view; each further addItemDecoration call would stack another
        // decoration.
        rclist.addItemDecoration(ItemDecoration(20, 3, false))
        smloadmore.setOnLoadMoreListener {
            // The page is advanced before the request, so after page 0 the next load asks for page
            // 1; if it fails, onError in loadVideoList steps back to 0.
            page++ //页码+1
            loadVideoList() //重新加载列表
            // Called right after the request starts, so the footer stops on this timer whether or
            // not a response has arrived.
            smloadmore.finishLoadMore(1500) //延迟1.5秒后停止刷新响应事件
        }

        loadTypeTabs()
        //点击搜索跳转到搜索页面
        rl_search.setOnClickListener {
            val intent: Intent=Intent(activity, SoActivity::class.java).apply {  }
            startActivity(intent)
        }
    }

    /**
     * 顶部刷新数据加载
     */
    private fun loadTypeTabs() {
        // The spinner and the loading state stay up until the tab response succeeds or fails.
        swrefreshindex.isRefreshing = true
        qemptyindex.show(true)
        RetrofitClient.getRetrofit().create(VideoApi::class.java).type()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<TypelistModel> {
                override fun onError(e: Throwable) {
                    try {
                        swrefreshindex.isRefreshing = false
                        // The reload button reruns the whole tab load; any exception from touching
                        // the views here is swallowed.
                        qemptyindex.show(false, "",getString(R.string.network_error),getString(R.string.reload),
                            object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    loadTypeTabs()
                                }
                            })
                    }catch (e: Exception) {

                    }
                }

                override fun onComplete() {
                    // The response can arrive after the view is gone, in which case the synthetic
                    // view reference is null.
                    if (swrefreshindex != null) {
                        swrefreshindex.isRefreshing = false
                    }
                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: TypelistModel) {
                    // An empty type list leaves the loading state showing, and no video list is
                    // requested, because only showTypeTabs calls loadVideoList here.
                    if (t.typelist.size > 0) {
                        showTypeTabs(t)
                    }
                }
            })
    }

    /**
     * 显示类型标签
     */
    private fun showTypeTabs(typelistBean: TypelistModel) {
        try {
            qemptyindex.hide()
            val typelist = typelistBean.typelist
            // Each cast needs the list to be an ArrayList of CustomTabEntity items; if one throws,
            // the catch skips all later steps, including the listeners and the first page load.
            typetab.setTabData(typelist as ArrayList<CustomTabEntity>)
            val juqinglist = typelistBean.juqinglist
            juqingtab.setTabData(juqinglist as ArrayList<CustomTabEntity>)
            val yearlist = typelistBean.yearlist
            yeartab.setTabData(yearlist as ArrayList<CustomTabEntity>)
            val timelist = typelistBean.timelist
            timetab.setTabData(timelist as ArrayList<CustomTabEntity>)
            val statelist = typelistBean.statelist
            statetab.setTabData(statelist as ArrayList<CustomTabEntity>)
            //类型标签点击事件
            typetab.setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    // Position indexes the same list given to setTabData, so tab order must equal
                    // list order.
                    val typeBean = typelist[position]
                    changeNavItem(typeBean.id.toString(), 0)
                }

                override fun onTabReselect(position: Int) {
                    val typeBean = typelist[position]
                    changeNavItem(typeBean.id.toString(), 0)
                }
            })

            //剧情标签点击事件
            juqingtab.setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    val juQingBean = juqinglist[position]
                    // Plot and year tabs send the tab name, while type, time and state send the
                    // numeric id as text.
                    changeNavItem(juQingBean.name, 1)
                }

                override fun onTabReselect(position: Int) {
                    val juQingBean = juqinglist[position]
                    changeNavItem(juQingBean.name, 1)
                }
            })

            //上映年份标签点击事件
            yeartab.setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    val yearBean = yearlist[position]
                    changeNavItem(yearBean.name, 2)
                }

                override fun onTabReselect(position: Int) {
                    val yearBean = yearlist[position]
                    changeNavItem(yearBean.name, 2)
                }
            })

            //更新时间标签点击事件
            timetab.setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    val timeBean = timelist[position]
                    changeNavItem(timeBean.id.toString(), 3)
                }

                override fun onTabReselect(position: Int) {
                    val timeBean = timelist[position]
                    changeNavItem(timeBean.id.toString(), 3)
                }
            })

            //完结状态标签点击事件
            statetab.setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    val stateBean = statelist[position]
                    changeNavItem(stateBean.id.toString(), 4)
                }

                override fun onTabReselect(position: Int) {
                    val stateBean = statelist[position]
                    changeNavItem(stateBean.id.toString(), 4)
                }
            })
            // The first page is requested only after all tabs and listeners are in place, using
            // whatever filter values are current.
            loadVideoList()
        } catch (e: Exception) {

        }
    }

    /**
     * 接口数据加载后显示到UI
     */
    private fun showVideos(vLlist: List<HomeInfoModel.InfoBean.HjVideoBean>){
        try {
            if (rclist != null){
                // At page 0 the incoming list becomes videoList, so later pages are added into the
                // same list object the adapter was built with.
                if (page == 0){
                    rclist.layoutManager = GridLayoutManager(
                        context, 3)
                    // The cast needs an ArrayList at runtime; otherwise the exception is swallowed
                    // and the grid is not updated.
                    videoList = vLlist as java.util.ArrayList<HomeInfoModel.InfoBean.HjVideoBean>
                    adapter = VidIndexListAdapter(activity!!, videoList!!, 0)
                    rclist.adapter = adapter
                }else{
                    // Later pages are appended only when the list already holds items, so if page
                    // 0 came back empty, later pages are not added.
                    if (videoList!!.isNotEmpty()){
                        if (adapter!=null){
                            videoList!!.addAll(vLlist)
                            adapter!!.notifyDataSetChanged()
                        }
                    }
                }

            }
        }catch (e: Exception){

        }
    }

    /**
     * 加载视频列表
     */
    private fun loadVideoList() {
        RetrofitClient.getRetrofit().create(VideoApi::class.java).getTypeVideoList(
            "YOUR_APP_ID",
            "YOUR_API_KEY",
            typeId,
            plotFilter,
            stateFilter,
            timeFilter,
            yearFilter,
            page,
            pageSize
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<TypeVideoListModel> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: TypeVideoListModel) {
                    // Responses with any other code change nothing on screen and keep the already
                    // advanced page number.
                    if (t.code == 200) {
                        val vList = t.info
                        // A size is never negative, so every list is passed on; an empty list at
                        // page 0 clears the grid.
                        if (vList.ty.size >= 0) {
                            showVideos(vList.ty)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    // The failed page is asked for again on the next load-more.
                    if (page > 0) page--
                }

            })
    }

    /**
     * 切换导航项目
     */
    private fun changeNavItem(value: String, position: Int) {
        // Each tap starts its own coroutine, so quick taps each fire a request after 700 ms, using
        // the filters current at that moment.
        CoroutineScope(Dispatchers.Main).launch {
            // Position is the index of the tab bar the value came from.
            when (position) {
                0 -> typeId = value
                1 -> plotFilter = value
                2 -> yearFilter = value
                3 -> timeFilter = value
                4 -> stateFilter = value
            }
            page = 0
            withContext(Dispatchers.IO) {
                // Running on the IO dispatcher only affects the wait; Rx still subscribes on its
                // io scheduler and delivers results on the main thread.
                delay(700)
                loadVideoList()
            }
        }
    }

    /**
     * Calls onLoadMore when scrolling comes to rest with the last item fully visible and the
     * latest scroll step moving down. The cast requires a LinearLayoutManager or a subclass such
     * as GridLayoutManager.
     */
    abstract class EndlessRecyclerOnScrollListener : RecyclerView.OnScrollListener() {
        private var scrolledDown: Boolean = false

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1
                && scrolledDown
            ) {
                onLoadMore()
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Only the latest callback counts: any upward or zero step clears the flag, so a drag
            // ending upward at the bottom does not trigger loading.
            scrolledDown = dy > 0
        }

        /**
         * Subclasses supply the loading action; it runs on the thread that delivers the scroll
         * state change.
         */
        abstract fun onLoadMore()
    }
}
