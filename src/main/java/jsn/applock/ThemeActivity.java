/*
 * Theme picker screen: a no-title window with a banner ad, a back image that finishes the screen,
 * and a ViewPager filled by LockPagerAdapter whose pages SmartTabLayout shows as tabs. The shared
 * banner ad is destroyed along with the activity.
 */
package jsn.applock;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class ThemeActivity extends AppCompatActivity {

    private Window window;

    ImageView backButton;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android rejects window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = getWindow();

        setContentView(R.layout.theme_activity);


        AdManager.loadBannerAd(this, (RelativeLayout) findViewById(R.id.adViewContainer_Banner));


        backButton = (ImageView) findViewById(R.id.imgBack);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();


            }
        });

        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);

        PagerAdapter lockPagerAdapter = new LockPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(lockPagerAdapter);


        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        // Called after the adapter is set so the tab strip can build its tabs from the pager's
        // pages.
        viewPagerTab.setViewPager(pager);


    }


    @Override
    protected void onDestroy() {
        // AdManager.bannerAd is static and shared, so this destroys whatever banner it holds at
        // that moment.
        if (AdManager.bannerAd != null)
            AdManager.bannerAd.destroy();
        super.onDestroy();
    }


}
