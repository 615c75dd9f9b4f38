/*
 * Shows the page named by the "web_url" extra in a WebView with JavaScript on, and closes at once
 * when that extra is absent. A ProgressWebViewClient keeps the progress bar visible from page
 * start until the page has finished. Back steps through the WebView's history before leaving the
 * screen. Offline, an alert replaces the first load, and a result for request code 222 reloads the
 * URL one second later through loadUrlTask on the handler.
 */
package com.vallenia.photomontage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.app.diwaligreetingcardmaker.R;
import com.vallenia.photomontage.ads.AppUtils;
import com.vallenia.photomontage.ads.Logger;
import com.vallenia.photomontage.helpers.AlertHelper;

public class WebViewActivity extends AppCompatActivity
{
    private String logTag = WebViewActivity.class.getSimpleName();
    private String webUrl;
    private ProgressBar progressBar;
    private WebView webView;
    public Handler handler = new Handler();
    /**
     * Loads webUrl when run; removing itself first drops any second queued copy.
     */
    Runnable loadUrlTask = new Runnable()
    {
        @Override
        public void run()
        {
            handler.removeCallbacks(loadUrlTask);
            webView.loadUrl(webUrl);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 222, whatever its result code, replaces a pending reload
        // with a new one due in one second.
        if (requestCode == 222)
        {
            handler.removeCallbacks(loadUrlTask);
            handler.postDelayed(loadUrlTask, 1000);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back navigates within the page history first; only when there is none does the screen
        // close.
        if (webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_url);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }
        // Views and settings are set up only when the URL is present; otherwise webView stays null
        // and the activity finishes.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("web_url"))
        {
            webUrl = getIntent().getExtras().getString("web_url");
            progressBar = findViewById(R.id.progressBar);
            webView = findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new ProgressWebViewClient());
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            Logger.logInfo(logTag, "web_url:" + webUrl);
            Logger.logInfo(logTag, "web_url:" + webUrl);

            // Offline, nothing is loaded and the connection alert is shown instead.
            if (AppUtils.isNetworkAvailable(getActivity()))
            {
                webView.loadUrl(webUrl);
            }
            else
            {
                AlertHelper alertHelper = new AlertHelper();
                alertHelper.showAlertDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
            }
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onDestroy()
    {
        // webView is null when the activity finished for a missing URL; otherwise its child views
        // are removed and it is destroyed before super.onDestroy.
        if (webView != null)
        {
            try
            {
                webView.removeAllViews();
                webView.destroy();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        super.onDestroy();
    }


    /**
     * Ties the progress bar to page loading: it appears when a page starts and is hidden when that
     * page finishes.
     */
    private class ProgressWebViewClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
            Logger.logInfo(logTag, "onPageFinished url:" + url);
        }
    }

    public AppCompatActivity getActivity()
    {
        return this;
    }
}
