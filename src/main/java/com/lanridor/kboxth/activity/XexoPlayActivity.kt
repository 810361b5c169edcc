/*
 * Plays a list of episodes in an ExoPlayer, with side-loaded subtitles, selectable quality, speed
 * and aspect modes, and a DanmakuView overlay of timed comments. onCreate reads a PidModel from
 * the intent and parses its subtitle fields. It builds the player and starts the episode at cpos
 * through showCurrentPlay, which loads the media with loadMediaSource and rebinds the touch and
 * click handlers with setupListeners. One player listener advances cpos when playback goes idle or
 * ends, computes the drag-seek scale on READY, and pauses or resumes the danmaku view with the
 * player. The rotate and back controls switch between portrait and landscape, using showControls
 * to wire the landscape menus and resetControls to hide them. Leaving by back returns the episode
 * index and position to the caller and lets onPause upload the watch history.
 */
package com.lanridor.kboxth.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText

import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.lanridor.kboxth.R
import com.lanridor.kboxth.model.DataAll
import com.lanridor.kboxth.model.OneHistoryBean
import com.lanridor.kboxth.model.PidModel
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import app.video.api.HistoryApi
import app.video.api.MemberApi
import app.video.api.RetrofitClient
import app.video.danmaku.DanmakuParser
import app.video.util.PrefsUtil
import app.video.util.ScreenUtil

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.metadata.Metadata
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.danmaku.loader.IllegalDataException
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.DanmakuTimer
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser

import java.io.InputStream
import java.util.Formatter
import java.util.Locale

import okhttp3.ResponseBody

import master.flame.danmaku.ui.widget.DanmakuView

/**
 * Every field below is read and written only from the main thread: UI callbacks, player callbacks
 * and the Rx observers, which use observeOn(AndroidSchedulers.mainThread()).
 */
class XexoPlayActivity : AppCompatActivity() {
    /**
     * Built once in onCreate with a custom load control and the trackSelector field, and released
     * in onDestroy; every load, seek and speed change in this class goes through this one
     * instance.
     */
    lateinit var exoPlayer: SimpleExoPlayer
    private lateinit var trackSelector: DefaultTrackSelector
    /**
     * While true, onTouch and onScroll return before acting, the long press does nothing and
     * onBackPressed is ignored; the lock button and resetControls clear it.
     */
    var isLock: Boolean = false
    /**
     * Set by a landscape long press that switches to 3x speed; the next ACTION_UP in onTouch
     * clears it and restores playSpeed.
     */
    var isFiveJump: Boolean = false
    /**
     * Set when a scroll is mostly horizontal; an ACTION_UP clears it and seeks to mTargetTime. On
     * a release the long-press branch is checked first.
     */
    var isTouchMove: Boolean = false
    /**
     * Speed last picked in the speed menu; the long-press release returns to this value rather
     * than to 1x, e.g. 1.25 after tv_sp_c was chosen.
     */
    private var playSpeed: Float = 1.0f
    /**
     * Read from the intent in onCreate; cpos is the 0-based index into plays and is advanced in
     * place when the next episode starts, so the result and the history report the episode last
     * shown.
     */
    lateinit var playModel: PidModel
    /**
     * Becomes true only on the back path that finishes the activity; onPause saves history only
     * when it is set, so pausing by leaving the app does not report history.
     */
    private var canBack: Boolean = false
    
    // 弹幕相关
    private var danmuContext: DanmakuContext? = null
    /**
     * Seeded from DataAll.isDanmuswitch() in onCreate and flipped by the rldanmu button. The
     * player listener and showControls touch the danmaku view only while it is true.
     */
    private var mDanmakuSwitch = false
    /**
     * Set on the first STATE_READY and not cleared anywhere in this class. Before that, a rldanmu
     * click flips mDanmakuSwitch but takes the hide branch, because loading requires this flag.
     */
    private var mDanmakuResumed = false
    /**
     * Compared with 1 in the rldanmu handler to decide between fetching and resuming; the
     * request's onError puts it back to 0.
     */
    private var closedanmucount = 0
    /**
     * Link of the current episode as set by showCurrentPlay. Quality switches load rewritten
     * copies without storing them here, and the quality menu parses this string.
     */
    private var mPlayUrl = ""
    /**
     * Counts loadMediaSource calls. Only the first call, when the count is 0, registers the player
     * listener, so later episode and quality loads keep exactly one listener.
     */
    private var mListenerCount = 0
    
    // 清晰度切换
    private var mQualCutEnable = false
    
    // 播放信息
    private var mScreenWidth = 0
    /**
     * Milliseconds of video per scrolled pixel, computed in case 3 from each episode's duration
     * and the screen width.
     */
    private var mTimeBarSpace: Long = 0
    /**
     * Duration of the current episode in ms, read on READY and 0 before that. It bounds the drag
     * target and is shown after the slash in the drag time label.
     */
    private var mVideoDuration: Long = 0
    /**
     * Guards the single resume seek to playModel.histime. Nothing in this class clears it, so only
     * the first qualifying READY seeks, and later episodes do not.
     */
    var mTimeBarFixed = false
    /**
     * Color of danmaku sent from this screen, also sent to the server; the color options in the
     * danmaku settings panel change it.
     */
    private var mCurrentDanmuColor = Color.parseColor("#FFFFFF")
    /**
     * Drag target in milliseconds. It is reset from the position on each ACTION_DOWN and passed to seekTo on
     * ACTION_UP after a horizontal drag.
     */
    private var mTargetTime: Long = 0
    
    // 字幕相关
    private var selectedSubtitle: String = ""
    /**
     * Subtitle names parsed from vnote. Each one becomes a track URL suffix, a button label, and
     * the language string matched by selectSubtitleTrack.
     */
    private var subtitleList: ArrayList<String> = ArrayList()
    /**
     * Rebuilt in loadMediaSource for each episode listed in subtitleIds and handed to the
     * MediaItem.
     */
    private var subtitleTracks: ArrayList<MediaItem.Subtitle> = ArrayList()
    /**
     * 1-based episode numbers, as strings, that have subtitle files; they are compared with cpos +
     * 1.
     */
    private var subtitleIds: ArrayList<String> = ArrayList()
    
    /**
     * Theme resource passed to create() of the danmaku send dialog.
     */
    private val themeID = 2131951964

