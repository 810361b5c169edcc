/*
 * Application class that keeps one integer state, where 0 means idle, and at startup registers
 * IronSource rewarded-video and interstitial listeners whose callbacks all do nothing.
 */
package com.lanridor.kboxth;

import android.app.Application;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class MyApplication extends Application {

  /**
   * Starts at 0, so isIdle is true until setState stores another value.
   */
  public int state = 0;

  public Boolean isIdle() {
      // Returns a boxed Boolean that is true only when state equals 0.
      return state == 0;
  }

  public void setState(int state) {
      // Accepts any integer without checks. Only 0 counts as idle for isIdle.
      this.state = state;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Each rewarded-video callback, including reward grants and show failures, is left empty, so
    // these events have no effect.
    IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdClosed() {}

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {}

            @Override
            public void onRewardedVideoAdStarted() {}

            @Override
            public void onRewardedVideoAdEnded() {}

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {}

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {}

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {}

            @Override
            public void onRewardedVideoAdOpened() {}
        }
      );

      // MainActivity.loadInterstitialAd registers its own listener later. Until then, interstitial
      // events reach these empty callbacks.
      IronSource.setInterstitialListener(new InterstitialListener() {
              @Override
              public void onInterstitialAdReady() {}
              @Override
              public void onInterstitialAdLoadFailed(IronSourceError error) {}
              @Override
              public void onInterstitialAdOpened() {}
              @Override
              public void onInterstitialAdClosed() {}
              @Override public void onInterstitialAdShowFailed(IronSourceError error) {}
              @Override
              public void onInterstitialAdClicked() {}
              @Override public void onInterstitialAdShowSucceeded() {}
          }
        );
  }
}
