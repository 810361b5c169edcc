/*
 * Shows one video's detail screen. onCreate reads the "videoid" extra and calls loadVideo, which
 * fetches the info on the io scheduler and passes it on the main thread to showVideoInfo.
 * showVideoInfo fills the header, the description, the episode grid and the action buttons. If the
 * fetch fails, the empty view shows a retry that repeats loadVideo with the same id. Once the
 * episode adapter exists, loadHistory and onActivityResult mark the signed-in user's watch history
 * in it. Downloads and returning results may show an IronSource interstitial, and a banner ad
 * loads at startup.
 */
package com.lanridor.kboxth.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.InterstitialListener
import com.lanridor.kboxth.MyApplication
import com.lanridor.kboxth.R
import com.lanridor.kboxth.alladapter.DownVidAdapter
import com.lanridor.kboxth.model.DataAll
import com.lanridor.kboxth.model.Netcode
import com.lanridor.kboxth.model.OneHistoryBean
import com.lanridor.kboxth.model.VinfoBean
import com.lanridor.kboxth.utilis.ItemDecoration
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView

import app.video.api.RetrofitClient
import app.video.api.VideoApi
import app.video.util.DownloadStarter
import app.video.util.PermissionHelper
import app.video.util.PrefsUtil
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener
import com.qmuiteam.qmui.widget.popup.QMUIPopups

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import unnamed.PidAdapter

/**
 * The adapters are kept in fields so that later callbacks can reach the lists built in
 * showVideoInfo and showDownloadPopup: the history reply, activity results and the download
 * button.
 */
class VidInfoActivity : AppCompatActivity() {


    /**
     * Overwritten in onCreate from the "videoid" extra, which falls back to 0 when the extra is
     * absent; no request is ever sent with the initial 1.
     */
    private var videoId = 1

    /**
     * Assigned only when the response has at least one play group, so later readers must guard it.
     * onActivityResult checks isInitialized, and loadHistory wraps the access in a try.
     */
    private lateinit var pidAdapter: PidAdapter
    /**
     * Stays null until a popup finds at least one download group; the popup button checks for null
     * before reading the selection.
     */
    private var downloadAdapter: DownVidAdapter? = null

