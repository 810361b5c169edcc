/*
 * Pages through the list that MemberApi.getFavorites returns for the stored user code, 30 items
 * per request, and shows it in a three-column grid that can be edited and pruned. onCreate reads
 * the user code and, only when it is non-empty, wires pull-to-refresh and load-more to fetchVideos
 * and asks for page 0; otherwise it starts LoginActivity. fetchVideos runs the call on the RxJava
 * io scheduler and passes successful, non-empty pages to updateList on the main thread. The fields
 * page, videos and adapter carry state between these callbacks: page 0 builds the adapter and
 * later pages append to videos. The manage, select-all and delete controls all act on that
 * adapter.
 */
package com.lanridor.kboxth.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ironsource.mediationsdk.IronSource
import com.lanridor.kboxth.R
import com.lanridor.kboxth.alladapter.VidListAdapter
import com.lanridor.kboxth.model.HomeInfoModel
import com.lanridor.kboxth.model.Netcode
import com.lanridor.kboxth.model.TypeVideoListModel
import com.lanridor.kboxth.utilis.ItemDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.header.ClassicsHeader

import app.video.api.MemberApi
import app.video.api.RetrofitClient
import app.video.util.PrefsUtil

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class FavActivity: AppCompatActivity() {
    /**
     * Index of the last page asked for: refresh resets it to 0, load-more raises it before the
     * request, and a failed request lowers it again.
     */
    var page: Int = 0
    /**
     * List behind the grid, set from the page-0 response, grown by later pages and shrunk by
     * successful deletes.
     */
    var videos: ArrayList<HomeInfoModel.InfoBean.HjVideoBean>? = null
    /**
     * Assigned only when a non-empty page 0 arrives, so it stays null until then.
     */
    var adapter: VidListAdapter? = null

    /**
     * Requests page pn for user code uc; results are observed on the main thread, so updateList
     * can touch views directly.
     */
    fun fetchVideos(pn: Int, uc: String) {
        RetrofitClient.getRetrofit().create(MemberApi::class.java)
            .getFavorites("YOUR_APP_ID", "YOUR_APP_KEY", uc, pn.toString(), "30")
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: Observer<TypeVideoListModel>{
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(it: TypeVideoListModel) {
                        // Rolls page back only if no newer action moved it. For example, load-more
                        // sets page to 2 and asks for pn 2, and a non-200 reply brings page back
                        // to 1; if a refresh had reset page to 0 meanwhile, page stays 0. A 200
                        // reply with an empty list keeps page as it is, so the next load-more asks
                        // for the page after it.
                        if (it.code != 200 && pn > 0 && page == pn) page -= 1
                        if (it.code == 200) {
                            if (it.info.ty!!.size>0) {
                                updateList(it.info.ty, pn)
                            }
                        }
                }

                override fun onError(e: Throwable) {
                    // The failed page is asked for again on the next load-more.
                    if (pn > 0 && page == pn) page -= 1
                }

            })
    }

    /**
     * Page 0 replaces the list and the adapter outright. Any other page is appended only when a
     * non-empty list and an adapter already exist; otherwise it is not shown. Any exception in
     * here, such as the cast of a list that is not an ArrayList, is caught and ignored, which
     * leaves the grid as it was.
     */
    fun updateList(videos: List<HomeInfoModel.InfoBean.HjVideoBean>?, pn: Int) {
        try {
            if (findViewById<RecyclerView>(R.id.rcylist) != null) {
                if (pn == 0) {
                    findViewById<RecyclerView>(R.id.rcylist).layoutManager = GridLayoutManager(this, 3)
                    this.videos = videos as ArrayList<HomeInfoModel.InfoBean.HjVideoBean>
                    // The third argument is 1 here, where HistoryActivity passes 2.
                    adapter = VidListAdapter(this, this.videos!!, 1)
                    findViewById<RecyclerView>(R.id.rcylist).adapter = adapter
                } else {
                    if (this.videos!!.isNotEmpty() && this.adapter != null) {
                        this.videos!!.addAll(videos!!)
                        this.adapter!!.notifyDataSetChanged()
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        findViewById<TextView>(R.id.tv_title).setText(getString(R.string.fav))

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        //判断是否已经登录
        val uc = PrefsUtil.getString("usercode","",this)
        // The item decoration, the refresh and load-more handlers and the first fetch are all set
        // up only in this branch, so with no stored code the grid never loads.
        if (uc.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.rcylist).addItemDecoration(
                ItemDecoration(
                    30,
                    3,
                    false
                )
            )
            findViewById<SmartRefreshLayout>(R.id.sm_rf_list).setRefreshHeader(ClassicsHeader(this))
            findViewById<SmartRefreshLayout>(R.id.sm_rf_list).setOnRefreshListener {
                page = 0
                fetchVideos(page,uc)
                // finishRefresh(1000) closes the header after a fixed delay, without waiting for
                // the request; load-more below does the same with 1500 ms.
                findViewById<SmartRefreshLayout>(R.id.sm_rf_list).finishRefresh(1000)
            }
            //上拉加载更多
            findViewById<SmartRefreshLayout>(R.id.sm_rf_list).setOnLoadMoreListener {
                // Raising page before the call lets the fetch callbacks compare it with pn and
                // undo the step if this page fails.
                page += 1
                fetchVideos(page,uc)
                findViewById<SmartRefreshLayout>(R.id.sm_rf_list).finishLoadMore(1500)
            }
            fetchVideos(0,uc)
        }else{
            startActivity(Intent(this@FavActivity,LoginActivity::class.java))
        }
        // Toggles edit mode. The label switches between the manage and cancel strings, and the
        // ll_tool bar is shown only while editing. Taps before the adapter exists do nothing.
        findViewById<TextView>(R.id.tv_manager).setOnClickListener {
            if (adapter!=null){
                if (adapter!!.isEditMode()){
                    adapter!!.setEditMode(false)
                    adapter!!.notifyDataSetChanged()
                    findViewById<TextView>(R.id.tv_manager).setText(getString(R.string.mannage))
                    findViewById<LinearLayout>(R.id.ll_tool).visibility = View.GONE
                }else{
                    adapter!!.setEditMode(true)
                    adapter!!.notifyDataSetChanged()
                    findViewById<TextView>(R.id.tv_manager).setText(getString(R.string.cancel))
                    findViewById<LinearLayout>(R.id.ll_tool).visibility = View.VISIBLE
                }
            }
        }
        findViewById<LinearLayout>(R.id.ll_allcheck).setOnClickListener {
            // Flips the adapter's all-checked state, so a second tap reverses the first.
            adapter!!.setAllChecked(!adapter!!.isAllChecked())
            adapter!!.notifyDataSetChanged()
        }
        findViewById<LinearLayout>(R.id.ll_alldel).setOnClickListener {
            if (adapter!!.isEditMode()){
                if (adapter!!.getCheckedIds().size>0){
                    // Checked ids go to the server as one comma-separated string; for example, ids
                    // 12 and 7 become "12,7".
                    val movids = adapter!!.getCheckedIds().joinToString(",")
                    RetrofitClient.getRetrofit().create(MemberApi::class.java)
                        .removeFavorites("YOUR_APP_ID", "YOUR_APP_KEY", uc,movids)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object: Observer<Netcode>{
                            override fun onComplete() {

                            }

                            override fun onSubscribe(d: Disposable) {
                            }

                            override fun onNext(it: Netcode) {
                                // On a 200 reply the checked videos are removed from the
                                // activity's list, and both selection lists are cleared before
                                // redrawing. Any other reply, or an error, leaves the list and the
                                // selection unchanged.
                                if (it.code == 200) {
                                    videos!!.removeAll(adapter!!.getCheckedVideos())
                                    adapter!!.getCheckedIds().clear()
                                    adapter!!.getCheckedVideos().clear()
                                    adapter!!.notifyDataSetChanged()
                                }
                            }

                            override fun onError(e: Throwable) {
                            }

                        })

                    // Runs right after subscribing, not after the reply, so edit mode ends and the
                    // toolbar hides whatever the server answers.
                    adapter!!.setEditMode(false)
                    adapter!!.notifyDataSetChanged()
                    findViewById<TextView>(R.id.tv_manager).setText(getString(R.string.mannage))
                    findViewById<LinearLayout>(R.id.ll_tool).visibility = View.GONE
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Forwards the pause to the IronSource SDK, paired with the onResume call below.
        IronSource.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
    }
}
