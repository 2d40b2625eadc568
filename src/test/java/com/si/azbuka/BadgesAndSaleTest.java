/*
 * Robolectric tests for the badges screen and the sale screen, each run on a freshly started app
 * whose process-wide singletons were dropped first. Helpers store earned badges and a bought
 * discount through BadgeService and UserDiscountService. The tests then open the screens and check
 * the pager pages, the page dots, the coin balance text, the share intents and the sale screen's
 * result. Robolectric records an activity start instead of running it, so each screen is built
 * from the intent that was recorded.
 */
package com.si.azbuka;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.si.azbuka.activity.BadgesActivity;
import com.si.azbuka.activity.SaleActivity;
import com.si.azbuka.domain.MyBadgeDomain;
import com.si.azbuka.domain.UserDiscountDomain;
import com.si.azbuka.fragment.adapter.BadgePagerAdapter;
import com.si.azbuka.service.BadgeService;
import com.si.azbuka.service.UserDiscountService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BadgesAndSaleTest {

    private Activity main;

    @Before
    public void setUp() throws Exception {
        // Process state is reset before the app starts, so services and the dictionary unpack
        // begin from scratch in every test.
        AppTestSupport.resetProcessState();
        main = AppTestSupport.startApp().get();
    }

    /**
     * Marks badge badgeId as earned: the badge is looked up by id and a MyBadgeDomain pointing at
     * it is stored, with the service opened before and closed after.
     */
    private void earn(int badgeId) {
        BadgeService badges = BadgeService.getIstance(main);
        badges.open();
        MyBadgeDomain mine = new MyBadgeDomain();
        mine.setBadge(badges.getBadgeById(badgeId));
        badges.createMyBadge(mine);
        badges.close();
    }

    /**
     * Stores a bought discount with a fixed promo code and the given cost, using the same open,
     * create, close pattern as earn.
     */
    private void buyDiscount(int price) {
        UserDiscountDomain discount = new UserDiscountDomain();
        discount.setPromoCode("CODE");
        discount.setCost(price);
        UserDiscountService service = UserDiscountService.getIstance(main);
        service.open();
        service.createUserDiscount(discount);
        service.close();
    }

    private BadgesActivity openBadges() {
        main.findViewById(R.id.btnBadges).performClick();
        // The badges button only records a start intent, which is used here to build and set up
        // BadgesActivity by hand.
        return Robolectric.buildActivity(BadgesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void badgesPageNewestFirstWithDotsBalanceAndSharing() {
        earn(1);
        earn(4);
        buyDiscount(5);
        BadgesActivity badges = openBadges();

        ViewPager pager = (ViewPager) badges.findViewById(R.id.badgesPager);
        BadgePagerAdapter adapter = (BadgePagerAdapter) pager.getAdapter();
        // Two earned badges give two pages and two dots, and the first dot starts checked.
        assertEquals(2, adapter.getCount());
        RadioGroup dots = (RadioGroup) badges.findViewById(R.id.badgesRG);
        assertEquals(2, dots.getChildCount());
        assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());
        // The balance reads as the amount followed by "x "; 20 is expected with badges 1 and 4
        // earned and a discount of cost 5 bought.
        assertEquals("20x ", ((Button) badges.findViewById(R.id.totalMonetsBtn)).getText().toString());

        badges.findViewById(R.id.btnShare).performClick();
        // Sharing starts a chooser, and the real share intent is its EXTRA_INTENT, whose text
        // holds the current badge's name in quotes.
        Intent share = shadowOf(badges).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\"Азбука\""));

        // Turning the page moves both the checked dot and the badge that gets shared.
        pager.setCurrentItem(1);
        assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());
        badges.findViewById(R.id.btnShare).performClick();
        share = shadowOf(badges).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\"Знаток\""));

        // With no badge preselected the first page's badge is shared.
        Intent unselected = new Intent(main, BadgesActivity.class).putExtra(BadgesActivity.CURR_BADGE, -1);
        badges = Robolectric.buildActivity(BadgesActivity.class, unselected).setup().get();
        badges.findViewById(R.id.btnShare).performClick();
        share = shadowOf(badges).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\"Азбука\""));
    }

    @Test
    public void withoutBadgesAToastSaysSoAndSharingHides() {
        BadgesActivity badges = openBadges();
        assertEquals(badges.getString(R.string.you_havenot_badge), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, badges.findViewById(R.id.btnShare).getVisibility());
        assertEquals(View.GONE, badges.findViewById(R.id.vkBtn).getVisibility());
        assertEquals("0x ", ((Button) badges.findViewById(R.id.totalMonetsBtn)).getText().toString());

        // Even with no coins, the balance button opens the sale screen for a result, using the
        // request code the badges screen defines.
        badges.findViewById(R.id.totalMonetsBtn).performClick();
        ShadowActivity.IntentForResult sale = shadowOf(badges).getNextStartedActivityForResult();
        assertEquals(SaleActivity.class.getName(), sale.intent.getComponent().getClassName());
        assertEquals(BadgesActivity.CONST_SALE_BACK_REQUEST_CODE, sale.requestCode);
    }

    @Test
    public void saleScreenShowsTheBalanceAndTheBetaNoticeWhichClosesIt() {
        earn(3);
        buyDiscount(12);
        // Built directly, the sale screen shows a balance of 18x after badge 3 and a discount of
        // cost 12, and opens a notice dialog.
        SaleActivity sale = Robolectric.buildActivity(SaleActivity.class).setup().get();
        assertEquals("18x ", ((Button) sale.findViewById(R.id.exchangeMonetsBtn)).getText().toString());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());

        notice.findViewById(R.id.btDBVClose).performClick();
        assertEquals(BadgesActivity.CONST_SALE_BACK_RESULT_CODE, shadowOf(sale).getResultCode());
        assertTrue(sale.isFinishing());

        sale = Robolectric.buildActivity(SaleActivity.class).setup().get();
        // Cancelling the notice has the same effect as its close button, but the cancel is
        // delivered through a message, so the main looper is idled before the result is checked.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BadgesActivity.CONST_SALE_BACK_RESULT_CODE, shadowOf(sale).getResultCode());
        assertTrue(sale.isFinishing());
    }
}
