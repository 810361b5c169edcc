/*
 * Hosts a three-page ViewPager2 tied to a bottom navigation bar, so that choosing a tab moves the
 * pager and swiping the pager checks the matching tab. On creation it resumes pending ExoPlayer
 * downloads, starts loading an IronSource interstitial and asks the server for update information.
 * If the answer carries a version newer than the installed one, a QMUI dialog offers to open the
 * given link. The update request's Disposable is kept so onDestroy can cut it off.
 */
package com.lanridor.kboxth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ironsource.mediationsdk.IronSource;
import com.lanridor.kboxth.exodownutils.DemoDownloadService;
import com.lanridor.kboxth.fragment.AccountFragment;
import com.lanridor.kboxth.fragment.HomePageFragment;
import com.lanridor.kboxth.fragment.IndexFragment;
import com.lanridor.kboxth.model.BanbenBean;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import app.video.api.RetrofitClient;
import app.video.api.VideoApi;
import app.video.util.Md5Util;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public final class MainActivity extends AppCompatActivity {
    /**
     * Theme resource passed to QMUIDialog's create when the update dialog is built.
     */
    public final int themeResId = 2131951964;
    /**
     * Created lazily by findCachedView on first use, keyed by view id.
     */
    public HashMap viewCache;
    /**
     * Filled in onSubscribe when checkVersion subscribes, and disposed in onDestroy.
     */
    public Disposable updateRequest;

    public static final class NavPageAdapter extends FragmentStateAdapter {
        public NavPageAdapter(MainActivity context) {
            super(context);
        }

        @Override
        public Fragment createFragment(int i) {
            // Position 0 gives HomePageFragment, 1 gives IndexFragment, 2 gives AccountFragment,
            // and any other value falls back to HomePageFragment.
            return i != 0 ? i != 1 ? i != 2 ? new HomePageFragment() : new AccountFragment() :
                    new IndexFragment() : new HomePageFragment();
        }

        @Override
        public int getItemCount() {
            // Must match the number of bottom-menu items, because onPageSelected looks up the menu
            // item at the same index.
            return 3;
        }
    }

    public static final void handleUpdate(MainActivity mainActivity, BanbenBean banbenBean) {
        mainActivity.showUpdateDialog(banbenBean);
    }

    public final void checkVersion() {
        // The request runs on the IO scheduler, and its result is delivered on the main thread so
        // the dialog can be built there.
        RetrofitClient.Companion.getRetrofit().create(VideoApi.class).getUpdateDialog("17")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BanbenBean>() {
            @Override
            public void onNext(BanbenBean t) {
                // A version of 0 is treated as no update. showUpdateDialog still checks any other
                // value against the installed version code.
                if (t.getV() != 0) {
                    MainActivity.handleUpdate(MainActivity.this, t);
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable error) {
            }

            @Override
            public void onSubscribe(Disposable d) {
                updateRequest = d;
            }
        });
    }

    public final void startDownloadService() {
        try {
            // Asks DemoDownloadService to resume queued downloads without starting it in the
            // foreground. Any exception is swallowed so that startup continues.
            DownloadService.sendResumeDownloads(getBaseContext(), DemoDownloadService.class, false);
        } catch (Exception e) {
        }
    }

    public final void loadInterstitialAd() {
        IronSource.setInterstitialListener(new InterstitialAdListener());
        IronSource.loadInterstitial();
    }

    public final void showUpdateDialog(BanbenBean banbenBean) {
        // A dialog appears only for a strictly newer version. For example, server 18 against
        // installed 17 shows it, while 17 against 17 does not.
        if (banbenBean.getV() > Md5Util.INSTANCE.getVersionCode(this)) {
            QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
            builder.setMessage(banbenBean.getDes());
            builder.setTitle(banbenBean.getTitle());
            // The first button only closes the dialog.
            builder.addAction(getString(2131886128), DismissClickListener.instance);
            builder.addAction(getString(2131886278), new QMUIDialogAction.ActionListener() {
                @Override
                public final void onClick(QMUIDialog dialog, int i) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    // Opens the server's link with whatever app handles ACTION_VIEW. If no app can
                    // take it, startActivity's exception is ignored.
                    intent.setData(Uri.parse(banbenBean.getLinks()));
                    try {
                        MainActivity.this.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
            builder.create(this.themeResId).show();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131558435);
        // Views are fetched through findCachedView, so repeated lookups of the same id reuse the
        // first result.
        ViewPager2 viewPager2 = (ViewPager2) findCachedView(R.id.viewpager);
        viewPager2.setAdapter(new NavPageAdapter(this));
        ((BottomNavigationView) findCachedView(R.id.nav)).setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public final boolean onNavigationItemSelected(MenuItem it) {
                ViewPager2 pager = (ViewPager2) MainActivity.this.findCachedView(R.id.viewpager);
                // The tapped item's menu order is used as the page index, so item orders must run
                // 0, 1 and 2 to line up with createFragment.
                pager.setCurrentItem(it.getOrder());
                return true;
            }
        });
        ((ViewPager2) findCachedView(R.id.viewpager)).registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int i) {
                BottomNavigationView view = (BottomNavigationView) MainActivity.this.findCachedView(R.id.nav);
                // Syncs in the other direction: the page position picks the menu item by position,
                // which keeps the tab bar right after swipes.
                MenuItem item = view.getMenu().getItem(i);
                item.setChecked(true);
                super.onPageSelected(i);
            }
        });
        // Runs after the pager and navigation are wired, so all three start-up tasks begin once
        // the layout is ready.
        startDownloadService();
        loadInterstitialAd();
        checkVersion();
    }

    @Override
    public void onPause() {
        super.onPause();
        // IronSource is told about pause and resume so it can follow the activity lifecycle.
        IronSource.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        IronSource.onResume(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An update answer that arrives after the screen is gone shows no dialog.
        this.updateRequest.dispose();
    }

    /**
     * On a miss it calls findViewById and stores the result. A null result is stored too, but
     * because get then returns null again, the lookup repeats on each call.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
