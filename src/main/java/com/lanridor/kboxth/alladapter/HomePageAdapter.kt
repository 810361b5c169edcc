/*
 * Builds the home screen as one vertical list from a single HomeInfoModel. Row 0 is an
 * auto-turning image banner, and rows 1 to 6 are titled three-column video grids, each fed from a
 * different list in the model. getItemViewType maps a position to a view type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it. For grid rows, setupVideoList
 * configures the inner RecyclerView and makes the "more" text open MoreItemActivity with that
 * row's position. The row count is fixed, so the model must supply the banner and all six lists.
 */
package com.lanridor.kboxth.alladapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanridor.kboxth.R
import com.lanridor.kboxth.activity.MoreItemActivity
import com.lanridor.kboxth.model.HomeInfoModel
import com.lanridor.kboxth.utilis.ItemDecoration
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.to.aboomy.pager2banner.Banner
import com.to.aboomy.pager2banner.IndicatorView

import app.video.util.BannerIndicatorParams

class HomePageAdapter(
    val context: Activity,
    private val homeModel: HomeInfoModel
) : RecyclerView.Adapter<BaseHolder>() {

    class BannerHolder(view: View) : BaseHolder(view) {
        val banner = view.findViewById<Banner>(R.id.banner)
    }

    class HomeItemHolder(view: View) : BaseHolder(view) {
        val title: QMUIAlphaTextView = view.findViewById(R.id.tv_title)
        val videos: RecyclerView = view.findViewById(R.id.rcy_videos)
        val moreText: QMUIAlphaTextView = view.findViewById(R.id.more_t)
    }

    /**
     * View type 0 inflates the banner layout; every other type inflates a video section, so the
     * two holder classes map one-to-one to these two types.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder = when (viewType) {
        0 -> {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.item_hengfu, parent , false)
            BannerHolder(view)
        }
        else -> {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.item_home_video, parent , false)
            HomeItemHolder(view)
        }
    }

    /**
     * Seven rows means one banner plus six sections, matching branches 1 to 6 of the when in
     * onBindViewHolder. Adding a section means changing this count and adding a branch; otherwise
     * the extra row binds with no title or list.
     */
    override fun getItemCount(): Int {
        return 7
    }

    /**
     * Only position 0 is the banner; positions 1 to 6 all share type 1 and are told apart later by
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return 0
        } else {
            return 1
        }
    }

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        if (holder is BannerHolder) {
            // Collects each banner bean's spic in list order, so index i of strList matches index
            // i of the bean list given to BannerAdapter.
            val strList = ArrayList<String>()
            val info: HomeInfoModel.InfoBean = homeModel.info
            val bannerList: MutableList<HomeInfoModel.InfoBean.BannerBean> = info.banner
            for (bean in bannerList) {
                strList.add(bean.spic)
            }

            val indicatorView: IndicatorView = IndicatorView(context)
                .setIndicatorColor(context.resources.getColor(R.color.colorPrimary3))
                .setIndicatorSelectorColor(context.resources.getColor(R.color.colorPrimary))
                .setIndicatorRatio(1f)
                .setIndicatorRadius(3f)
                .setIndicatorSelectedRatio(2f)
                .setIndicatorSelectedRadius(3f)
                .setIndicatorSpacing(5f)
                .setParams(BannerIndicatorParams.bottomCenter(context))
                .setIndicatorStyle(4)

            val bannerInfo = homeModel.info
            val itemBanner: MutableList<HomeInfoModel.InfoBean.BannerBean> = bannerInfo.banner
            val bannerAdapter = BannerAdapter(context,strList,itemBanner)

            // Each bind installs a fresh indicator and adapter. Pages turn every 5000 ms, and up
            // to 6 pages on each side are kept off screen.
            holder.banner.setIndicator(indicatorView)
                .setAutoTurningTime(5000L)
                .setRoundCorners(20f)
                .setOffscreenPageLimit(6)
                .setAdapter(bannerAdapter)
        } else if (holder is HomeItemHolder) {
            // Each position picks its title string and its model list, for example position 3
            // shows main_item03 with info.hhj. Positions outside 1 to 6 set nothing and keep
            // whatever the recycled holder showed before.
            when (position) {
                1 -> {
                    holder.title.setText(context.getString(R.string.main_item01))
                    setupVideoList(holder.videos, position, holder)
                    holder.videos.adapter = VidListAdapter(
                        context,
                        homeModel.info.newup as ArrayList<HomeInfoModel.InfoBean.HjVideoBean>, 0
                    )
                }
                2 -> {
                    holder.title.setText(context.getString(R.string.main_item02))
                    setupVideoList(holder.videos, position, holder)
                    holder.videos.adapter = VidListAdapter(
                        context,
                        homeModel.info.top as ArrayList<HomeInfoModel.InfoBean.HjVideoBean>, 0
                    )
                }
                3 -> {
                    holder.title.setText(context.getString(R.string.main_item03))
                    setupVideoList(holder.videos, position, holder)
                    holder.videos.adapter = VidListAdapter(
                        context,
                        homeModel.info.hhj as ArrayList<HomeInfoModel.InfoBean.HjVideoBean>, 0
                    )
                }
                4 -> {
                    holder.title.setText(context.getString(R.string.main_item04))
                    setupVideoList(holder.videos, position, holder)
                    holder.videos.adapter = VidListAdapter(
                        context,
                        homeModel.info.hhy as ArrayList<HomeInfoModel.InfoBean.HjVideoBean>, 0
                    )
                }
                5 -> {
                    holder.title.setText(context.getString(R.string.main_item05))
                    setupVideoList(holder.videos, position, holder)
                    holder.videos.adapter = VidListAdapter(
                        context,
                        homeModel.info.hhz as ArrayList<HomeInfoModel.InfoBean.HjVideoBean>, 0
                    )
                }
                6 -> {
                    holder.title.setText(context.getString(R.string.main_item06))
                    setupVideoList(holder.videos, position, holder)
                    holder.videos.adapter = VidListAdapter(
                        context,
                        homeModel.info.hother as ArrayList<HomeInfoModel.InfoBean.HjVideoBean>, 0
                    )
                }
            }
        }
    }

    /**
     * type is the adapter position (1 to 6), passed unchanged as the "typeint" extra so
     * MoreItemActivity knows which section was tapped.
     */
    fun setupVideoList(view: RecyclerView, type: Int, holder: HomeItemHolder) {
        // Sets a new three-column layout manager on every bind, replacing any left on a recycled
        // holder.
        view.layoutManager = GridLayoutManager(context, 3)
        // Holders are rebound when recycled, so the count check stops a second decoration from
        // being added and spacing from stacking on each bind.
        if (view.itemDecorationCount == 0) view.addItemDecoration(ItemDecoration(20, 3, false))
        view.setItemViewCacheSize(20)
        view.setHasFixedSize(true)
        // Stops the inner grid from taking part in nested scrolling, so drags are left to the
        // outer home list.
        view.isNestedScrollingEnabled = false
        view.setItemViewCacheSize(20)

        // The listener is replaced on every bind, so it always captures the current row's type
        // rather than the position this holder was first bound to.
        holder.moreText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(context, MoreItemActivity::class.java)
                intent.putExtra("typeint", type)
                context.startActivity(intent)
            }
        })
    }
}
