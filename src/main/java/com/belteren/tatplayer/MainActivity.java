/*
 * Sets up the main screen: a pager whose pages come from TabsPagerAdapter, and a BunnerAd given
 * the promo folder's version.txt and bunner.png addresses. The activity stores itself in mActivity
 * for other classes. When a video is chosen, it moves the pager to the View tab.
 */
package com.belteren.tatplayer;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.belteren.tatplayer.adapter.ListVideoAdapter;
import com.belteren.tatplayer.adapter.TabsPagerAdapter;

/**
 * Main screen: the Search, View, Favorites and History tabs in a pager, and the promo banner
 * over them.
 */
public class MainActivity extends AppCompatActivity implements ListVideoAdapter.OnVideoSelected {
    /**
     * The promo server's folder; the system property tatplayer.promo points it elsewhere.
     */
    static final String PROMO_URL = "http://promo.example/tat1/";
    /**
     * Pager index of the View tab; it must match the page order in TabsPagerAdapter.
     */
    private static final int TAB_VIEW = 1;

    public static MainActivity mActivity;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragments and adapters read this, so it is set before they are made.
        mActivity = this;
        setContentView(R.layout.activity_main);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));

        String promoUrl = System.getProperty("tatplayer.promo", PROMO_URL);
        // The promo folder is read from the property on each onCreate, so setting the property
        // before launch redirects both addresses.
        new BunnerAd(this, promoUrl + "version.txt", promoUrl + "bunner.png");
    }

    @Override
    public void onVideoSelected(String videoId) {
        // Only switches tabs; videoId is not used here.
        viewPager.setCurrentItem(TAB_VIEW);
    }
}
