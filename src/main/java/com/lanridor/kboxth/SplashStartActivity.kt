/*
 * Shows the splash layout and starts the IronSource SDK for interstitial, rewarded video and
 * banner units. Then, after a one-second wait on the main thread, it opens MainActivity and closes
 * itself.
 */
package com.lanridor.kboxth

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ironsource.mediationsdk.IronSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashStartActivity : AppCompatActivity() {
    private var splashJob: Job? = null

    fun onSplashDelay() {
    }

    fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // finish removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_start)

        IronSource.init(
            this,
            "YOUR_IRONSOURCE_APP_KEY",
            IronSource.AD_UNIT.INTERSTITIAL,
            IronSource.AD_UNIT.REWARDED_VIDEO,
            IronSource.AD_UNIT.BANNER
        )

        // The job is kept so onDestroy can cancel it. Both dispatchers are Main, so the hook and
        // the wait finish before startMainActivity runs.
        splashJob = CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.Main) {
                onSplashDelay()
                delay(1000) // 延迟1秒
            }
            startMainActivity()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving during the delay (Back) opens no main screen afterwards.
        splashJob?.cancel()
    }
}
