/*
 * Plays local video in ExoPlayer, either a LocalPlaylistModel passed as the serializable extra
 * "localvidid" (starting at its vpos index and moving through alist) or a single URI from the
 * intent data. onCreate builds the player, attaches it to the PlayerView, starts the first item
 * and then calls setupControls, which wires buttons, the lock toggle and a GestureDetector for
 * long-press fast-forward and horizontal drag seeking. Gesture state (locked, fastForwarding,
 * seeking, seekPosition) is shared between the gesture callbacks and the raw touch listener, which
 * finishes the gesture on ACTION_UP. The player listener fills in duration, seekStep and
 * screenWidth on the first ready state of each item; drag seeking depends on these values.
 */
package com.lanridor.kboxth.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.lanridor.kboxth.R
import com.lanridor.kboxth.model.LocalPlaylistModel

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.SimpleExoPlayer
import d.app.common.player.PlayerUtil
import app.video.util.ScreenUtil

import java.util.Formatter
import java.util.Locale

import kotlin.math.abs

class LocalPlayActivity : AppCompatActivity() {
    /**
     * Index into playlist.alist of the item now playing; next, auto-advance and loadCurrentVideo
     * all read it.
     */
    var position: Int = 0
    /**
     * Created in onCreate only when the intent carries a playlist extra or data URI; every other
     * method dereferences it with !!.
     */
    var player: SimpleExoPlayer? = null
        private set
    var playlist: LocalPlaylistModel? = null
    /**
     * While true, gestures, the touch listener's seek and fast-forward handling, and back presses
     * are ignored.
     */
    var locked: Boolean = false
    var fastForwarding: Boolean = false
    var seeking: Boolean =  false
    /**
     * Speed chosen from the speed menu; restored after a long-press fast-forward ends, so the 3x
     * boost does not overwrite the user's choice.
     */
    var playbackSpeed: Float = 1f
    /**
     * Seek target in milliseconds, reset to the current position on each ACTION_DOWN and applied
     * with seekTo on ACTION_UP.
     */
    var seekPosition: Long = 0
    /**
     * Milliseconds of media moved per pixel of horizontal drag; 0 until the first ready state of
     * an item.
     */
    var seekStep: Long = 0
    var duration: Long = 0

    var touchStartX:Float = 0f
    var lastTouchX:Float = 0f


    /**
     * Stays 0 until the first ready state, and onScroll only acts when e1.x < screenWidth, so drag
     * seeking does nothing before then.
     */
    var screenWidth:Int  =0
    /**
     * Counts loadCurrentVideo calls, so the playlist listener is added only on the first call.
     */
    var listenerCount: Int = 0

