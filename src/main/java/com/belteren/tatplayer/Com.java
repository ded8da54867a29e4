/*
 * Presents a two-choice screen. Tapping the first image opens a web address in a browser; tapping
 * the second image or pressing Back opens MainActivity. Each path logs its own analytics event and
 * then finishes this activity. The analytics agent is initialised before its session starts in
 * onCreate, and the session ends in onStop.
 */
package com.belteren.tatplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;

public class Com extends Activity {
	ImageView img1;
	ImageView img2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
		setContentView(R.layout.com);
		FlurryAgent.onStartSession(this);
		img1 = (ImageView) findViewById(R.id.imageView1);
		img2 = (ImageView) findViewById(R.id.imageView2);
	
		
		Intent startIntent = getIntent();
		int type = startIntent.getIntExtra("getit", 1);

		View.OnClickListener first = new View.OnClickListener() {
			public void onClick(View V) {
				String urlAddress = "http://promo.example/tat1/";
				Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(urlAddress));
				startActivity(link);
				// The event names tell the three exits apart: "yes" here, "no" for the second
				// image and "no_back" for Back.
				FlurryAgent.logEvent("yes");
				finish();
			}
		};
		img1.setOnClickListener(first);

		View.OnClickListener second = new View.OnClickListener() {
			public void onClick(View V) {
				Intent in = new Intent(Com.this,MainActivity.class);
				startActivity(in);
				FlurryAgent.logEvent("no");
				finish();
			}
		};
		img2.setOnClickListener(second);
	
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {		
			Intent in = new Intent(Com.this,MainActivity.class);
			startActivity(in);
			FlurryAgent.logEvent("no_back");
			finish();	
	}
	@Override
	public void onStop() {
	    super.onStop();	    
	    FlurryAgent.onEndSession(this);
	}
}