    /**
     * Order matters: the layout is set before any findViewById, playModel is read before
     * parsePlayInfo, and the player and danmuContext exist before showCurrentPlay starts loading
     * and wiring listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131558440)

        // This only turns the switch on; when DataAll reports off, the field keeps its false
        // default.
        if (DataAll.isDanmuswitch()) {
            this.mDanmakuSwitch = true
        }

        // Casts the serializable extra; without a PidModel under "pmodel" this cast throws and
        // onCreate does not complete.
        playModel = intent.getSerializableExtra("pmodel") as PidModel

        // Buffer settings in ms, in ExoPlayer's argument order: keep at least 60 s and at most 300
        // s buffered, and start or restart playback once 2.5 s is buffered.
        val loadControl = DefaultLoadControl.Builder().setBufferDurationsMs(60000, 300000, 2500, 2500).build()
        trackSelector = DefaultTrackSelector(this)
        // The trackSelector is also kept in a field, so selectSubtitleTrack can later change its
        // text-language preference.
        exoPlayer = SimpleExoPlayer.Builder(this).setLoadControl(loadControl).setTrackSelector(trackSelector).build()
        findViewById<PlayerView>(R.id.player).setPlayer(exoPlayer)
        danmuContext = DanmakuContext.create()
        
        // Map arguments for DanmakuContext: key 1 is limited to 4 lines, and keys 1 and 5 get
        // overlap prevention. The line limit options in the settings panel later replace the line
        // map.
        val map = HashMap<Int, Int>(16)
        map[1] = 4
        val map2 = HashMap<Int, Boolean>(16)
        map2[1] = true
        map2[5] = true
        // Duplicate merging is off, and the scroll speed factor and text scale are both 1.2.
        danmuContext!!.setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2F).setScaleTextSize(1.2F).setMaximumLines(map).preventOverlapping(map2)
        // Must run before showCurrentPlay, because loadMediaSource reads subtitleIds and
        // subtitleList when it builds the first MediaItem.
        parsePlayInfo()
        showCurrentPlay()
        initExtra()
    } // onCreate 结束

    /**
     * Has an empty body, so the call at the end of onCreate changes nothing.
     */
    fun initExtra(){
    }

    /**
     * Fills subtitleList and subtitleIds once per activity. It appends without clearing, and both
     * vnote and vsubid must be non-null because of the !! operators; an empty string adds nothing.
     */
    fun parsePlayInfo() {
        //解析字幕
        if (playModel.vnote!!.length>0){
            // A value without a dot becomes one entry; otherwise each dot-separated part becomes
            // an entry, e.g. "en.zh" gives en and zh.
            if (!playModel.vnote!!.contains(".")){
                subtitleList.add(playModel.vnote!!)
            }else{
                subtitleList.addAll(playModel.vnote!!.split("."))
            }
        }
        //解析字幕
        if (playModel.vsubid!!.length>0){
            // Same rule with commas: "1,3" gives "1" and "3", which match cpos 0 and cpos 2 later,
            // through cpos + 1.
            if (!playModel.vsubid!!.contains(",")){
                subtitleIds.add(playModel.vsubid!!)
            }else{
                subtitleIds.addAll(playModel.vsubid!!.split(","))
            }
        }
    }

    /**
     * Closes the subtitle panel and sets the given name as the preferred text language on
     * trackSelector, so the selector favors the side-loaded track whose language equals that name.
     */
    private fun selectSubtitleTrack(subtitle: String) {
        findViewById<LinearLayout>(R.id.ll_cczone).visibility = View.GONE
        // A fresh builder starts from default parameters, so setParameters replaces every
        // parameter trackSelector held before, not only the text language.
        val builder = DefaultTrackSelector.ParametersBuilder(this)
        // The string passed here is a subtitleList entry or "otherx". It is the same string given
        // as the third argument to MediaItem.Subtitle in loadMediaSource.
        builder.setPreferredTextLanguage(subtitle)
        val parameters = builder.build()
        trackSelector.setParameters(parameters)
    }

    /**
     * Starts the episode at cpos: sets the title, resets the per-episode timing fields, loads from
     * position 0 and rebinds the handlers. Callers advance cpos before they call it.
     */
    private fun showCurrentPlay() {
        // Title is vname, a dash, then num of the current plays entry; cpos must be a valid index
        // into plays.
        findViewById<TextView>(R.id.name).text = playModel.vname +"-"+playModel!!.plays!![playModel!!.cpos!!].num
        //加载新的Source
        mPlayUrl = playModel!!.plays!![playModel!!.cpos!!].rlink
        mVideoDuration = 0
        mTimeBarSpace = 0
        // The seek goes to position 0, so a new episode starts at its beginning; a saved history
        // position is applied later, on READY.
        loadMediaSource(mPlayUrl, true, 0)
        // 准备完比特流，调用setupListeners()
        setupListeners()
    }

