package com.si.azbuka;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.si.azbuka.activity.GameActivity;
import com.si.azbuka.activity.LetterActivity;
import com.si.azbuka.activity.LettersGridActivity;
import com.si.azbuka.activity.MainActivity;
import com.si.azbuka.domain.LetterDomain;
import com.si.azbuka.pay.Pay;
import com.si.azbuka.pay.PayChecker;
import com.si.azbuka.pay.PayConst;
import com.si.azbuka.pay.PayWrapper;
import com.si.azbuka.pay.PayDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The purchase of all sounds, against a billing service that each test binds itself. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /** A billing service of the test's own: it owns snd_on only when told to. */
    private static class FakeBilling extends IInAppBillingService.Stub {
        int supported = 0;
        boolean ownsSoundOn;
        int buyResponse = 0;
        String boughtSku;

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion == 3 && "inapp".equals(type) ? supported : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
                details.add("{\"productId\":\"" + sku + "\"}");
            }
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            boughtSku = sku;
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", buyResponse);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            ArrayList<String> data = new ArrayList<>();
            if (ownsSoundOn) {
                data.add("{\"productId\":\"snd_on\",\"purchaseState\":0}");
            }
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            return b;
        }
    }

    private final FakeBilling billing = new FakeBilling();
    private MainActivity main;
    private final List<PayChecker.PayEnum> updates = Collections.synchronizedList(new ArrayList<PayChecker.PayEnum>());

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetProcessState();
    }

    private void installBilling() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), billing);
    }

    private GameActivity startGame(int row) throws Exception {
        PayChecker.connect(RuntimeEnvironment.getApplication(), new PayChecker.OnSoundPayChangedListener() {
            @Override
            public void onSoundPayChanged(PayChecker.PayEnum payState, boolean isBuyAllSounds) {
                updates.add(payState);
            }
        });
        main = AppTestSupport.startApp().get();
        main.findViewById(R.id.btnOtherLessons).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, row, row);
        return Robolectric.buildActivity(GameActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static LetterDomain letter(int id) {
        LetterDomain l = new LetterDomain();
        l.setId(id);
        return l;
    }

    private static boolean hasBanner(GameActivity game) {
        ViewGroup banner = (ViewGroup) game.findViewById(R.id.mainRL);
        return banner.getChildCount() == 1 && banner.getChildAt(0) instanceof PublisherAdView;
    }

    @Test
    public void withoutAStoreTheAppStaysUnpaid() throws Exception {
        GameActivity game = startGame(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PayChecker.isBuyAllSounds());
        assertTrue(letter(5).isUsedSound());
        assertFalse(letter(6).isUsedSound());
        assertTrue(hasBanner(game));
        assertTrue(updates.isEmpty());
    }

    @Test
    public void ownedSoundOnUnlocksSoundsAndRemovesTheBanner() throws Exception {
        billing.ownsSoundOn = true;
        installBilling();
        final GameActivity game = startGame(0);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !hasBanner(game);
            }
        });
        assertTrue(PayChecker.isBuyAllSounds());
        assertTrue(updates.contains(PayChecker.PayEnum.UPDATE));
        assertTrue(letter(33).isUsedSound());
    }

    @Test
    public void unsupportedBillingOrAnUnownedItemKeepItUnpaid() throws Exception {
        billing.supported = 3;
        billing.ownsSoundOn = true;
        installBilling();
        GameActivity game = startGame(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PayChecker.isBuyAllSounds());
        assertTrue(hasBanner(game));

        AppTestSupport.resetProcessState();
        billing.supported = 0;
        billing.ownsSoundOn = false;
        updates.clear();
        startGame(0);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !updates.isEmpty();
            }
        });
        assertFalse(PayChecker.isBuyAllSounds());
    }

    /** The buy screen's answer to the last purchase request of the activity. */
    private static void storeAnswers(Activity activity, int resultCode) {
        assertEquals(1984, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"snd_on\",\"purchaseState\":0}");
        shadowOf(activity).callOnActivityResult(1984, resultCode, data);
    }

    @Test
    public void payDialogBuysThroughTheStoreAndTheStoresAnswerUnlocksTheOpenScreens() throws Exception {
        installBilling();
        final GameActivity game = startGame(3);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !updates.isEmpty();
            }
        });
        final int[] cancels = {0};
        PayDialog.OnPayDialogCancelListener onCancel = new PayDialog.OnPayDialogCancelListener() {
            @Override
            public void onPayDialogCanced() {
                cancels[0]++;
            }
        };

        game.showPayDialog(onCancel);
        PayDialog dialog = (PayDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btRight).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("snd_on", billing.boughtSku);
        assertEquals(0, cancels[0]);
        updates.clear();
        storeAnswers(game, Activity.RESULT_CANCELED);
        assertEquals(PayChecker.PayEnum.NOT_PAY, updates.get(0));
        assertFalse(PayChecker.isBuyAllSounds());
        assertTrue(hasBanner(game));

        game.showPayDialog(onCancel);
        ShadowDialog.getLatestDialog().findViewById(R.id.btLeft).performClick();
        game.showPayDialog(onCancel);
        ShadowDialog.getLatestDialog().findViewById(R.id.buyDialogClose).performClick();
        game.showPayDialog(onCancel);
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals(3, cancels[0]);

        billing.buyResponse = 1;
        updates.clear();
        assertTrue(PayChecker.buySoundOn(game));
        assertEquals(PayChecker.PayEnum.NOT_PAY, updates.get(0));
        assertFalse(PayChecker.isBuyAllSounds());

        // An open letter page of the ABC path, whose speaker is locked, buys and is answered.
        billing.buyResponse = 0;
        main.findViewById(R.id.btnAbcLessons).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Activity grid = Robolectric.buildActivity(LettersGridActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((GridView) grid.findViewById(R.id.lettersGV)).performItemClick(null, 5, 5);
        ActivityController<LetterActivity> letters = Robolectric.buildActivity(LetterActivity.class,
                shadowOf(grid).getNextStartedActivity()).setup();
        ViewPager pager = (ViewPager) letters.get().findViewById(R.id.lettersPager);
        View page = pager.getChildAt(0);
        for (int i = 0; !((TextView) page.findViewById(R.id.letterInfoTV)).getText().toString().contains("Е"); i++) {
            page = pager.getChildAt(i);
        }
        ImageView speaker = (ImageView) page.findViewById(R.id.soundIV);
        assertEquals(R.drawable.volume_off, shadowOf(speaker.getDrawable()).getCreatedFromResId());
        speaker.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btRight).performClick();
        letters.pause().stop();
        storeAnswers(letters.get(), Activity.RESULT_OK);
        letters.restart().resume();
        assertEquals(R.drawable.volume_on, shadowOf(speaker.getDrawable()).getCreatedFromResId());
        assertTrue(PayChecker.isBuyAllSounds());
        assertEquals(PayChecker.PayEnum.PAY, updates.get(updates.size() - 1));

        // The writing lesson that stayed open lost its banner and opens its 6th letter.
        assertFalse(hasBanner(game));
        game.findViewById(R.id.ivRight).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ru/letter_e.xml", game.getSupportFragmentManager().findFragmentById(R.id.fingerContainer)
                .getArguments().getString("letter"));
    }

    @Test
    public void payWrapperBindsTheSameServiceAndListsTheSoundItem() throws Exception {
        installBilling();
        GameActivity game = startGame(0);
        final boolean[] connected = {false};
        final List<String> items = Collections.synchronizedList(new ArrayList<String>());
        Pay pay = PayWrapper.getInstance(game, new PayConst.OnServiceConnectionListener() {
            @Override
            public void onServiceConnected() {
                connected[0] = true;
            }

            @Override
            public void onServiceDisconnected() {
            }
        });
        pay.registryPayServices();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return connected[0];
            }
        });
        assertTrue(pay.isServiceExists());
        pay.requestAvailableItems(new PayConst.OnResponseAvailableItems() {
            @Override
            public void onResponseAvailableItems(int response, ArrayList<String> skuDetails) {
                items.addAll(skuDetails);
            }
        });
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !items.isEmpty();
            }
        });
        assertEquals("{\"productId\":\"snd_on\"}", items.get(0));
        pay.unRegistryPayServices();
    }
}
