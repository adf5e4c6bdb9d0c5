/*
 * Shows the page named by the intent's "uri" extra in a WebView, under a fixed title and with a
 * back control that finishes the activity.
 */
package cn.galvetor.parent.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.galvetor.parent.R;

public class ShowWebViewActivity extends Activity {
	Intent intent;
	TextView common_view_top_tv_left, topTitle;
	WebView chatWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_web_view);

		intent = getIntent();
		common_view_top_tv_left = (TextView) findViewById(R.id.common_view_top_tv_left);
		topTitle = (TextView) findViewById(R.id.common_view_top_tv_title);
		chatWebView = (WebView) findViewById(R.id.chatWebView);

		topTitle.setText("详情");

		Drawable drawable = getResources().getDrawable(R.drawable.btn_back);
		drawable.setBounds(0, 0,
				drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		common_view_top_tv_left.setCompoundDrawables(
				drawable, null, null, null);
		// The back control closes only this screen and returns to whichever screen started it.
		common_view_top_tv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// JavaScript is switched on before loadUrl, so scripts on the page run from the first
		// load.
		chatWebView.getSettings().setJavaScriptEnabled(true);
		chatWebView.loadUrl(intent.getStringExtra("uri"));
	}
}