    /**
     * Builds and sets the MediaItem for url, adds subtitle tracks when the current episode is
     * listed, prepares, seeks to fromTimeSpace if shouldSeek is set, and starts playback. It runs
     * for each episode and for each quality switch.
     */
    private fun loadMediaSource(url: String, shouldSeek: Boolean, fromTimeSpace: Long) {
        val clourl = Uri.parse(url)
        // mQualCutEnable follows the link loaded last: a later episode without "&q=" turns it off.
        mQualCutEnable = url.contains("vmvm/?vid") and url.contains("&q=")
        // Every link gets an HTTP data source factory whose user agent is built from "kbox".
        var dsfac = DefaultHttpDataSourceFactory(Util.getUserAgent(this, "kbox"))
        // Links that contain "vmvm/?vid" get 15 s connect and read timeouts and allow redirects
        // between http and https.
        if (url.contains("vmvm/?vid")) {
            dsfac = DefaultHttpDataSourceFactory(
                Util.getUserAgent(this, "kbox"), null,
                15000, 15000, true
            )
        }
        // 设置HLS媒体资源解析参数
        if (clourl.toString().contains(".mp3") || clourl.toString().contains(".mp4")) {
            ProgressiveMediaSource.Factory(dsfac).createMediaSource(clourl)
        } else {
            HlsMediaSource.Factory(dsfac).createMediaSource(clourl)
        }
        // 外挂字幕
        val streamsfac = MediaItem.Builder()
        streamsfac.setUri(clourl)
        // cpos is 0-based and subtitleIds holds 1-based numbers, so cpos 2 matches "3". Each
        // subtitle URL replaces "playlist.m3u8" in the link with "<name>.ass", e.g.
        // .../playlist.m3u8 with en becomes .../en.ass, typed as SSA with the name as its
        // language.
        if (subtitleIds.contains("" + (playModel.cpos!! + 1))) {
            subtitleTracks.clear()
            for (language in subtitleList) {
                subtitleTracks.add(
                    MediaItem.Subtitle(
                        Uri.parse(url.replace("playlist.m3u8", "$language.ass")),
                        "text/x-ssa",
                        language
                    )
                )
            }
            streamsfac.setSubtitles(subtitleTracks)
        } else {
            // Episodes without subtitles hide the CC button; showControls shows it again only for
            // listed episodes.
            findViewById<TextView>(R.id.tv_cc).visibility = View.GONE
        }
        // 设置播放资源
        exoPlayer.setMediaItem(streamsfac.build())
        exoPlayer.prepare()
        // For quality switches fromTimeSpace is the old position, so playback continues from where
        // it was.
        if (shouldSeek) {
            exoPlayer.seekTo(fromTimeSpace)
        }
        // 播放可以了就运行后边的操作
        exoPlayer.setPlayWhenReady(true)
        // 播放结束、错误、缓冲了预加载啥的，会修改播放器的状态，实时收到播放器的状态
        if (mListenerCount++ == 0) exoPlayer.addListener(
            object : Player.EventListener {
                // Apart from onPlayerStateChanged, every override in this listener only calls
                // super.
                override fun onSeekProcessed() {
                    super.onSeekProcessed()
                }

                override fun onShuffleModeEnabledChanged(b: Boolean) {
                    super.onShuffleModeEnabledChanged(b)
                }

                override fun onPlayerError(error: ExoPlaybackException) {
                    super.onPlayerError(error)
                }

                override fun onPositionDiscontinuity(s: Int) {
                    super.onPositionDiscontinuity(s)
                }

                override fun onTimelineChanged(timeline: Timeline, manifest: Any?, i: Int) {
                    super.onTimelineChanged(timeline, manifest, i)
                }

                override fun onEvents(player: Player, events: Player.Events) {
                    super.onEvents(player, events)
                }

                override fun onTimelineChanged(timeline: Timeline, i: Int) {
                    super.onTimelineChanged(timeline, i)
                }

                override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
                    super.onPlaybackParametersChanged(playbackParameters)
                }

                override fun onIsPlayingChanged(b: Boolean) {
                    super.onIsPlayingChanged(b)
                }

                // Receives playWhenReady and the playback state. The first block keeps the danmaku
                // overlay in step with the player; the when below handles episode advance, the
                // loading spinner, the drag scale and the resume position.
                override fun onPlayerStateChanged(b: Boolean, i: Int) {
                    if (mDanmakuSwitch){
                        // Play intent with READY resumes a prepared danmaku view and seeks it to
                        // the player position, so comments line up after buffering or seeks;
                        // losing play intent pauses it.
                        if (b){
                            if(i==Player.STATE_READY){
                                if(findViewById<DanmakuView>(R.id.mDanmakuView).isPrepared()){
                                    findViewById<DanmakuView>(R.id.mDanmakuView).resume()
                                    findViewById<DanmakuView>(R.id.mDanmakuView).seekTo(exoPlayer.getCurrentPosition())}}
                        }else{if(findViewById<DanmakuView>(R.id.mDanmakuView).isPrepared()){
                            findViewById<DanmakuView>(R.id.mDanmakuView).pause() }}
                    }
                    when (i) {
                        // Idle and ended both move to the next episode while one exists. On the
                        // last episode cpos stays put and only the toast is shown.
                        Player.STATE_IDLE -> if (playModel!!.cpos!! < playModel!!.plays!!.size - 1) {
                            // The spinner is shown before showCurrentPlay and stays visible until
                            // the next READY hides it.
                            findViewById<ProgressBar>(R.id.pbload).visibility = View.VISIBLE
                            playModel!!.cpos=playModel!!.cpos!!+1
                            showCurrentPlay()
                        } else {
                            Toast.makeText(this@XexoPlayActivity, getString(2131886333), Toast.LENGTH_SHORT).show()
                        }
                        Player.STATE_ENDED -> if (playModel!!.cpos!! < playModel!!.plays!!.size - 1) {
                            findViewById<ProgressBar>(R.id.pbload).visibility = View.VISIBLE
                            playModel!!.cpos=playModel!!.cpos!!+1
                            showCurrentPlay()
                        } else {
                            Toast.makeText(this@XexoPlayActivity, getString(2131886333), Toast.LENGTH_SHORT).show()
                        }
                        // READY hides the spinner and sets mDanmakuResumed, after which the
                        // rldanmu button is allowed to load danmaku.
                        Player.STATE_READY -> {
                            findViewById<ProgressBar>(R.id.pbload).visibility = View.GONE
                            mDanmakuResumed = true
                            // Both fields are filled only while both are still zero; showCurrentPlay
                            // resets them, so each episode gets its own duration.
                            if (mVideoDuration == 0L && mTimeBarSpace == 0L) {
                                // getDuration returns ms; for a 24 min episode it is 1,440,000.
                                mVideoDuration = exoPlayer.getDuration()
                                mScreenWidth = ScreenUtil.getScreenWidth(this@XexoPlayActivity)
                                // Divides by 8 times the screen width in pixels: 1,440,000 / (1080
                                // * 8) = 166 ms per scrolled pixel after integer division, so a
                                // full-width swipe covers about one eighth of the episode.
                                mTimeBarSpace = mVideoDuration / (mScreenWidth * 8)
                            }
                            // Only a saved position above 60,000 ms is restored: 45,000 starts
                            // from 0, while 90,000 jumps to 1:30.
                            if (playModel!!.histime!! > 60000) {
                                if (!mTimeBarFixed) {
                                    mTimeBarFixed = true
                                    exoPlayer.seekTo(playModel.histime!!)
                                }
                            }
                        }
                        // Buffering shows the spinner and pauses a prepared danmaku view; READY
                        // with play intent resumes it through the check above.
                        Player.STATE_BUFFERING -> {
                            findViewById<ProgressBar>(R.id.pbload).visibility = View.VISIBLE
                            if(mDanmakuSwitch){
                                if (findViewById<DanmakuView>(R.id.mDanmakuView) != null){
                                    if (findViewById<DanmakuView>(R.id.mDanmakuView).isPrepared()){
                                        findViewById<DanmakuView>(R.id.mDanmakuView).pause()
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onRepeatModeChanged(reason: Int) {
                    super.onRepeatModeChanged(reason)
                }

                override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
                    super.onTracksChanged(trackGroups, trackSelections)
                }

                override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                    super.onMediaItemTransition(mediaItem, reason)
                }

                override fun onPlaybackSuppressionReasonChanged(i: Int) {
                    super.onPlaybackSuppressionReasonChanged(i)
                }

                override fun onLoadingChanged(b: Boolean) {
                    super.onLoadingChanged(b)
                }

                override fun onStaticMetadataChanged(trackGroups: List<Metadata>) {
                    super.onStaticMetadataChanged(trackGroups)
                }

                override fun onPlayWhenReadyChanged(playWhenReady: Boolean, playbackState: Int) {
                    super.onPlayWhenReadyChanged(playWhenReady, playbackState)
                }

                override fun onIsLoadingChanged(b: Boolean) {
                    super.onIsLoadingChanged(b)
                }

                override fun onPlaybackStateChanged(i: Int) {
                    super.onPlaybackStateChanged(i)
                }
            })
    }

    /**
     * Binds the click and touch handlers of the player screen. It runs on every showCurrentPlay,
     * and each set...Listener call replaces the previous listener on that view, so handlers do not
     * pile up.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setupListeners() {
        // Manual next uses the same bounds check as the end of playback, then calls
        // showCurrentPlay for cpos + 1; on the last episode only a toast appears.
        findViewById<ImageButton>(R.id.exo_next_cp).setOnClickListener {
                if (playModel!!.cpos!! < playModel!!.plays!!.size -1) {
                    findViewById<ProgressBar>(R.id.pbload).visibility = View.VISIBLE
                    var currentPlayid =  playModel!!.cpos!!+1
                    playModel!!.cpos=currentPlayid
                    showCurrentPlay()
                }else{
                    Toast.makeText(this@XexoPlayActivity, getString(2131886333), Toast.LENGTH_SHORT).show()
                }
        }
        // In landscape the back arrow only returns to portrait. In portrait it sets canBack,
        // returns the result and finishes; unlike onBackPressed, it does not release the danmaku
        // view itself, and onDestroy does that.
        findViewById<ImageView>(R.id.back).setOnClickListener {
                if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    resetControls()
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }else{
                    this@XexoPlayActivity.canBack = true
                    try {
                        var intent : Intent = Intent()
                        var position = 0L
                        try {
                            position = exoPlayer!!.getCurrentPosition()
                        } catch (e: Exception) {
                        }
                        // Same result contract as onBackPressed: code 213, with "newpos" holding
                        // cpos and the position, or an empty Intent on failure.
                        intent.putExtra("newpos",OneHistoryBean(200, OneHistoryBean.InfoBean(playModel.cpos.toString(),position.toString())))
                        setResult(213,intent)
                    }catch (e:Exception){
                        setResult(213,Intent())
                    }
                    this@XexoPlayActivity.finish()
            }
        }
        // Toggles orientation: leaving landscape first hides the extra controls, and entering it
        // first shows and wires them through showControls.
        findViewById<ImageButton>(R.id.exo_rotate).let {
            it.setOnClickListener {
                requestedOrientation = if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    resetControls()
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }else{
                    showControls()
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }
        }
        // Each time the controller hides, applyImmersiveFlags runs again to hide the system bars.
        findViewById<PlayerView>(R.id.player).setControllerVisibilityListener(
            object : PlayerControlView.VisibilityListener {
                override fun onVisibilityChange(visibility: Int) {
                    if (visibility == View.GONE){
                        applyImmersiveFlags()
                    }
                }
            }
        )
        // Gesture callbacks fed by the player's touch listener; long press and scroll act only in
        // landscape and not while locked, while taps work in any state.
        var mOnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
            //横屏长按三倍速播放
            override fun onLongPress(e: MotionEvent) {
                // Long press in landscape switches to 3x speed with pitch 1, shows the label and
                // the controller; onTouch ends it when the finger lifts.
                if (!isLock && requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    isFiveJump = true
                    findViewById<TextView>(R.id.tv_fivejump).visibility = View.VISIBLE
                    findViewById<PlayerView>(R.id.player).showController()
                    exoPlayer!!.setPlaybackParameters(PlaybackParameters(3.0f, 1f))
                }
                super.onLongPress(e)
            }

            @SuppressLint("SetTextI18n")
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                try {
                    if (isLock) return true
                    if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) return true
                    // mScreenWidth is 0 until the first READY, so no drag is handled before then.
                    if (e1!!.x < mScreenWidth){
                        findViewById<PlayerView>(R.id.player).showController()
                        val moveX = e2!!.x - e1.x
                        val moveY = e2.y - e1.y
                        // Direction is judged from the whole drag since the down event, while each
                        // step uses distanceX, the movement since the previous callback.
                        if (Math.abs(moveX) > Math.abs(moveY)) {
                            //左右滑动进度条
                            isTouchMove = true
                            // distanceX is positive when the finger moves left, so subtracting
                            // moves the target back, and toLong drops the fraction. Example:
                            // distanceX -12.7 at 166 ms per pixel adds 12 * 166 = 1992 ms.
                            mTargetTime -= mTimeBarSpace * distanceX.toLong()
                            // A target past the end is pulled to one second before it, and a
                            // target below 0 becomes 0, so the label and the later seek stay
                            // within the episode.
                            if (mTargetTime > mVideoDuration) {
                                this@XexoPlayActivity.mTargetTime = mVideoDuration - 1000
                            }
                            if (mTargetTime <= 0) {
                                this@XexoPlayActivity.mTargetTime = 0
                            }
                            // getStringForTime gives mm:ss, or h:mm:ss when there are hours;
                            // 92,000 and 1,440,000 ms give "01:32/24:00".
                            val realTime = (Util.getStringForTime(
                                StringBuilder(),
                                Formatter(StringBuilder(), Locale.getDefault()),
                                mTargetTime
                            ) + "/"
                                    + Util.getStringForTime(
                                StringBuilder(),
                                Formatter(StringBuilder(), Locale.getDefault()),
                                mVideoDuration
                            ))
                            findViewById<RelativeLayout>(R.id.rl_touchtime).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_tdtime).setText(realTime)
                        }
                    }
                } catch (e: Exception) {
                }
                return true
            }

            // A single tap closes the first open panel in the order speed, aspect, danmaku
            // settings, quality, subtitles; only when none is open does the tap reach the player.
            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                if (findViewById<LinearLayout>(R.id.ll_speed).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.ll_speed).visibility = View.GONE
                }else if (findViewById<LinearLayout>(R.id.ll_screenpro).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.ll_screenpro).visibility = View.GONE
                }else if (findViewById<LinearLayout>(R.id.ll_dm_settings).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.ll_dm_settings).visibility = View.GONE
                }else if (findViewById<LinearLayout>(R.id.ll_quality).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.ll_quality).visibility = View.GONE
                }else if (findViewById<LinearLayout>(R.id.ll_cczone).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.ll_cczone).visibility = View.GONE
                }else{
                    // The touch listener below returns true, so the player view never gets touch
                    // events itself, and performClick is how a tap reaches its own click handling.
                    findViewById<PlayerView>(R.id.player).performClick()
                }
                return super.onSingleTapConfirmed(e)
            }
        }
        // A new detector is built on each setupListeners call and captured by the touch listener
        // that replaces the previous one.
        var gestureDectector = GestureDetector(this,mOnGestureListener)
        findViewById<PlayerView>(R.id.player).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // The detector sees every event first, so the long-press and scroll flags are set
                // before the release checks below; while locked it still runs, but its callbacks
                // return early.
                gestureDectector.onTouchEvent(event)
                if (isLock) return true
                //长按触发倍速播放
                if (event!!.action == MotionEvent.ACTION_UP && isFiveJump) {
                    isFiveJump = false
                    findViewById<TextView>(R.id.tv_fivejump).visibility = View.GONE
                    // Restores the speed chosen in the menu, not 1x.
                    exoPlayer!!.setPlaybackParameters(PlaybackParameters(playSpeed, 1f))
                } else if (event!!.action == MotionEvent.ACTION_UP && isTouchMove) {
                    isTouchMove = false
                    findViewById<RelativeLayout>(R.id.rl_touchtime).visibility = View.GONE
                    //手动改变进度
                    exoPlayer.seekTo(mTargetTime)
                }
                // Each touch starts from the player's current position, so a drag is measured
                // from where playback is rather than from the last drag target.
                if (event!!.action == MotionEvent.ACTION_DOWN) {
                    mTargetTime = exoPlayer!!.getCurrentPosition()
                }
                // Returning true consumes every event, locked or not.
                return true
            }
        })
        // Lock toggles the icon and the top and bottom bars; unlocking also shows the controller.
        findViewById<ImageView>(R.id.ib_lock).setOnClickListener {
            if (isLock) {
                isLock = false
                // Both lock icons are loaded through Glide by drawable resource id.
                Glide.with(this).load(2131230990).into(findViewById<ImageView>(R.id.ib_lock))
                findViewById<RelativeLayout>(R.id.rl_bottombar).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_topbar).visibility = View.VISIBLE
                findViewById<PlayerView>(R.id.player).showController()
            } else {
                isLock = true
                Glide.with(this).load(2131230975).into(findViewById<ImageView>(R.id.ib_lock))
                findViewById<RelativeLayout>(R.id.rl_bottombar).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_topbar).visibility = View.GONE
            }
        }
        // Toggles the danmaku overlay. Turning it on loads or resumes the view and shows the
        // danmaku controls; turning it off hides them and pauses the view.
        findViewById<RelativeLayout>(R.id.rldanmu).setOnClickListener {
                mDanmakuSwitch = !mDanmakuSwitch
                if (mDanmakuSwitch && mDanmakuResumed) {
                    // The count rises only when danmaku is turned on after case 3 has run at least
                    // once. Data is fetched only on the first such turn-on, and later turn-ons
                    // call resume() on the already loaded view.
                    closedanmucount++
                    if (closedanmucount==1){
                        //初始化dmview
                        var danmupos =  exoPlayer!!.getCurrentPosition()
                        // The position is taken when the request is sent and used once the view is
                        // prepared, so the overlay starts from where playback was at the tap, not
                        // when the data arrived.
                        RetrofitClient.getRetrofit().create(MemberApi::class.java).getDanmu(
                            "17",
                            "YOUR_API_TOKEN",
                            playModel.vid.toString(),
                            playModel.cpos.toString()
                            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Observer<ResponseBody> {
                                override fun onSubscribe(d: Disposable) {}
                                override fun onComplete() {}
                                // On an error the count goes back to 0, so the next turn-on sends
                                // the request again.
                                override fun onError(e: Throwable){ closedanmucount = 0 }
                                // The response is read as a stream, and the callback is set before
                                // prepare so that prepared() starts the view at danmupos.
                                override fun onNext(v: ResponseBody) {
                                    val stream = v.byteStream()
                                    val parser = loadDanmakuParser(stream)
                                    findViewById<DanmakuView>(R.id.mDanmakuView).setCallback(object : DrawHandler.Callback {
                                        override fun drawingFinished() {}
                                        override fun prepared() {
                                            findViewById<DanmakuView>(R.id.mDanmakuView).start()
                                            findViewById<DanmakuView>(R.id.mDanmakuView).seekTo(danmupos)
                                        }
                                        override fun danmakuShown(danmaku: BaseDanmaku) {}
                                        override fun updateTimer(f_: DanmakuTimer) {}
                                    })
                                    findViewById<DanmakuView>(R.id.mDanmakuView).prepare(parser, danmuContext)
                                    findViewById<DanmakuView>(R.id.mDanmakuView).enableDanmakuDrawingCache(true)
                                }
                            })
                    }else{
                        // Later turn-ons reuse the loaded data and resume the paused view.
                        findViewById<DanmakuView>(R.id.mDanmakuView).resume()
                    }
                    findViewById<DanmakuView>(R.id.mDanmakuView).visibility = View.VISIBLE
                    findViewById<ImageButton>(R.id.ibdmsettings).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.et_dmsend).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivdmopen).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivdmclose).visibility = View.GONE
                } else {
                    // Turning off hides and pauses the view but keeps its data, so the next
                    // turn-on only resumes.
                    findViewById<DanmakuView>(R.id.mDanmakuView).visibility = View.GONE
                    findViewById<ImageButton>(R.id.ibdmsettings).visibility = View.GONE
                    findViewById<TextView>(R.id.et_dmsend).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivdmopen).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivdmclose).visibility = View.VISIBLE
                    findViewById<DanmakuView>(R.id.mDanmakuView).pause()
                }
        }
        // Toggles the settings panel. The option listeners below are attached inside this click,
        // so they are in place whenever the panel is visible; each open attaches them again,
        // replacing the previous ones.
        findViewById<ImageButton>(R.id.ibdmsettings).setOnClickListener{
                if (findViewById<LinearLayout>(R.id.ll_dm_settings).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.ll_dm_settings).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.ll_dm_settings).visibility = View.VISIBLE
                }
            // Line limit options set 4 lines, 8 lines, or null in place of a map; each one
            // replaces the line map set in onCreate.
            findViewById<TextView>(R.id.tv_db).setOnClickListener {
                val maxLine = 4
                val maxLinesPair = HashMap<Int, Int>(16)
                maxLinesPair[1] = maxLine
                if (danmuContext != null) {
                    danmuContext!!.setMaximumLines(maxLinesPair)
                }
                findViewById<LinearLayout>(R.id.ll_dm_settings).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tv_zb).setOnClickListener {
                val maxLine = 8
                val maxLinesPair = HashMap<Int, Int>(16)
                maxLinesPair[1] = maxLine
                if (danmuContext != null) {
                    danmuContext!!.setMaximumLines(maxLinesPair)
                }
                findViewById<LinearLayout>(R.id.ll_dm_settings).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tv_qb).setOnClickListener {
                if (danmuContext != null) {
                    danmuContext!!.setMaximumLines(null)
                }
                findViewById<LinearLayout>(R.id.ll_dm_settings).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tv_bai).setOnClickListener {
                // The stored int is also sent to the server via toString in sendDanmaku. White
                // "#FFFFFF" parses to 0xFFFFFFFF and is sent as "-1".
                mCurrentDanmuColor = Color.parseColor("#FFFFFF")
                findViewById<LinearLayout>(R.id.ll_dm_settings).visibility = View.GONE
            }
            // Each color option stores an opaque ARGB int, so every value sendDanmaku sends is
            // negative; only danmaku sent afterwards use the new color.
            findViewById<TextView>(R.id.tv_hong).setOnClickListener {
                mCurrentDanmuColor = Color.parseColor("#d50817")
                findViewById<LinearLayout>(R.id.ll_dm_settings).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tv_lan).setOnClickListener {
                mCurrentDanmuColor = Color.parseColor("#00a0ea")
                findViewById<LinearLayout>(R.id.ll_dm_settings).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tv_lv).setOnClickListener {
                mCurrentDanmuColor = Color.parseColor("#009843")
                findViewById<LinearLayout>(R.id.ll_dm_settings).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tv_huang).setOnClickListener {
                mCurrentDanmuColor = Color.parseColor("#f0ab2a")
                findViewById<LinearLayout>(R.id.ll_dm_settings).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tv_zi).setOnClickListener {
                mCurrentDanmuColor = Color.parseColor("#683a7b")
                findViewById<LinearLayout>(R.id.ll_dm_settings).visibility = View.GONE
            }
        }
        // Opens the send dialog and pauses playback while it is open; either dialog action
        // restarts playback if the player is not already playing.
        findViewById<TextView>(R.id.et_dmsend).setOnClickListener {
            if (exoPlayer!!.isPlaying()) {
                exoPlayer.pause()
            }
            // The builder is kept so that the send action can read its inputView after the dialog
            // closes.
            val builder = DanmakuSendDialog(this@XexoPlayActivity)
            builder.setSkinManager(QMUISkinManager.defaultInstance(this))
            // First action only closes the dialog and restarts playback.
            builder.addAction(
                getString(2131886427),
                object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        dialog.dismiss()
                        if (!exoPlayer!!.isPlaying()){
                            exoPlayer!!.play()
                            findViewById<TextView>(R.id.et_dmsend).clearFocus()
                        }
                    }
                }
            )
            // Second action also reads the input and, when it is not blank, shows and sends it
            // through showDanmaku.
            builder.addAction(
                getString(2131886173),
                object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        dialog.dismiss()
                        // Both buttons dismiss first and then run the same isPlaying()/play() check, so the
                        // player is handled the same whether or not text is sent.
                        if (!exoPlayer!!.isPlaying()){
                            exoPlayer!!.play()
                            findViewById<TextView>(R.id.et_dmsend).clearFocus()
                        }
                        // The text is read after dismiss, and the EditText still holds it at that
                        // point.
                        val content = builder.inputView.text
                        val danmuContent = content.toString().trim()
                        // Blank input is dropped: "  " trims to empty and nothing is shown or
                        // sent.
                        if (danmuContent.length > 0 && danmuContext != null) {
                            showDanmaku(
                                danmuContent,
                                false
                            )
                        }
                    }
                }
            )
            builder.create(themeID).show()
            // inputView is assigned only in DanmakuSendDialog.onBuildContent. It must have run by the time
            // show() returns, or this lateinit access throws.
            QMUIKeyboardHelper.showKeyboard(builder.inputView, true)
        }
    }
    /**
     * Lays content out behind the system bars and hides both the status and navigation bars. With
     * plain IMMERSIVE, a swipe from the edge brings the bars back and clears these flags, so the
     * controller listener sets them again.
     */
    private fun applyImmersiveFlags() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE
                )
    }

    /**
     * Portrait layout: hides the landscape-only controls, unlocks and pauses the danmaku view.
     * mDanmakuSwitch keeps its value, so the next showControls reloads danmaku if it is on.
     */
    private fun resetControls() {
        applyImmersiveFlags()
        findViewById<ImageView>(R.id.ib_lock).visibility = View.GONE
        // Leaving landscape always unlocks, so the portrait screen never stays locked.
        isLock = false
        findViewById<TextView>(R.id.tv_speed).visibility = View.GONE
        findViewById<TextView>(R.id.tv_cc).visibility = View.GONE
        findViewById<TextView>(R.id.tv_screenbili).visibility = View.GONE
        findViewById<TextView>(R.id.tv_quality).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rldanmu).visibility = View.GONE
        findViewById<ImageButton>(R.id.ibdmsettings).visibility = View.GONE
        findViewById<TextView>(R.id.et_dmsend).visibility = View.GONE
        findViewById<DanmakuView>(R.id.mDanmakuView).visibility = View.GONE
        findViewById<DanmakuView>(R.id.mDanmakuView).pause()
    }

