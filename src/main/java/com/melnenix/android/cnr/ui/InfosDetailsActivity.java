/*
 * Displays one news article in a WebView by loading a remote page whose query carries the title
 * sent from the news list, with Up leading back to that list.
 */
package com.melnenix.android.cnr.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.view.MenuItem;
import com.melnenix.android.cnr.R;

public class InfosDetailsActivity extends BaseActivity {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    Intent intent = getIntent();
                    String newsTitle = intent.getStringExtra("newsTitle");
                    setContentView(R.layout.activity_infos_details);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                    WebView webView = (WebView) findViewById(R.id.webViewNews);
                    webView.setWebViewClient(new WebViewClient());
                    // Uri.encode percent-encodes the title so characters such as accents or
                    // ampersands cannot break the query; the WebViewClient keeps link navigation
                    // inside this view.
                    webView.loadUrl("http://news.example/mobile/infos?news="+Uri.encode(newsTitle));
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                    switch (item.getItemId()) {
                    case android.R.id.home: 
                            // Up returns to the news list; CLEAR_TOP closes this screen when the
                            // list is already below it in the task.
                            Intent intent = new Intent(this, InfosActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            break; 

                    default: 
                            break;
                    }
                    return super.onOptionsItemSelected(item);
            }

}
