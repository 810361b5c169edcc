/*
 * Loads the address passed in the "weburl" intent extra into a WebView with JavaScript on and
 * caching off, and closes itself when the exit area is tapped or when the page loads a resource at
 * either of two fixed portal addresses. Views are looked up through a per-activity map so that
 * repeated lookups of the same id can skip findViewById.
 */
package com.lanridor.kboxth.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.lanridor.kboxth.R;

import java.util.HashMap;
import java.util.Objects;

public final class CusWebActivity extends AppCompatActivity {
    /**
     * Map from view id to the View found for it, created on first lookup and kept for the
     * activity's lifetime.
     */
    public HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558428);
        final String stringExtra = getIntent().getStringExtra("weburl");
        ((RelativeLayout) findCachedViewById(R.id.rl_exit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CusWebActivity.this.finish();
            }
        });
        WebView webView = (WebView) findCachedViewById(R.id.webcus);
        // onLoadResource runs for every resource the page requests, not only page navigations, and
        // the check uses exact string equality, so a query string or a missing trailing slash does
        // not close the screen.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // Reaching the site's start or login page closes this screen
                if (Objects.equals(url, "https://portal.example/") || Objects.equals(url, "https://portal.example/login.php")) {
                    CusWebActivity.this.finish();
                }
            }
        });
        WebSettings settings = webView.getSettings();
        // With LOAD_NO_CACHE every load goes to the network and never to the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        // Throws NullPointerException when the activity was started without a "weburl" extra,
        // after the listener and settings are already in place.
        Objects.requireNonNull(stringExtra);
        webView.loadUrl(stringExtra);
    }

    /**
     * Returns the view for id i and calls findViewById only on a miss; a null result is stored but
     * still counts as a miss, so a view that is not found is looked up again on every call.
     */
    public View findCachedViewById(int i) {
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
