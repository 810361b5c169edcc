/*
 * Runs a keyword search over videos shown in a three-column grid, with pull-up paging. A keyword
 * comes from the keyboard's search action or the search icon. Either one resets page to 0 and
 * calls search, which clears the box, shows the spinner and asks VideoApi for 18 items of that
 * page. All callbacks share the fields page, keyword, videoList and adapter. renderVideos replaces
 * the grid on page 0 and appends on later pages, while load-more reuses the stored keyword with
 * the next page.
 */
package com.lanridor.kboxth.activity

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager

import com.lanridor.kboxth.R
import com.lanridor.kboxth.alladapter.VidIndexListAdapter
import com.lanridor.kboxth.model.HomeInfoModel.InfoBean.HjVideoBean
import com.lanridor.kboxth.model.TypeVideoListModel
import com.lanridor.kboxth.utilis.ItemDecoration

import app.video.api.RetrofitClient
import app.video.api.VideoApi

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_so.*

class SoActivity : AppCompatActivity() {

    // Zero-based page index: a new search resets it to 0, load-more raises it, and it is lowered
    // again when that load fails.
    var page: Int = 0
    var videoList: ArrayList<HjVideoBean>? = null
    var adapter: VidIndexListAdapter? = null
    // Load-more reads this field, because search() empties the input box.
    var keyword:String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_so)
        input_search.requestFocus()
        input_search.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The search action is consumed even for a blank keyword, which then does nothing;
                // other actions return false and keep their default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    keyword = input_search.text.toString().trim()
                    if(keyword.length>0){
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        // 隐藏软键盘
                        imm.hideSoftInputFromWindow(input_search.windowToken, 0)
                        page = 0
                        search(keyword)
                    }
                    return true
                }
                return false
            }
        })
        // Added only once here, since renderVideos replaces the layout manager and adapter but
        // never touches the decorations.
        rc.addItemDecoration(ItemDecoration(20, 3, true))
        ivso.setOnClickListener {
            keyword = input_search.text.toString().trim()
            if(keyword.length>0){
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // 隐藏软键盘
                imm.hideSoftInputFromWindow(input_search.windowToken, 0)
                page = 0
                search(keyword)
            }
        }

        tv_qx.setOnClickListener {
            finish()
        }

        // 上拉加载下一页
        sxloadmore.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // page rises before the request is sent; finishLoadMore(1500) ends the footer's
                // loading state after 1500 ms, whatever the reply.
                page+=1
                search(keyword)
                sxloadmore.finishLoadMore(1500)
            }
        })
    }

    private fun search(keyword: String) {
        // Clearing the box loses nothing, because the keyword parameter and the field still hold
        // the text.
        input_search.setText("")
        input_search.setHint(R.string.submit_loading)
        pbso.setVisibility(View.VISIBLE)
        tv_tips.setVisibility(View.GONE)
        val videoApi = RetrofitClient.getRetrofit().create(VideoApi::class.java)
        videoApi.search(
            "17",
            "YOUR_API_KEY",
            keyword,
            page,
            18
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<TypeVideoListModel> {

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: TypeVideoListModel) {
                    // On pages after 0, an empty reply changes nothing, so the grid keeps what it
                    // already shows.
                    if(t.code==200&&t.info.ty.size>0) {
                        renderVideos(t.info.ty)
                    }else{

                        if(page==0){
                            tv_tips.setVisibility(View.VISIBLE)
                            // The results of the previous keyword go, so none show under the tip.
                            videoList?.clear()
                            adapter?.notifyDataSetChanged()
                        }

                    }
                }

                override fun onError(e: Throwable) {
                    try{
                        if(page==0){
                            tv_tips.setVisibility(View.VISIBLE)
                            pbso.setVisibility(View.GONE)
                        }
                        // A failed load-more hides the spinner too, and its page is asked for again.
                        pbso.setVisibility(View.GONE)
                        if(page>0) page-=1
                    }catch(e: Exception){

                    }
                }

                override fun onComplete() {
                    // The spinner hides on completion; RxJava does not call this after onError, so
                    // onError hides the spinner itself.
                    if(pbso!=null){
                        pbso.setVisibility(View.GONE)
                    }

                }

            })
    }

    private fun renderVideos(list: List<HjVideoBean>?) {
        try{
            if(rc!=null){
                tv_tips.setVisibility(View.GONE)
                // Page 0 builds a new grid manager and adapter over the reply and drops earlier
                // results, so a new keyword replaces the old grid.
                if(page==0){
                    rc.layoutManager = GridLayoutManager(this,3)
                    videoList = list as ArrayList<HjVideoBean>
                    adapter = VidIndexListAdapter(this,videoList!!,0)
                    rc.adapter = adapter
                }else{
                    // Later pages append only when a first page was shown; if videoList is still
                    // null, the !! throws and the catch drops the page.
                    if(videoList!!.isNotEmpty()&&adapter!=null){
                        videoList!!.addAll(list!!)
                        adapter!!.notifyDataSetChanged()
                    }
                }
            }
        }catch(e: Exception){
        }
    }
}
