/*
 * Lists stored downloads and lets the user select and remove them, reloading when the download
 * tracker reports a change. loadDownloads reads the download index into the shared downloads list
 * and hands it to a LocalVidAdapter. The manager toggle switches the adapter into edit mode and
 * shows the tool bar. The tool bar's select-all and delete actions work on the adapter's selected
 * ids, and removal goes through DemoDownloadService. An interstitial is loaded at start and shown
 * when a child activity returns result code 216.
 */
package com.lanridor.kboxth.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.offline.DefaultDownloadIndex
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadService
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.InterstitialListener
import com.lanridor.kboxth.MyApplication
import com.lanridor.kboxth.R
import com.lanridor.kboxth.alladapter.LocalVidAdapter
import com.lanridor.kboxth.exodownutils.DemoDownloadService
import d.g.a.b.DownloadTracker

class DownItemActivity : AppCompatActivity() {

    /**
     * Created on first use by getDatabaseProvider and reused for every later index read.
     */
    private lateinit var databaseProvider: DatabaseProvider
    private var adapter: LocalVidAdapter? = null
    /**
     * Passed to each adapter that loadDownloads builds, and cleared and refilled in place on every
     * reload.
     */
    private val downloads = ArrayList<Download>()
    private var trackerListener: DownloadTracker.Listener? = null

    fun getDatabaseProvider(): DatabaseProvider {
        if (!::databaseProvider.isInitialized) {
            databaseProvider = ExoDatabaseProvider(this)
        }
        return databaseProvider
    }

    fun getAdapter(): LocalVidAdapter? {
        return adapter
    }

    private fun loadDownloads() {
        if (downloads.size > 0)
            downloads.clear()

        // use closes the cursor even if reading throws. Only completed, downloading and queued
        // rows are kept, and rows in other states are left out.
        DefaultDownloadIndex(getDatabaseProvider()).getDownloads().use { cursor ->
            while (cursor.moveToNext()) {
                val download = cursor.download

                if (download.state == Download.STATE_COMPLETED || download.state == Download.STATE_DOWNLOADING ||
                    download.state == Download.STATE_QUEUED
                ) {
                    downloads.add(download)
                } else if (download.state == Download.STATE_REMOVING) {
                    adapter?.notifyDataSetChanged()
                }
            }
        }
        // A new layout manager and adapter are attached only when something was kept. Two
        // completed rows give an adapter over two items, while zero rows leave any earlier adapter
        // in place.
        if (downloads.size > 0) {
            findViewById<RecyclerView>(R.id.rcylist).layoutManager = LinearLayoutManager(this)
            adapter = LocalVidAdapter(
                this,
                downloads
            )
            findViewById<RecyclerView>(R.id.rcylist).adapter = adapter
        }
        // The shown adapter learns of the cleared list too, when no download is left.
        adapter?.notifyDataSetChanged()
    }

    /**
     * Sets the one global interstitial listener and starts a load. Only the closed callback acts,
     * so a fresh ad is requested after each showing.
     */
    fun loadInterstitialAd() {
        // Set interstitial listener and load ad
        IronSource.setInterstitialListener(object : InterstitialListener {
            override fun onInterstitialAdReady() {
            }

            override fun onInterstitialAdLoadFailed(error: IronSourceError) {
            }

            override fun onInterstitialAdOpened() {
            }

            override fun onInterstitialAdClosed() {
                IronSource.loadInterstitial() // Reload for next time
            }

            override fun onInterstitialAdShowSucceeded() {
            }

            override fun onInterstitialAdShowFailed(error: IronSourceError) {
            }

            override fun onInterstitialAdClicked() {
            }
        })
        // Load the ad
        IronSource.loadInterstitial()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An ad is shown only for result code 216, and only when the application reports isIdle
        // and the SDK has one ready.
        if (resultCode == 216) {
            if ((application as MyApplication).isIdle && IronSource.isInterstitialReady()) {
                IronSource.showInterstitial()
            }
        }
    }

    override fun onCreate(mSavedInstanceState: Bundle?) {
        super.onCreate(mSavedInstanceState)
        setContentView(2131558429)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Runs before the tracker listener is registered, so the first list comes straight from
        // the index.
        loadDownloads()

        // Does nothing when no adapter exists. Leaving edit mode also clears select-all and hides
        // the tool bar.
        findViewById<TextView>(R.id.tv_manager).setOnClickListener {
            if (getAdapter() != null) {
                if (getAdapter()!!.isEditMode()) {
                    getAdapter()!!.setEditMode(false)
                    getAdapter()!!.setSelectAll(false)
                    getAdapter()!!.notifyDataSetChanged()
                    findViewById<TextView>(R.id.tv_manager).text = getString(R.string.manager)
                    findViewById<LinearLayout>(R.id.ll_tool).visibility = View.GONE
                } else {
                    getAdapter()!!.setEditMode(true)
                    getAdapter()!!.notifyDataSetChanged()
                    findViewById<TextView>(R.id.tv_manager).text = getString(2131886427)
                    findViewById<LinearLayout>(R.id.ll_tool).visibility = View.VISIBLE
                }
            }
        }

        // Rebuilds the selected id set from scratch. It holds every download's request id when
        // select-all is turned on and is empty when it is off.
        findViewById<LinearLayout>(R.id.ll_allcheck).setOnClickListener {
            getAdapter()!!.setSelectAll(!getAdapter()!!.isSelectAll())
            getAdapter()!!.notifyDataSetChanged()
            if (getAdapter()!!.isSelectAll()) {
                getAdapter()!!.getSelectedIds().clear()
                for (items in getAdapter()!!.getDownloads()) {
                    getAdapter()!!.getSelectedIds().add(items.request.id)
                }
            } else {
                getAdapter()!!.getSelectedIds().clear()
            }
        }

        // Sends one remove request per selected id, with false so the service is not started in
        // the foreground. The list itself is not changed here.
        findViewById<LinearLayout>(R.id.ll_alldel).setOnClickListener {
            if (getAdapter() != null) {
                if (getAdapter()!!.getSelectedIds().size > 0) {
                    for (id in getAdapter()!!.getSelectedIds()) {
                        DownloadService.sendRemoveDownload(
                            this,
                            DemoDownloadService::class.java,
                            id,
                            false
                        )
                    }
                }
            }
            // The reset runs whether or not anything was selected, returning the screen to the
            // non-edit state.
            getAdapter()!!.getSelectedIds().clear()
            getAdapter()!!.setEditMode(false)
            getAdapter()!!.setSelectAll(false)
            getAdapter()!!.notifyDataSetChanged()
            findViewById<TextView>(R.id.tv_manager).text = getString(R.string.manager)
            findViewById<LinearLayout>(R.id.ll_tool).visibility = View.GONE
        }

        // Reload the list whenever the download tracker reports a change
        trackerListener = object : DownloadTracker.Listener {
            override fun onDownloadsChanged() {
                loadDownloads()
            }
        }
        DownloadTracker.getInstance(baseContext).addListener(trackerListener)

        // Load interstitial ad
        loadInterstitialAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the same listener object that onCreate added, so later changes no longer reload
        // this screen.
        DownloadTracker.getInstance(baseContext).removeListener(trackerListener)
    }
}