    /**
     * Landscape layout: shows the extra controls, reloads danmaku when it is switched on, and
     * rebinds the speed, aspect, quality and subtitle menus. It runs on every switch to landscape.
     */
    private fun showControls() {
        findViewById<ImageView>(R.id.ib_lock).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_speed).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_screenbili).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rldanmu).visibility = View.VISIBLE
        if (mDanmakuSwitch) {
            // Unlike the rldanmu toggle, every switch into landscape with danmaku on sends a new
            // request. release() runs on the view before the new parser is loaded.
            var danmupos = exoPlayer!!.getCurrentPosition()
            RetrofitClient.getRetrofit().create(MemberApi::class.java).getDanmu(
                    "17",
                "YOUR_API_TOKEN",
                playModel.vid.toString(),
                playModel.cpos.toString()
                        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onComplete() {}
                    override fun onError(e: Throwable){}
                    override fun onNext(v: ResponseBody) {
                        val stream = v.byteStream()
                        val parser = loadDanmakuParser(stream)
                        findViewById<DanmakuView>(R.id.mDanmakuView).setCallback(object : DrawHandler.Callback {
                            override fun drawingFinished() {}
                            override fun prepared() {
                                findViewById<DanmakuView>(R.id.mDanmakuView).start()
                                findViewById<DanmakuView>(R.id.mDanmakuView).seekTo(danmupos)
                            }
                            override fun danmakuShown(danmaku: BaseDanmaku) {}
                            override fun updateTimer(f_: DanmakuTimer) {}
                        })
                        findViewById<DanmakuView>(R.id.mDanmakuView).release()
                        findViewById<DanmakuView>(R.id.mDanmakuView).prepare(parser, danmuContext)
                        findViewById<DanmakuView>(R.id.mDanmakuView).enableDanmakuDrawingCache(true)
                    }
                })
            findViewById<DanmakuView>(R.id.mDanmakuView).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.ibdmsettings).visibility = View.VISIBLE
            findViewById<TextView>(R.id.et_dmsend).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivdmopen).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivdmclose).visibility = View.GONE
        }
        // Each speed option sets the label, the player speed with pitch 1 and playSpeed, then
        // closes the menu.
        findViewById<TextView>(R.id.tv_speed).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_speed).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_screenbili).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_screenpro).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_sp_a).setOnClickListener {
            findViewById<TextView>(R.id.tv_speed).setText("0.75X")
            playSpeed = 0.75f
            exoPlayer!!.setPlaybackParameters(PlaybackParameters(0.75f, 1f))
            findViewById<LinearLayout>(R.id.ll_speed).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_sp_b).setOnClickListener {
            findViewById<TextView>(R.id.tv_speed).setText("1.00X")
            playSpeed = 1f
            exoPlayer!!.setPlaybackParameters(PlaybackParameters(1f, 1f))
            findViewById<LinearLayout>(R.id.ll_speed).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_sp_c).setOnClickListener {
            findViewById<TextView>(R.id.tv_speed).setText("1.25X")
            playSpeed = 1.25f
            exoPlayer!!.setPlaybackParameters(PlaybackParameters(1.25f, 1f))
            findViewById<LinearLayout>(R.id.ll_speed).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_sp_d).setOnClickListener {
            findViewById<TextView>(R.id.tv_speed).setText("1.50X")
            playSpeed = 1.5f
            exoPlayer!!.setPlaybackParameters(PlaybackParameters(1.5f, 1f))
            findViewById<LinearLayout>(R.id.ll_speed).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_sp_e).setOnClickListener {
            findViewById<TextView>(R.id.tv_speed).setText("2.00X")
            playSpeed = 2f
            exoPlayer!!.setPlaybackParameters(PlaybackParameters(2.0f, 1f))
            findViewById<LinearLayout>(R.id.ll_speed).visibility = View.GONE
        }
        // Aspect options: FILL stretches to the view, FIT letterboxes, and FIXED_WIDTH fits the
        // width with cropping scaling; the labels come from string resources.
        findViewById<TextView>(R.id.tv_spro_a).setOnClickListener {
            findViewById<TextView>(R.id.tv_screenbili).setText(getString(2131886370))
            findViewById<LinearLayout>(R.id.ll_screenpro).visibility = View.GONE
            findViewById<PlayerView>(R.id.player).setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)
            exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT)
        }
        findViewById<TextView>(R.id.tv_spro_b).setOnClickListener {
            findViewById<TextView>(R.id.tv_screenbili).setText(getString(2131886368))
            findViewById<LinearLayout>(R.id.ll_screenpro).visibility = View.GONE
            findViewById<PlayerView>(R.id.player).setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
            exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT)
        }
        findViewById<TextView>(R.id.tv_spro_c).setOnClickListener {
            findViewById<TextView>(R.id.tv_screenbili).setText(getString(2131886369))
            findViewById<LinearLayout>(R.id.ll_screenpro).visibility = View.GONE
            findViewById<PlayerView>(R.id.player).setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH)
            exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
        }
        // The quality menu is built only when the link loaded last had both "vmvm/?vid" and "&q=".
        if (mQualCutEnable) {
            // The text after "&q=" is split on "-", and each letter a to e enables one button.
            // Example link ...&pp=480p&type=.m3u8&q=a-b-d gives [a, b, d], so the 540P and 1080P
            // buttons are hidden.
            var subUrl = mPlayUrl.split("&q=")[1].split("-")
            if (!subUrl.isEmpty()) {
                findViewById<TextView>(R.id.tv_quality).visibility = View.VISIBLE
                if (!subUrl.contains("a")) {
                    findViewById<TextView>(R.id.tv_quality_a).visibility = View.GONE
                }
                if (!subUrl.contains("b")) {
                    findViewById<TextView>(R.id.tv_quality_b).visibility = View.GONE
                }
                if (!subUrl.contains("c")) {
                    findViewById<TextView>(R.id.tv_quality_c).visibility = View.GONE
                }
                if (!subUrl.contains("d")) {
                    findViewById<TextView>(R.id.tv_quality_d).visibility = View.GONE
                }
                if (!subUrl.contains("e")) {
                    findViewById<TextView>(R.id.tv_quality_e).visibility = View.GONE
                }
                findViewById<TextView>(R.id.tv_quality).setOnClickListener {
                    findViewById<LinearLayout>(R.id.ll_quality).visibility = View.VISIBLE
                }
                // subStr is the text between "&pp=" and "&type=."; with the example link it is
                // "480p", and choosing 720P swaps it for "720p". The link must contain "&pp=", or
                // the [1] index throws.
                var subStr = mPlayUrl.split("&pp=")[1].split("&type=.")[0]
                findViewById<TextView>(R.id.tv_quality_a).setOnClickListener {
                    findViewById<TextView>(R.id.tv_quality).setText("240P")
                    findViewById<LinearLayout>(R.id.ll_quality).visibility = View.GONE
                    var replaced = mPlayUrl.replace(subStr,"240p")
                    var currentposition = exoPlayer.getCurrentPosition()
                    // mPlayUrl is not reassigned here, so each quality choice rewrites the
                    // episode's original URL and subStr still matches on later choices. The new
                    // source continues from the current position.
                    loadMediaSource(replaced, true, currentposition)
                }
                findViewById<TextView>(R.id.tv_quality_b).setOnClickListener {
                    findViewById<TextView>(R.id.tv_quality).setText("360P")
                    findViewById<LinearLayout>(R.id.ll_quality).visibility = View.GONE
                    var replaced = mPlayUrl.replace(subStr,"360p")
                    var currentposition = exoPlayer.getCurrentPosition()
                    loadMediaSource(replaced, true, currentposition)
                }
                findViewById<TextView>(R.id.tv_quality_c).setOnClickListener {
                    findViewById<TextView>(R.id.tv_quality).setText("540P")
                    findViewById<LinearLayout>(R.id.ll_quality).visibility = View.GONE
                    var replaced = mPlayUrl.replace(subStr,"540p")
                    var currentposition = exoPlayer.getCurrentPosition()
                    loadMediaSource(replaced, true, currentposition)
                }
                findViewById<TextView>(R.id.tv_quality_d).setOnClickListener {
                    findViewById<TextView>(R.id.tv_quality).setText("720P")
                    findViewById<LinearLayout>(R.id.ll_quality).visibility = View.GONE
                    var replaced = mPlayUrl.replace(subStr,"720p")
                    var currentposition = exoPlayer.getCurrentPosition()
                    loadMediaSource(replaced, true, currentposition)
                }
                findViewById<TextView>(R.id.tv_quality_e).setOnClickListener {
                    findViewById<TextView>(R.id.tv_quality).setText("1080P")
                    findViewById<LinearLayout>(R.id.ll_quality).visibility = View.GONE
                    var replaced = mPlayUrl.replace(subStr,"1080p")
                    var currentposition = exoPlayer.getCurrentPosition()
                    loadMediaSource(replaced, true, currentposition)
                }
            }
        }
        // The CC button appears only when vnote is non-empty and the current episode is in
        // subtitleIds; otherwise loadMediaSource has hidden it.
        if (playModel!!.vnote!!.length>0){
            if (subtitleIds.contains("" + (playModel.cpos!! + 1))) {
                findViewById<TextView>(R.id.tv_cc).visibility = View.VISIBLE
            }
        }
        findViewById<TextView>(R.id.tv_cc).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_cczone).visibility = View.VISIBLE
        }
        if (subtitleList!=null){
            findViewById<TextView>(R.id.tv_cc_oh).setOnClickListener {
                selectedSubtitle = "otherx"
                selectSubtitleTrack(selectedSubtitle)
            }
            // The number of buttons follows the list size: one entry labels tv_cc_en, and two or
            // three entries label tv_cc_en and tv_cc_zh with the first two names. Other sizes
            // leave the buttons as the layout has them.
            when(subtitleList.size){
                1-> {
                    findViewById<TextView>(R.id.tv_cc_en).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_cc_en).text = subtitleList.get(0)
                    findViewById<TextView>(R.id.tv_cc_en).setOnClickListener {
                        selectedSubtitle = subtitleList.get(0)
                        selectSubtitleTrack(selectedSubtitle)
                    }
                }
                2-> {
                    findViewById<TextView>(R.id.tv_cc_en).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_cc_zh).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_cc_en).text = subtitleList.get(0)
                    findViewById<TextView>(R.id.tv_cc_zh).text = subtitleList.get(1)
                    findViewById<TextView>(R.id.tv_cc_en).setOnClickListener {
                        selectedSubtitle = subtitleList.get(0)
                        selectSubtitleTrack(selectedSubtitle)
                    }
                    findViewById<TextView>(R.id.tv_cc_zh).setOnClickListener {
                        selectedSubtitle = subtitleList.get(1)
                        selectSubtitleTrack(selectedSubtitle)
                    }
                }
                3-> {
                    findViewById<TextView>(R.id.tv_cc_en).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_cc_zh).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_cc_en).text = subtitleList.get(0)
                    findViewById<TextView>(R.id.tv_cc_zh).text = subtitleList.get(1)
                    findViewById<TextView>(R.id.tv_cc_en).setOnClickListener {
                        selectedSubtitle = subtitleList.get(0)
                        selectSubtitleTrack(selectedSubtitle)
                    }
                    findViewById<TextView>(R.id.tv_cc_zh).setOnClickListener {
                        selectedSubtitle = subtitleList.get(1)
                        selectSubtitleTrack(selectedSubtitle)
                    }
                }
            }
        }
    }

    /**
     * Posts a sent danmaku to MemberApi with the user code from prefs (default "000"), the video
     * id, cpos, the time in whole seconds and the current color. Example: 83,450 ms is sent as
     * "83".
     */
    fun sendDanmaku(danmuText: String, danmuTime: Long) {
        val usercode = PrefsUtil.getString("usercode", "000", this)
        RetrofitClient.getRetrofit().create(MemberApi::class.java).sendDanmu(
            "17",
            "YOUR_API_TOKEN",
            usercode,
            playModel.vid.toString(),
            playModel.cpos.toString(),
            (danmuTime / 1000).toString(),
            "1",
            "20",
            mCurrentDanmuColor.toString(),
            danmuText
                ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(DanmakuSendObserver())
    }

    /**
     * Reports vid, name, picture, cpos and position to HistoryApi. Nothing is sent without a
     * stored user code or at the very start, and any exception, including a null vname or pic, is
     * swallowed.
     */
    fun saveHistory() {
        try {
            val userCode = PrefsUtil.getString("usercode", "", this)
            if (userCode.length > 0) {
                val vid = playModel.vid
                val vName = playModel.vname
                val picUrl = playModel.pic
                val cPos = playModel!!.cpos
                var duration: Long = 0
                try {
                    duration = exoPlayer!!.getCurrentPosition()
                } catch (e: Exception) {
                }
                // Only the first episode at position 0 is skipped; cpos 1 at position 0 is still
                // reported.
                if (cPos == 0 && duration == 0L) {
                    return
                }
                RetrofitClient.getRetrofit().create(HistoryApi::class.java)
                    .addHistory(
                        "17",
                        "YOUR_API_TOKEN",
                        userCode,
                        "" + vid,
                        vName!!,
                        picUrl!!,
                        "" + cPos,
                        "" + duration
                    ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(HistorySaveObserver())
            }
        } catch (e: Exception) {
        }
    }

    /**
     * While locked, back does nothing. Otherwise it leaves landscape, or in portrait it returns
     * the result and finishes, like the back arrow.
     */
    override fun onBackPressed() {
        // The danmaku view is released only when back leaves the screen, not when the locked screen
        // ignores it or landscape returns to portrait.
        if (!isLock && requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && findViewById<DanmakuView>(R.id.mDanmakuView) != null) {
            findViewById<DanmakuView>(R.id.mDanmakuView).release()
        }
        if (!isLock) {
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                resetControls()
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                canBack = true
                try {
                    var intent : Intent = Intent()
                    var position = 0L
                    try {
                        position = exoPlayer!!.getCurrentPosition()
                    } catch (e: Exception) {
                    }
                    // The caller always receives result code 213. "newpos" carries cpos and the
                    // position as strings. If building it throws, an empty Intent is sent
                    // instead.
                    intent.putExtra("newpos",OneHistoryBean(200, OneHistoryBean.InfoBean(playModel.cpos.toString(),position.toString())))
                    setResult(213,intent)
                }catch (e:Exception){
                    setResult(213,Intent())
                }
                finish()
            }
        }
    }

    override fun onDestroy() {
        // The player gets release() before super.onDestroy, while the activity's views still exist.
        exoPlayer!!.release()
        if (findViewById<DanmakuView>(R.id.mDanmakuView) != null) {
            findViewById<DanmakuView>(R.id.mDanmakuView).release()
        }
        super.onDestroy()
    }

    /**
     * Stops play intent, reports history only on the back path, then pauses a prepared danmaku
     * view.
     */
    override fun onPause() {
        if (exoPlayer!!.isPlaying()) {
            // The position that saveHistory reads is taken after this call.
            exoPlayer!!.setPlayWhenReady(false)
        }
        if (canBack) {
            saveHistory()
        }
        super.onPause()
        if (findViewById<DanmakuView>(R.id.mDanmakuView) != null){
            if (findViewById<DanmakuView>(R.id.mDanmakuView).isPrepared()){
                findViewById<DanmakuView>(R.id.mDanmakuView).pause()
            }}
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Builds a parser from the response stream with the loader for TAG_ACFUN. A load error is
     * printed, and the parser is still built from whatever data source the loader holds.
     */
    private fun loadDanmakuParser(stream: InputStream?): BaseDanmakuParser {
        if (stream == null) {
            // With no stream, an EmptyDanmakuParser is returned in place of a DanmakuParser, and
            // nothing from the response is loaded.
            return EmptyDanmakuParser()
        }
        val loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_ACFUN)
        try {
            loader.load(stream)
        } catch (e: IllegalDataException) {
            e.printStackTrace()
        }
        val parser = DanmakuParser()
        val dataSource = loader.getDataSource()
        parser.load(dataSource)
        return parser
    }

    /**
     * Creates one danmaku of type 1 from the context's factory, styles it, adds it at the view's
     * current time, then sends it; the send dialog passes false for forceLive.
     */
    private fun showDanmaku(danmuText: String, forceLive: Boolean) {
        try {
            val danmu = danmuContext!!.mDanmakuFactory.createDanmaku(1)
            if (findViewById<DanmakuView>(R.id.mDanmakuView) == null) {
                return
            }
            danmu.text = danmuText
            danmu.padding = 5
            danmu.priority = 0
            danmu.isLive = forceLive
            // The time comes from the danmaku view's clock rather than the player, and sendDanmaku
            // gets the same value, converted to seconds.
            danmu.setTime(findViewById<DanmakuView>(R.id.mDanmakuView).currentTime)
            danmu.textSize = 68.0f
            danmu.textColor = mCurrentDanmuColor
            // The item is added to the local view before sendDanmaku, so showing it does not
            // wait on the network. Any exception here is swallowed.
            findViewById<DanmakuView>(R.id.mDanmakuView).addDanmaku(danmu)
            sendDanmaku(danmuText, findViewById<DanmakuView>(R.id.mDanmakuView).currentTime)
        } catch (e: Exception) {
        }
    }

    /**
     * Dialog builder whose content is a single EditText. inputView is assigned while the dialog
     * builds its content, so the actions and showKeyboard read it only after create().
     */
    class DanmakuSendDialog(context: Context) : QMUIDialog.AutoResizeDialogBuilder(context) {
        lateinit var inputView: EditText

        override fun onBuildContent(dialog: QMUIDialog, context: Context): View {
            val container = LinearLayout(context)
            container.orientation = LinearLayout.VERTICAL
            container.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            // 20 dp of padding on every side around the input.
            val spacing = QMUIDisplayHelper.dp2px(context, 20)
            container.setPadding(spacing, spacing, spacing, spacing)
            inputView = AppCompatEditText(context)
            QMUIViewHelper.setBackgroundKeepingPadding(
                inputView, QMUIDrawableHelper.getVectorDrawable(context, 2131231032)
            )
            inputView.setHintTextColor(Color.parseColor("#000000"))
            inputView.setTextColor(Color.parseColor("#000000"))
            inputView.setHint(context.getString(2131886276))
            // The input fills the width, is 50 dp tall and has a 15 dp bottom margin; its text and
            // hint are black.
            val inputLP = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                QMUIDisplayHelper.dpToPx(50)
            )
            inputLP.bottomMargin = QMUIDisplayHelper.dp2px(context, 15)
            inputView.layoutParams = inputLP
            container.addView(inputView)
            return container
        }
    }
}