    @SuppressLint("SourceLockedOrientationActivity", "ClickableViewAccessibility")
    private fun setupControls() {
        findViewById<ImageButton>(R.id.exo_next_cp).setOnClickListener {
            // Advances only while a later item exists; on the last item it shows a toast and stays
            // put.
            if (position < playlist!!.alist!!.size - 1) {
                position++
                loadCurrentVideo()
            } else {
                Toast.makeText(this, getString(R.string.pla_next_no), Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<ImageView>(R.id.back).setOnClickListener {
            // Checks the requested orientation, not the device's actual orientation, so only
            // landscape set by this activity counts.
            if (this.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                hideFullscreenControls()
                this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                // Outside landscape, back closes the activity with result code 216.
                setResult(216, Intent())
                finish()
            }
        }
        findViewById<ImageButton>(R.id.exo_rotate).setOnClickListener {
            if (this.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                hideFullscreenControls()
                this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                showFullscreenControls()
                this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
        // Re-applies immersive mode whenever the controller hides, because showing controls can
        // bring the system bars back.
        findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.eplayer).setControllerVisibilityListener(
            PlayerControlView.VisibilityListener {
                if (it == View.GONE) {
                    hideSystemUi()
                }
            })


        val gestureDetectorCompat   =  GestureDetector(this,object : GestureDetector.SimpleOnGestureListener(){
            override fun onLongPress(e: MotionEvent?) {
                // Long-press only counts in landscape when unlocked; it plays at 3x until the
                // touch listener sees ACTION_UP and restores playbackSpeed.
                if (!locked && requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    fastForwarding = true;
                    findViewById<TextView>(R.id.tv_fivejump).visibility  = View.VISIBLE;
                    findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.eplayer).showController()
                    var param = PlaybackParameters(3f,1f)
                    player!!.setPlaybackParameters(param)

                }
                super.onLongPress(e)
            }

            @SuppressLint("SetTextI18n")
            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent?,
                distanceX: Float,
                distanceY: Float
            ): Boolean {


                if (!locked && requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {


                    // Requires screenWidth to be set, which happens on the first ready state.
                    if (e1!!.x < screenWidth) {

                        findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.eplayer).showController()
                        // 计算滑动距离
                        val dx = e2!!.x - e1.x;
                        val dy = e2!!.y - e1.y;
                        // Only mostly horizontal drags seek; vertical drags are ignored.
                        if (abs(dx) > abs(dy)) {
                            seeking  = true
                            // distanceX is the previous x minus the current x, so a rightward drag
                            // is negative and moves forward. Example: seekStep 69 and a 10 px move
                            // to the right give distanceX -10, adding 690 ms. toLong() truncates,
                            // so a step under 1 px (such as -0.7) adds nothing.
                            seekPosition -= seekStep * distanceX.toLong()
                            // Past the end the target snaps to one second before duration. For
                            // example, with a duration of 600000, a target of 600500 becomes
                            // 599000; negative targets become 0.
                            if (seekPosition > duration) {
                                seekPosition = duration - 1000
                            }
                            if (seekPosition <= 0) {
                                seekPosition = 0
                            }
                            findViewById<RelativeLayout>(R.id.rl_touchtime).visibility =
                                View.VISIBLE
                            // Shows the target and total length, for example "01:05/10:00" for
                            // 65000 and 600000 ms.
                            findViewById<TextView>(R.id.tv_tdtime).text =
                                Util.getStringForTime(
                                    StringBuilder(),
                                    Formatter(StringBuilder(), Locale.getDefault()),
                                    seekPosition
                                ) + "/" + Util.getStringForTime(
                                    StringBuilder(),
                                    Formatter(StringBuilder(), Locale.getDefault()),
                                    duration
                                )
                            }

                    }

                }
                // Always consumes the scroll, even when no seek occurs.
                return true
            }


            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                // A tap first closes an open speed menu, then an open aspect menu, and only
                // otherwise passes the tap to the PlayerView's click handling.
                if (findViewById<LinearLayout>(R.id.ll_speed).visibility == View.VISIBLE){
                    findViewById<LinearLayout>(R.id.ll_speed).visibility = View.GONE
                }
                else if (findViewById<LinearLayout>(R.id.ll_screenpro).visibility == View.VISIBLE){

                    findViewById<LinearLayout>(R.id.ll_screenpro).visibility = View.GONE

                }
                else{
                    findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.eplayer).performClick()

                }

               return super.onSingleTapConfirmed(e)
            }



        })

        // Runs every event through the gesture detector first, so onLongPress and onScroll have
        // set their flags before ACTION_UP is checked here. Returning true consumes every event,
        // so the PlayerView's own touch handling does not run; taps reach it only through
        // performClick.
        findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.eplayer).setOnTouchListener { v, event ->
            gestureDetectorCompat.onTouchEvent(event)
            if (!locked){

                // Only one gesture is finished per ACTION_UP; fast-forward takes priority over a
                // pending seek.
                if (event.action  == MotionEvent.ACTION_UP && fastForwarding ){
                    fastForwarding = false
                    findViewById<TextView>(R.id.tv_fivejump).visibility  = View.GONE;
                    var param = PlaybackParameters(playbackSpeed,1f)
                    player!!.setPlaybackParameters(param)

                }
                else if(event.action == MotionEvent.ACTION_UP && seeking){
                    seeking = false
                    findViewById<RelativeLayout>(R.id.rl_touchtime).visibility = View.GONE
                    // The seek is applied once on release rather than on each scroll event; the
                    // overlay only previewed it.
                    player!!.seekTo(seekPosition)
                }



                if (event.action == MotionEvent.ACTION_DOWN) {
                    // 获取触摸点的初始位置
                    touchStartX = event.x
                    lastTouchX = event.x
                    // Each drag starts from the current playback position, so seeks are relative
                    // to where playback is now.
                    seekPosition = player!!.currentPosition


                }
            }




            return@setOnTouchListener true
        }



