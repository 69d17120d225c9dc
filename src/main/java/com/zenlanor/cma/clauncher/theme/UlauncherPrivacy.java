/*
 * Screen that shows the launcher's privacy policy as a web page in a WebView, with a close image
 * that ends the activity. The page is loaded when the activity is created, and leaving the screen
 * only needs finish.
 */
package com.zenlanor.cma.clauncher.theme;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zenlanor.cma.clauncher.theme.app.R;

public class UlauncherPrivacy extends Activity {

    private WebView webView;
    private ImageView finishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ulauncher_privacy);
        webView = (WebView) this.findViewById(R.id.privacy_webview);
        finishButton = (ImageView) findViewById(R.id.finish);
        WebSettings settings = webView.getSettings();
        // JavaScript is switched on before loadUrl, so scripts on the policy page run from the
        // first load.
        settings.setJavaScriptEnabled(true);
        webView.loadUrl("http://privacy.example/ulauncher_privacy_policy/privacy.policy.html");
        // Inside-overlay scroll bars are drawn over the page content and take no layout width.
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
       
        finishButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // finish() closes this screen and returns to whichever activity opened it.
                finish();
            }
        });

    }
}
