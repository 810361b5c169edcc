/*
 * Pages through the list that MemberApi.getHistory returns for the stored user code, 30 items per
 * request, into a three-column grid with a manage mode for deleting entries. onCreate sets up the
 * grid only when the user code is non-empty; otherwise it opens LoginActivity. fetchVideos calls
 * the API on the io scheduler and passes successful, non-empty pages to updateList on the main
 * thread, and page, videos and adapter carry state between these callbacks. The flow matches
 * FavActivity, except that this class sets no title text and passes 2 to the adapter. Its
 * select-all also always checks everything instead of toggling.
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

class HistoryActivity: AppCompatActivity() {
    /**
     * Last requested page index: 0 after a refresh, raised before each load-more request and
     * lowered again when that request fails.
     */
    var page: Int = 0
    /**
     * Rows of the grid, replaced by each page-0 response, extended by later pages and reduced by
     * successful deletes.
     */
    var videos: ArrayList<HomeInfoModel.InfoBean.HjVideoBean>? = null
    /**
     * Stays null until a non-empty page 0 has been shown.
     */
    var adapter: VidListAdapter? = null

    /**
     * Fetches page pn for user code uc, 30 rows per page, and handles the reply on the main
     * thread.
     */
    fun fetchVideos(pn: Int, uc: String) {
        RetrofitClient.getRetrofit().create(MemberApi::class.java)
            .getHistory("YOUR_APP_ID", "YOUR_APP_KEY", uc, pn.toString(), "30")
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: Observer<TypeVideoListModel>{
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(it: TypeVideoListModel) {
                        // Undoes the load-more step only while page still equals pn. For example,
                        // page 3 failing with a non-200 code sets page back to 2, so the next
                        // load-more asks for 3 again. A 200 reply with no rows leaves page
                        // advanced.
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
     * A page-0 reply rebuilds the layout manager, the list and the adapter. A later page is added
     * only to an existing non-empty list that has an adapter, and is otherwise not shown.
     * Exceptions raised here are caught and discarded, and the grid keeps its previous state.
     */
    fun updateList(videos: List<HomeInfoModel.InfoBean.HjVideoBean>?, pn: Int) {
        try {
            if (findViewById<RecyclerView>(R.id.rcylist) != null) {
                if (pn == 0) {
                    findViewById<RecyclerView>(R.id.rcylist).layoutManager = GridLayoutManager(this, 3)
                    this.videos = videos as ArrayList<HomeInfoModel.InfoBean.HjVideoBean>
                    adapter = VidListAdapter(this, this.videos!!, 2)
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

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        //判断是否已经登录
        val uc = PrefsUtil.getString("usercode","",this)
        // Everything that loads the grid is registered only here, so without a stored user code
        // the list stays empty.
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
                // The refresh header closes after 1000 ms whether or not the request has returned.
                findViewById<SmartRefreshLayout>(R.id.sm_rf_list).finishRefresh(1000)
            }
            //上拉加载更多
            findViewById<SmartRefreshLayout>(R.id.sm_rf_list).setOnLoadMoreListener {
                // Page is raised first so that fetchVideos' callbacks can tell whether this step
                // is still the latest and roll it back on failure.
                page += 1
                fetchVideos(page,uc)
                findViewById<SmartRefreshLayout>(R.id.sm_rf_list).finishLoadMore(1500)
            }
            fetchVideos(0,uc)
        }else{
            startActivity(Intent(this@HistoryActivity,LoginActivity::class.java))
        }

        // Switches edit mode on and off, swapping the label between the manage and cancel strings
        // and showing ll_tool only while editing. Taps before the adapter exists are ignored.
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
            // Always checks every item; repeated taps never clear the selection.
            adapter!!.setAllChecked(true)
            adapter!!.notifyDataSetChanged()
        }
        findViewById<LinearLayout>(R.id.ll_alldel).setOnClickListener {
            if (adapter!!.isEditMode()){
                if (adapter!!.getCheckedIds().size>0){
                    // Joins the checked ids with commas, so ids 5, 9 and 14 are sent as "5,9,14".
                    val movids = adapter!!.getCheckedIds().joinToString(",")
                    RetrofitClient.getRetrofit().create(MemberApi::class.java)
                        .removeHistory("YOUR_APP_ID", "YOUR_APP_KEY", uc,movids)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object: Observer<Netcode>{
                            override fun onComplete() {

                            }

                            override fun onSubscribe(d: Disposable) {
                            }

                            override fun onNext(it: Netcode) {
                                // Only a 200 reply removes the checked videos from the list and
                                // clears both selection lists; other codes and errors change
                                // nothing locally.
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

                    // Runs as soon as the request is subscribed, so the UI leaves edit mode before
                    // the reply arrives and regardless of its outcome.
                    adapter!!.setEditMode(false)
                    adapter!!.notifyDataSetChanged()
                    findViewById<TextView>(R.id.tv_manager).setText(getString(R.string.mannage))
                    findViewById<LinearLayout>(R.id.ll_tool).visibility = View.GONE
                }
            }
        }
    }
}