    /**
     * Handles the result of one video fetch and keeps the id so that a retry repeats the same
     * request.
     */
    private inner class VideoLoadObserver(private val id: Int) : Observer<VinfoBean> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: VinfoBean) {
            showVideoInfo(t)
        }

        /**
         * Any failure, network or parsing, swaps the loading state for an error message with a
         * retry button; exceptions raised while showing it are ignored.
         */
        override fun onError(e: Throwable) {
            try {
                findViewById<QMUIEmptyView>(R.id.qempty)
                    .show(
                        false, "",
                        getString(R.string.check_net),
                        getString(R.string.retry),
                        RetryClickListener()
                    )
            } catch (_: Exception) {
            }
        }

        override fun onComplete() {}

        private inner class RetryClickListener : View.OnClickListener {
            override fun onClick(v: View) {
                loadVideo(id)
            }
        }
    }

    /**
     * Shows the loading state first. The response is observed on the main thread, which
     * showVideoInfo needs because it changes views.
     */
    private fun loadVideo(id: Int) {

        findViewById<QMUIEmptyView>(R.id.qempty).show(true)

        RetrofitClient.getRetrofit().create(VideoApi::class.java)
            .getVideoInfo(
                "17",
                "YOUR_API_KEY",
                id.toString()
            )
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(VideoLoadObserver(id))
    }

    /**
     * Fills every part of the screen from one response inside a single try. An exception at any
     * step silently skips all later steps, including the button wiring and the history load.
     */
    @SuppressLint("WrongViewCast", "CheckResult", "ClickableViewAccessibility")
    fun showVideoInfo(vinfo: VinfoBean) {
        try {
            findViewById<QMUIEmptyView>(R.id.qempty).hide()
            val llmain = findViewById<LinearLayout>(R.id.ll_main)
            llmain.visibility = LinearLayout.VISIBLE

            // The same picture is loaded twice: a blurred copy for the background and the plain
            // image for the rounded thumbnail.
            com.bumptech.glide.Glide.with(this@VidInfoActivity)
                .load(vinfo.info.ifX.v_pic)
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(jp.wasabeef.glide.transformations.BlurTransformation(30, 1)))
                .into(findViewById<ImageView>(R.id.iv_bg))

            com.bumptech.glide.Glide.with(this@VidInfoActivity)
                .load(vinfo.info.ifX.v_pic)
                .into(findViewById<QMUIRadiusImageView>(R.id.iv_pic))


            // Puts the actor text in square brackets before the description. For example, actor
            // "Ann" and text "Story" give "[Ann]Story".
            val des = "[${vinfo.info.ifX.v_actor}]" + vinfo.info.ifX.v_des


            // Set here first, then replaced below by either the shortened text or the full text.
            findViewById<QMUISpanTouchFixTextView>(R.id.tv_des).setText(des)


            findViewById<TextView>(R.id.tv_title).text = vinfo.info.ifX.v_name
            // Tapping the label expands the text in place by lifting the line limit and showing
            // the whole string. updateDrawState draws it in the link color without an underline.
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    findViewById<QMUISpanTouchFixTextView>(R.id.tv_des).maxLines = 999
                    findViewById<QMUISpanTouchFixTextView>(R.id.tv_des).setText(des);
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ds.linkColor
                    ds.isUnderlineText = false
                }
            }

            // The length test uses v_des alone, but the cut is made on des, which includes the
            // bracket prefix. For example, "[Ann]" (5 chars) plus a 130-char description gives a
            // 135-char des. It is cut to its first 115 chars and the expand label is added, so the
            // spans run from 115 to 115 plus the label length. Because des is then always longer
            // than 115, the label is always added in this branch.
            if (vinfo.info.ifX.v_des.length > 120) {
                val split1 = des.substring(0, 115)
                val mygetstring =
                    if (des.length > 115) getString(R.string.expand) else ""
                val sp = SpannableStringBuilder("$split1$mygetstring")
                // The span covers only the appended label, so a tap on the truncated body does
                // nothing.
                sp.setSpan(
                    clickableSpan,
                    split1.length,
                    (split1 + mygetstring).length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )


                // The label is also colored white, layered over the same range as the clickable
                // span.
                val color = Color.parseColor("#ffffff")
                val sp2 = ForegroundColorSpan(color) //设置给定的Span类型;


                sp.setSpan(
                    sp2,
                    split1.length,
                    (split1 + mygetstring).length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                // LinkMovementMethod is installed after the spanned text so that the clickable
                // span receives taps.
                findViewById<QMUISpanTouchFixTextView>(R.id.tv_des).text = sp;
                //开始响应点击事件
                findViewById<QMUISpanTouchFixTextView>(R.id.tv_des).movementMethod =
                    LinkMovementMethod.getInstance()
            } else {
                findViewById<QMUISpanTouchFixTextView>(R.id.tv_des).text = des;
            }

            // A state of 0 shows updated_done. Any other value is appended to the updated_to text;
            // for example, 12 gives that text followed by "12".
            if (vinfo.info.ifX.v_state == 0) {
                findViewById<TextView>(R.id.tv_play_state).text = getString(R.string.updated_done)
            } else {
                findViewById<TextView>(R.id.tv_play_state).text = getString(R.string.updated_to) + vinfo.info.ifX.v_state
            }


            // Only the first play group feeds the grid. Its links are cast to ArrayList and passed
            // along with the video id, name, picture, note and nickname.
            if (vinfo.info.pd.isNotEmpty()) {
                if (vinfo.info.pd.size > 0) {
                    val manager: RecyclerView.LayoutManager =
                        GridLayoutManager(this@VidInfoActivity, 3)
                    val playidlist: RecyclerView = findViewById(R.id.playidlist)
                    playidlist.layoutManager = manager
                    pidAdapter = PidAdapter(
                        this@VidInfoActivity,
                        vinfo.info.pd[0].link as ArrayList<VinfoBean.InfoBean.PdBean.LinkBeanX>,
                        vinfo.info.ifX.v_id,
                        vinfo.info.ifX.v_name,
                        vinfo.info.ifX.v_pic,
                        vinfo.info.ifX.v_note,
                        vinfo.info.ifX.v_nickname
                    )
                    playidlist.adapter = pidAdapter
                    // Adds spacing of 20 for a 3-column grid, matching the span count of the
                    // layout manager.
                    findViewById<RecyclerView>(R.id.playidlist)
                        .addItemDecoration(ItemDecoration(20, 3, false))
                }
            }



	// The handlers capture this response's vinfo. Each call replaces the listeners set by an
	// earlier call.
	findViewById<LinearLayout>(R.id.lldownload).setOnClickListener {
    		showDownloadPopup(vinfo, it)
		}

findViewById<LinearLayout>(R.id.ll_fav).setOnClickListener {
    		addFavorite(vinfo)
}

// Opens a text-input dialog (input type 1) where cancel only dismisses.
findViewById<LinearLayout>(R.id.ll_pinlun).setOnClickListener {
    val builderr = QMUIDialog.EditTextDialogBuilder(this)
    builderr.setTitle(getString(R.string.love_comment))
    builderr.setPlaceholder(getString(R.string.love_comment))
    builderr.setInputType(1)
    builderr.addAction(getString(R.string.cancel), ActionListener { dialog, _ -> dialog.dismiss() })
    builderr.addAction(getString(R.string.submit), object :
ActionListener {
          override fun onClick(dialog: QMUIDialog, index: Int) {

              try
              {
		val txt = builderr.getEditText()
                 val reportstr = txt.getText().toString()

                    // Empty text just closes the dialog. Non-empty text is sent through
                    // reportError with the video id, and the dialog closes at once without waiting
                    // for the reply.
                    if (reportstr.length > 0) {

			RetrofitClient.getRetrofit().create(VideoApi::class.java)
    						.reportError(
                                    "17",
                                    "1",
                                    vinfo.info.ifX.v_id.toString(),
                                    reportstr
                                )
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(CommentSubmitObserver())
			dialog.dismiss()
		}
else{
			dialog.dismiss()
		}




            }catch (e: Exception)
		{}

            }
        })
        builderr.show()

}

            // Shares a fixed store link as plain text through the system chooser; any exception
            // from starting it is ignored.
            findViewById<LinearLayout>(R.id.ll_share).setOnClickListener {
                try {
                    val sendIntent: Intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(
                            Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id=com.example.videoapp"
                        )
                        type = "text/plain"
                    }

                    val shareIntent = Intent.createChooser(sendIntent, getString(R.string.share))
                    startActivity(shareIntent)
                } catch (_: Exception) {
                }
            }

            // Runs last so that pidAdapter, when a play group existed, is already set by the time
            // the history reply arrives.
            loadHistory(vinfo.info.ifX.v_id)

        }
	catch (_: Exception) {
            
        }
    }






    /**
     * An empty stored usercode counts as signed out and opens LoginActivity instead of sending
     * anything.
     */
    private fun addFavorite(vinfo: VinfoBean) {
        val usercode = PrefsUtil.getString("usercode", "", this@VidInfoActivity)
        if (usercode == "")
            startActivity(Intent(this@VidInfoActivity, LoginActivity::class.java))
        else {

            RetrofitClient.getRetrofit().create(VideoApi::class.java)
                .addFavorite(
                    "17",
                    "YOUR_API_KEY",
                    usercode,
                    vinfo.info.ifX.v_id.toString(),
                    vinfo.info.ifX.v_name,
                    vinfo.info.ifX.v_pic
                )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Netcode> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(t: Netcode) {
                        // Codes 200 and 201 both show the success toast and every other code shows
                        // the failure toast; network errors show nothing.
                        when (t.code) {
                            200 -> Toast.makeText(
                                this@VidInfoActivity,
                                getString(R.string.add_fav_success),
                                Toast.LENGTH_SHORT
                            ).show()

                            201 -> Toast.makeText(
                                this@VidInfoActivity,
                                getString(R.string.add_fav_success),
                                Toast.LENGTH_SHORT
                            ).show()

                            else ->
                                Toast.makeText(
                                    this@VidInfoActivity,
                                    getString(R.string.add_fav_failed),
                                    Toast.LENGTH_SHORT
                                ).show()
                        }
                    }

                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}
                })
        }

    }



     /**
      * Asks for storage permission and opens the popup straight away, without waiting for the
      * answer. The grid lists links from the first download group only, and the hint stays visible
      * when there are none.
      */
     fun showDownloadPopup(vinfo: VinfoBean, view: View) {
        PermissionHelper.INSTANCE.requestStoragePermission(this)

        val viewall = LayoutInflater.from(this).inflate(R.layout.download_short, null)
        val builder = QMUIPopups.popup(this)
        builder.preferredDirection(2)
        builder.view(viewall)
        builder.edgeProtection(QMUIDisplayHelper.dp2px(this, 20))
        builder.offsetX(QMUIDisplayHelper.dp2px(this, 20))
        builder.offsetYIfBottom(QMUIDisplayHelper.dp2px(this, 5))
        builder.shadow(true)
        builder.arrow(false)
        builder.animStyle(3)
        val pp = builder.show(view)

        val rcylist = viewall.findViewById<RecyclerView>(R.id.rcylist)
        val btn = viewall.findViewById<QMUIRoundButton>(R.id.btn_addfav_download)
        val hidetips = viewall.findViewById<TextView>(R.id.hidetips)
        if (vinfo.info.vd.size > 0) {
            hidetips.visibility = View.GONE
            downloadAdapter = DownVidAdapter(this, vinfo.info.vd[0].link as ArrayList<VinfoBean.InfoBean.VdBean.LinkBean>)
            rcylist.layoutManager =
                GridLayoutManager(this@VidInfoActivity, 3)
            rcylist.adapter = downloadAdapter
            rcylist.addItemDecoration(ItemDecoration(30, 3, false))
        }

        // Starts downloads only when at least one link is selected. After that, if the application
        // reports idle and an interstitial is loaded, the ad is shown. The popup closes in every
        // case.
        btn.setOnClickListener(View.OnClickListener {
            if (downloadAdapter != null) {
                if (downloadAdapter!!.getSelectedList().size > 0) {
                    val starter = DownloadStarter(this, downloadAdapter!!.getSelectedList(), vinfo.info.ifX.v_name)
                    starter.startDownloads()
                    val myapp = application as MyApplication
                    if (myapp.isIdle && IronSource.isInterstitialReady())
                        IronSource.showInterstitial()
                }
            }
            pp.dismiss();
        })
    }

     /**
      * Skipped when signed out. On code 200 the adapter applies the history and redraws. If no
      * play group existed, pidAdapter is uninitialized; the access throws, and the try discards
      * the exception.
      */
     fun loadHistory(vid: Int) {
        val usercode = PrefsUtil.getString("usercode", "", this@VidInfoActivity)
        if (usercode != "")
            RetrofitClient.getRetrofit().create(VideoApi::class.java)
                .getOneHistory(
                    "17",
                    "YOUR_API_KEY",
                    usercode,
                    vid.toString()
                )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : Observer<OneHistoryBean> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(t: OneHistoryBean) {
                        if (t.code == 200) {
                            try {
                                pidAdapter.applyHistory(t)
                                pidAdapter.notifyDataSetChanged()
                            } catch (_: Exception) {
                            }
                        }
                    }

                    override fun onError(e: Throwable) {}
                    override fun onComplete() {}
                })
    }

    /**
     * Receives the reply to a submitted comment and ignores every callback.
     */
    private class CommentSubmitObserver : Observer<Netcode> {

            override fun onSubscribe(d: Disposable) {}

            override fun onNext(t: Netcode) {}

            override fun onError(e: Throwable) {}

            override fun onComplete() {}
        }



    /**
     * Order matters here. The layout must be set before any findViewById, and the interstitial
     * listener is registered before the first load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        QMUIStatusBarHelper.translucent(this)
        setContentView(R.layout.activity_video_info)


        videoId = intent.getIntExtra("videoid", 0)

        loadVideo(videoId)
findViewById<ImageView>(R.id.iv_exit).setOnClickListener { finish() }

        loadInterstitialAd()
        readDanmuSwitch()
        
        loadBannerAd()
    }


    /**
     * Registers the listener before the first load request so that its callbacks reach
     * InterstitialAdListener.
     */
    private fun loadInterstitialAd() {
        IronSource.setInterstitialListener(InterstitialAdListener())
        IronSource.loadInterstitial()

    }

    private class InterstitialAdListener : InterstitialListener {
        override fun onInterstitialAdReady() {}
        override fun onInterstitialAdLoadFailed(ironSourceError: IronSourceError) {}
        override fun onInterstitialAdOpened() {}
        /**
         * Loads a new ad after each close, so one can be ready for the next download or returning
         * result.
         */
        override fun onInterstitialAdClosed() {
            IronSource.loadInterstitial()
        }

        override fun onInterstitialAdShowSucceeded() {}
        override fun onInterstitialAdShowFailed(ironSourceError: IronSourceError) {}
        override fun onInterstitialAdClicked() {}
    }





    /**
     * Requests a banner for the adView in the layout, using default request options.
     */
    private fun loadBannerAd() {
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)
    }


     /**
      * A missing preference defaults to "kai", so the switch is on unless a different value was
      * stored. The result goes into shared DataAll state read elsewhere.
      */
     fun readDanmuSwitch() {
        try {
            val s = PrefsUtil.getString("danmuswitch", "kai", this@VidInfoActivity)
            if (s.equals("kai")) {
                DataAll.setDanmuswitch(true)
            } else {
                DataAll.setDanmuswitch(false)
            }
        } catch (e1: Exception) {
        }
    }

    /**
     * Handles only result code 213. History from the "newpos" extra is applied when the adapter
     * exists, and the interstitial check runs even when no data came back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 213) {
            if (data != null && data.hasExtra("newpos") && this::pidAdapter.isInitialized) {
                val temp = data.getSerializableExtra("newpos") as OneHistoryBean
                pidAdapter!!.applyHistory(temp)
                pidAdapter!!.notifyDataSetChanged()
            }
            val myapp = application as MyApplication
            if (myapp.isIdle && IronSource.isInterstitialReady())
                IronSource.showInterstitial()
        }
    }

}