        findViewById<ImageView>(R.id.ib_lock).setOnClickListener {

            // Unlocking restores the top and bottom bars and shows the controller; locking hides
            // both bars, leaving only the lock icon to tap.
            if (locked){
                locked = false
                Glide.with(this).load(R.drawable.exo_controls_lock).into(findViewById<ImageView>(R.id.ib_lock))
                findViewById<RelativeLayout>(R.id.rl_bottombar).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_topbar).visibility = View.VISIBLE
                findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.eplayer).showController()


            }
            else{
                locked = true
                Glide.with(this).load(R.drawable.exo_controls_lockports).into(findViewById<ImageView>(R.id.ib_lock))

                findViewById<RelativeLayout>(R.id.rl_bottombar).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_topbar).visibility = View.GONE

            }

        }
    }

    @Suppress("deprecation")
    fun showFullscreenControls() {
        // Reveals the lock, speed and aspect buttons used in landscape and binds their handlers.
        // Each call sets the listeners again, replacing the previous ones.
        findViewById<ImageView>(R.id.ib_lock).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_speed).visibility  = View.VISIBLE
        findViewById<TextView>(R.id.tv_screenbili).visibility = View.VISIBLE
        // The speed and aspect labels only open their menus; the items inside apply the choice and
        // close the menu.
        findViewById<TextView>(R.id.tv_speed).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_speed).visibility = View.VISIBLE;
        }
        findViewById<TextView>(R.id.tv_screenbili).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_screenpro).visibility = View.VISIBLE;
        }
        findViewById<TextView>(R.id.tv_sp_a).setOnClickListener {
            findViewById<TextView>(R.id.tv_speed).text = "0.75X";

             // Stored as well as applied, so the touch listener can restore this speed after a
             // long-press fast-forward.
             playbackSpeed = 0.75f;
            val param = PlaybackParameters(playbackSpeed, 1f)
            this.player!!.setPlaybackParameters(param);

            findViewById<LinearLayout>(R.id.ll_speed).visibility = View.GONE;
        }


        findViewById<TextView>(R.id.tv_sp_b).setOnClickListener {

            findViewById<TextView>(R.id.tv_speed).text = "1.00X";

            playbackSpeed = 1f;
            var param = PlaybackParameters(playbackSpeed,1f);
            this.player!!.setPlaybackParameters(param);

            findViewById<LinearLayout>(R.id.ll_speed).visibility = View.GONE;
        }


        findViewById<TextView>(R.id.tv_sp_c).setOnClickListener {

            findViewById<TextView>(R.id.tv_speed).text = "1.25X";

            playbackSpeed = 1.25f;
            var param = PlaybackParameters(playbackSpeed,1f);
            this.player!!.setPlaybackParameters(param);
            findViewById<LinearLayout>(R.id.ll_speed).visibility = View.GONE;
        }



        findViewById<TextView>(R.id.tv_sp_d).setOnClickListener {

            findViewById<TextView>(R.id.tv_speed).text = "1.50X";

            playbackSpeed = 1.5f;
            var param = PlaybackParameters(playbackSpeed,1f);
            this.player!!.setPlaybackParameters(param);
            findViewById<LinearLayout>(R.id.ll_speed).visibility = View.GONE;
        }

        findViewById<TextView>(R.id.tv_sp_e).setOnClickListener {

            findViewById<TextView>(R.id.tv_speed).text = "2.00X";

            playbackSpeed = 2f;
            var param = PlaybackParameters(playbackSpeed,1f);
            this.player!!.setPlaybackParameters(param);
            findViewById<LinearLayout>(R.id.ll_speed).visibility = View.GONE;
        }


        // video scaling mode: 1 = scale to fit, 2 = scale to fit with cropping
        findViewById<TextView>(R.id.tv_spro_a).setOnClickListener {
            // FILL stretches the video to the view and ignores the aspect ratio.
            findViewById<TextView>(R.id.tv_screenbili).text = getString(R.string.pla_scbi_a)
            findViewById<LinearLayout>(R.id.ll_screenpro).visibility = View.GONE;
            findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.eplayer).setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)
            this.player!!.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        }
        findViewById<TextView>(R.id.tv_spro_b).setOnClickListener {
            findViewById<TextView>(R.id.tv_screenbili).text = getString(R.string.pla_scbi_b)
            findViewById<LinearLayout>(R.id.ll_screenpro).visibility = View.GONE
            // FIT keeps the aspect ratio and leaves empty borders where the shapes differ.
            findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.eplayer).setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
            this.player!!.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        }
        findViewById<TextView>(R.id.tv_spro_c).setOnClickListener {
            findViewById<TextView>(R.id.tv_screenbili).text = getString(R.string.pla_scbi_c)
            findViewById<LinearLayout>(R.id.ll_screenpro).visibility = View.GONE
            // FIXED_WIDTH matches the view width, and the cropping scaling mode lets the height
            // overflow.
            findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.eplayer).setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH)
            this.player!!.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        }

    }

    @Suppress("deprecation")
    fun hideSystemUi() {
        // The LAYOUT flags keep the content laid out as if the bars were hidden, so the video does
        // not jump when they appear. IMMERSIVE keeps the bars hidden until the user swipes from an
        // edge.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE)

    }

    @Suppress("deprecation")
    fun hideFullscreenControls() {
        // Leaving fullscreen also clears locked and closes both menus, so portrait never starts in
        // a locked or half-open state.
        hideSystemUi()
        findViewById<ImageView>(R.id.ib_lock).visibility  = View.GONE;
        locked = false
        findViewById<TextView>(R.id.tv_speed).visibility  = View.GONE;
        findViewById<TextView>(R.id.tv_screenbili).visibility  = View.GONE;
        findViewById<LinearLayout>(R.id.ll_speed).visibility = View.GONE;
        findViewById<LinearLayout>(R.id.ll_screenpro).visibility = View.GONE
    }



    override fun onPause() {
        // Stops playback by clearing playWhenReady; the player and its position stay in place.
        if (player!!.isPlaying) {
            player!!.playWhenReady = false
        }
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player's resources; it must not be used after this.
        player!!.release()
    }

    override fun onBackPressed() {
        // While locked, back presses do nothing. Otherwise back first leaves landscape, and only a
        // back press in portrait finishes with result code 216.
        if (!locked){
        if (this.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            hideFullscreenControls()
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            setResult(216, Intent())
            finish()

        }
        }
    }


    /**
     * Prepares and starts alist[position]; callers must set position first. Zeroing duration and
     * seekStep here makes the shared listener recompute them on this item's first ready state.
     */
    fun loadCurrentVideo() {

        @Suppress("DEPRECATION")
        val mediaitem = playlist!!.alist!![position]
        findViewById<TextView>(R.id.name).text = mediaitem.vname
        duration = 0
        seekStep = 0
        // The item's vname is the request id and vuri its URI; the media source reads through the
        // factory from PlayerUtil.buildCacheDataSourceFactory.
        val mediaSource = DownloadHelper.createMediaSource(
            DownloadRequest.Builder(

                mediaitem.vname!!,

               Uri.parse(mediaitem.vuri!!) ).build(), PlayerUtil.buildCacheDataSourceFactory(this)
        )

        player!!.prepare(mediaSource)

        player!!.playWhenReady = true

        // The post-increment is 0 only on the first call, so one listener serves every item.
        // Without this check, each next or auto-advance would add another listener, and one
        // STATE_ENDED would advance several times.
        if (listenerCount++ == 0) player!!.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // 2 = buffering, 3 = ready, 4 = ended
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        // The spinner stays visible until STATE_READY hides it.
                        findViewById<ProgressBar>(R.id.pbload).visibility = View.VISIBLE;
                        return
                    }

                    Player.STATE_READY ->  {
                        if (duration == 0L && seekStep == 0L){

                            duration =  player!!.duration
                            screenWidth = ScreenUtil.getScreenWidth(this@LocalPlayActivity)
                            // Set on each item's first ready state, while both values are still 0.
                            // Example: duration 600000 ms and screenWidth 1080 give 600000 / 8640
                            // = 69 ms per pixel. Integer division makes this 0 for clips shorter
                            // than screenWidth*8 ms, and then horizontal drags leave seekPosition
                            // unchanged.
                            seekStep = duration/(screenWidth*8)
                        }

                        findViewById<ProgressBar>(R.id.pbload).visibility = View.GONE
                    }

                    Player.STATE_ENDED ->  {
                        // When an item ends, the next one is loaded through this method. On the
                        // last item a toast is shown and playback stays ended.
                        if(position < playlist!!.alist!!.size - 1){
                            position+=1
                            loadCurrentVideo()
                        }else
                        {
                            Toast.makeText(this@LocalPlayActivity, getString(R.string.pla_next_no), Toast.LENGTH_SHORT).show()
                        }
                    }

                }

            }

        })

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local_play)
        // Playlist mode is chosen first; a data URI is used only when there is no "localvidid"
        // extra. With neither, no player is created.
        if (intent.hasExtra("localvidid")) {
            playlist =
                intent.getSerializableExtra("localvidid") as LocalPlaylistModel
            player = SimpleExoPlayer.Builder(this).build()
            findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.eplayer).setPlayer(player)
            // position must be set before loadCurrentVideo, which reads it.
            position = playlist!!.vpos!!
            loadCurrentVideo()
            // Controls are wired after the player exists, since their handlers dereference it.
            setupControls()
        }
        else if (intent.data != null){
            // A single URI has no next item, so the next button is hidden.
            findViewById<ImageButton>(R.id.exo_next_cp).visibility = View.GONE
            player = SimpleExoPlayer.Builder(this).build()
            findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.eplayer).setPlayer(player)
            // Plain progressive source with user agent "kbox", without the download request path
            // used for playlists.
            val dataSourceFactory = DefaultDataSourceFactory(this,"kbox")
            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource((intent.data!!))
            player!!.prepare(mediaSource)

            player!!.playWhenReady = true

            // Added once here, since this path never calls loadCurrentVideo. It repeats the
            // playlist listener's buffering and ready handling, but at the end it only shows the
            // toast.
            player!!.addListener(object : Player.EventListener {
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    // 2 = buffering, 3 = ready, 4 = ended
                    when (playbackState) {
                        Player.STATE_BUFFERING -> {
                            findViewById<ProgressBar>(R.id.pbload).visibility = View.VISIBLE;
                            return
                        }

                        Player.STATE_READY ->  {
                            if (duration == 0L && seekStep == 0L){

                                duration =  player!!.duration
                                screenWidth = ScreenUtil.getScreenWidth(this@LocalPlayActivity)
                                seekStep = duration/(screenWidth*8)
                            }

                            findViewById<ProgressBar>(R.id.pbload).visibility = View.GONE
                        }

                        Player.STATE_ENDED ->  {
                            Toast.makeText(this@LocalPlayActivity, getString(R.string.pla_next_no), Toast.LENGTH_SHORT).show()
                        }


                    }
                }

            })
            setupControls()

        }
    }

}
