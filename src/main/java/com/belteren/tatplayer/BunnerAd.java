/*
 * Shows a downloaded banner over the host activity's layout when a remote flag allows it. The
 * constructor starts a background task that reads the first line of a text resource; if that
 * line's flag permits, the task downloads an image and builds a container with the full-size
 * picture and a close icon in its top-right corner. The container is attached on the UI thread to
 * the first child of the activity's content view. Any tap on it goes to bunnerClicked, which opens
 * the stored link if there is one and then detaches the container from that same parent.
 */
package com.belteren.tatplayer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

class BunnerAd {

	Activity ctx;
	/**
	 * Loading starts at once, so the activity must have set its content view before the task
	 * finishes; the two arguments reach doInBackground as param[0] and param[1].
	 */
	public BunnerAd(Activity parent, String versionFile, String bunnerFile){
		ctx = parent;

		LoadBunner loadB = new LoadBunner();
		loadB.execute(versionFile, bunnerFile);
	}

	/**
	 * Only the picture carries the link as its tag, so tapping the close icon skips the intent and
	 * just removes the banner.
	 */
	public void bunnerClicked(View v) {
		RelativeLayout rl = (RelativeLayout) v.getParent();

		if (v.getTag() != null) {
			String s = (String) v.getTag();
			Uri market = Uri.parse(s);
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, market);
			// Catches the case where no installed app handles the URI; the banner is still removed
			// afterwards.
			try {
				ctx.startActivity(goToMarket);
			} catch (ActivityNotFoundException anfe) {
				anfe.printStackTrace();
			}
		}

		rl.removeAllViews();

		ViewGroup vg = (ViewGroup)ctx.findViewById(android.R.id.content);
		vg = (ViewGroup)vg.getChildAt(0);
		vg.removeView(rl);
	}

	private class LoadBunner extends AsyncTask<String, Void, RelativeLayout> {

		@Override
		protected RelativeLayout doInBackground(String... param) {
			RelativeLayout retLayout = null;

			if (!isCancelled()) {

				try {
					String versionFile = param[0];
					String bunnerFile = param[1];
					URL u = new URL(versionFile);
					BufferedReader bReader = new BufferedReader(new InputStreamReader(u.openStream()));
					String line = bReader.readLine();
					bReader.close();

					// The first character is a flag ('0' = no banner), the rest is the link to open
					String marketURL = null;
					// For example, "1X" gives the link "X", while "0X", an empty line or no line
					// at all leave it null, and then no image is downloaded.
					if (line != null && line.length() != 0) {
						char c = line.charAt(0);
						if (c != '0') {
							marketURL = line.substring(1);
						}
					}

					if (marketURL != null) {
						u = new URL(bunnerFile);
						InputStream inp = u.openStream();
						Bitmap bmp = BitmapFactory.decodeStream(inp);
						inp.close();

						// A stream that does not decode as an image yields null here, so the task
						// returns null and nothing is shown.
						if (bmp != null) {
							RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

							ImageView iv1 = new ImageView(ctx);
							ImageView cross = new ImageView(ctx);
							Drawable d = ctx.getResources().getDrawable(R.drawable.x);
							cross.setImageDrawable(d);
							RelativeLayout.LayoutParams rpCross = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							rpCross.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							cross.setLayoutParams(rpCross);

							iv1.setImageBitmap(bmp);

							iv1.setScaleType(ImageView.ScaleType.FIT_XY);

							iv1.setLayoutParams(rp);

							iv1.setTag(marketURL);

							retLayout = new RelativeLayout(ctx);
							retLayout.addView(iv1);
							retLayout.addView(cross);

							View.OnClickListener listener = new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									bunnerClicked(v);
								}
							};

							iv1.setOnClickListener(listener);
							cross.setOnClickListener(listener);

							retLayout.setId(R.id.banner_container);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return retLayout;
		}

		@Override
		protected void onPostExecute(RelativeLayout result) {
			if (result != null) {
				ViewGroup vg = (ViewGroup)ctx.findViewById(android.R.id.content);
				vg = (ViewGroup)vg.getChildAt(0);
				vg.addView(result);
			}
		}
	}
}
