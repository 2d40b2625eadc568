/*
 * Screen that pages through the user's badges with a dot per page, shows the coin balance and lets
 * the badge of the current page be shared as text. Badges, coins and bought discounts are read by
 * opening each service, querying it and closing it again. The balance is coins minus bought
 * discounts; it is read in onCreate and again in onResume, so it is current after returning from
 * SaleActivity. Page changes play a short sound, move the checked dot and update the badge field
 * that the share button reads.
 */
package com.si.azbuka.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.si.azbuka.R;
import com.si.azbuka.domain.BadgeDomain;
import com.si.azbuka.domain.MyBadgeDomain;
import com.si.azbuka.fragment.adapter.BadgePagerAdapter;
import com.si.azbuka.service.BadgeService;
import com.si.azbuka.service.UserDiscountService;
import com.si.azbuka.utils.DotsUtils;
import com.si.azbuka.utils.SoundUtils;
import com.si.utils.SINetworkReachability;

import java.util.ArrayList;
import java.util.List;

public class BadgesActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Request code for both ways of opening SaleActivity; onActivityResult ignores it.
     */
    public static final int CONST_SALE_BACK_REQUEST_CODE = 123;
    public static final int CONST_SALE_BACK_RESULT_CODE = 456;
    public static final String CURR_BADGE = "CURR_BADGE";
    private static final String TAG = BadgesActivity.class.getSimpleName();
    private MediaPlayer mPlayer;
    private TextView podskazkaSaleTV;
    /**
     * Dot buttons looked up by pager position, so they must line up one to one with the badge
     * list.
     */
    private List<RadioButton> rbList = new ArrayList<>();
    /**
     * Badge named by the share button; it stays null when the user has no badges, which is why the
     * share buttons are hidden then.
     */
    private BadgeDomain badge = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badges);
        this.mPlayer = MediaPlayer.create(this, getResources().getIdentifier("next", "raw", getPackageName()));
        Button vkButton = (Button) findViewById(R.id.vkBtn);
        vkButton.setOnClickListener(this);
        Button fbButton = (Button) findViewById(R.id.fbBtn);
        fbButton.setOnClickListener(this);
        ImageButton sendBtn = (ImageButton) findViewById(R.id.btnShare);
        sendBtn.setOnClickListener(this);
        Button totalMonetsBtn = (Button) findViewById(R.id.totalMonetsBtn);
        totalMonetsBtn.setOnClickListener(this);
        this.podskazkaSaleTV = (TextView) findViewById(R.id.podskazkaSaleTV);
        this.podskazkaSaleTV.setVisibility(View.GONE);
        this.podskazkaSaleTV.setOnClickListener(this);
        // The launching intent must carry extras; an absent CURR_BADGE reads as 0, while -1 skips
        // the first-dot selection below.
        int curBadge = getIntent().getExtras().getInt(CURR_BADGE);
        BadgeService.getIstance(this).open();
        final List<MyBadgeDomain> mbList = BadgeService.getIstance(this).getAllMyBadges();
        int totalCoins = BadgeService.getIstance(this).getTotalCoins();
        BadgeService.getIstance(this).close();
        UserDiscountService.getIstance(this).open();
        int totalBuyedDisc = UserDiscountService.getIstance(this).getTotalBuyedDiscounts();
        UserDiscountService.getIstance(this).close();
        // For example, 12 coins and 5 bought discounts show as "7x ".
        totalMonetsBtn.setText((totalCoins - totalBuyedDisc) + "x ");
        ViewPager badgesPager = (ViewPager) findViewById(R.id.badgesPager);
        badgesPager.setAdapter(new BadgePagerAdapter(this, getSupportFragmentManager(), mbList));
        RadioGroup dots = (RadioGroup) findViewById(R.id.badgesRG);
        DotsUtils.generateDot(getResources().getDisplayMetrics(), this, mbList.size(), dots, rbList);
        badgesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int switchedPosition) {
                podskazkaSaleTV.setVisibility(View.GONE);
                try {
                        // Any exception in this block is swallowed, so if the sound step throws,
                        // the dot and the shared badge keep their old values.
                        if (SoundUtils.isVolumeOnAndNotSilentMode(BadgesActivity.this)
                            && !mPlayer.isPlaying()) {
                        mPlayer.start();
                    }
                    rbList.get(switchedPosition).setChecked(true);
                    badge = mbList.get(switchedPosition).getBadge();
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // With no badges the three share buttons are hidden, so nothing can share the null badge,
        // and a toast explains the empty pager.
        if (mbList.size() == 0) {
            vkButton.setVisibility(View.GONE);
            fbButton.setVisibility(View.GONE);
            sendBtn.setVisibility(View.GONE);
            Toast.makeText(this, R.string.you_havenot_badge, Toast.LENGTH_LONG).show();
        }
        // Whatever page CURR_BADGE names, the pager is put on page 0; the value only decides
        // whether the first dot is checked.
        if (!(curBadge == -1 || mbList.size() <= 0)) {
            this.rbList.get(0).setChecked(true);
            badgesPager.setCurrentItem(0);
        }
        // The pager opens on the first page either way, so its badge is the one shared until
        // another page is selected.
        if (mbList.size() > 0) {
            this.badge = mbList.get(0).getBadge();
        }
        SINetworkReachability.setContext(getApplicationContext());
    }

    @Override
    public void onClick(View view) {
        String shareBody;
        Intent sharingIntent;
        switch (view.getId()) {
            case R.id.btnShare:
                this.podskazkaSaleTV.setVisibility(View.GONE);
                // Uses the badge of the current page.
                shareBody = getResources().getString(R.string.socialMess, "\"" + this.badge.getName(this) + "\"");
                sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.share_app_title));
                // The store link is appended straight after the message text with no separator, so
                // any spacing must come from the socialMess string.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + "https://play.google.com/store/apps/details?id=com.si.azbuka");
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.intent_chooser_share_via)));
                break;
            case R.id.podskazkaSaleTV:
                // The hint and the coin button both open SaleActivity the same way; the hint is
                // hidden after the launch.
                startActivityForResult(new Intent(view.getContext(), SaleActivity.class), CONST_SALE_BACK_REQUEST_CODE);
                this.podskazkaSaleTV.setVisibility(View.GONE);
                break;
            case R.id.totalMonetsBtn:
                startActivityForResult(new Intent(view.getContext(), SaleActivity.class), CONST_SALE_BACK_REQUEST_CODE);
                this.podskazkaSaleTV.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hint hides on the first touch of a gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.podskazkaSaleTV.setVisibility(View.GONE);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Nothing is read from SaleActivity's result; onResume brings the balance up to date when this
     * screen comes back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onDestroy() {
        // MediaPlayer.create returns null when the sound cannot be prepared, so release only runs
        // on a real player.
        if (this.mPlayer != null) {
            this.mPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate as well, so on first show the balance is computed twice; here only
        // the button text is refreshed, not the badge pages.
        Button totalMonetsBtn = (Button) findViewById(R.id.totalMonetsBtn);
        BadgeService.getIstance(this).open();
        int totalCoins = BadgeService.getIstance(this).getTotalCoins();
        BadgeService.getIstance(this).close();
        UserDiscountService.getIstance(this).open();
        int totalBuyedDisc = UserDiscountService.getIstance(this).getTotalBuyedDiscounts();
        UserDiscountService.getIstance(this).close();
        totalMonetsBtn.setText((totalCoins - totalBuyedDisc) + "x ");
    }
}
