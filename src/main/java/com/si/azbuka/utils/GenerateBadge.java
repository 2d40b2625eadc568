/*
 * Awards badges from progress counters kept by BadgePrefUtils. checkForBadge reads every counter
 * and flag first, then for each threshold that is met it calls generateBadge and resets the
 * matching preference, so the same badge is not granted again on the next check. generateBadge
 * opens the BadgeService store, looks the badge up by id, records a MyBadgeDomain for it, shows
 * the award dialog through showBadge, and closes the store afterwards. testGgenerateBadge does the
 * same lookup and dialog without recording anything. Several badges can be awarded in one call,
 * and each opens its own dialog.
 */
package com.si.azbuka.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.si.azbuka.R;
import com.si.azbuka.domain.BadgeDomain;
import com.si.azbuka.domain.MyBadgeDomain;
import com.si.azbuka.service.BadgeService;
import com.si.azbuka.view.DialogTimer;

public class GenerateBadge {

    /**
     * All values are read before any reset, so a reset made by one branch does not change the
     * tests of later branches in the same call. The badge ids used here run from 1 to 6, and both
     * social branches use id 6.
     */
    public static void checkForBadge(Activity ctx) {
        int succTop10WordCount = BadgePrefUtils.getSuccTop10WordCount(ctx);
        int succTop55WordCount = BadgePrefUtils.getSuccTop55WordCount(ctx);
        int succTop105WordCount = BadgePrefUtils.getSuccTop105WordCount(ctx);
        boolean isABC = BadgePrefUtils.isABC(ctx);
        int succTopSpeed = BadgePrefUtils.getSuccTopSpeed(ctx);
        int succCurrentSpeed = BadgePrefUtils.getSuccCurrentSpeed(ctx);
        boolean isVK = BadgePrefUtils.isVK(ctx);
        boolean isFB = BadgePrefUtils.isFB(ctx);
        boolean isSocialVKAward = BadgePrefUtils.isSocialVKAward(ctx);
        boolean isSocialFBAward = BadgePrefUtils.isSocialFBAward(ctx);
        // The counter goes back to 0 after the award. A count of 12 therefore awards badge 1 once,
        // and the next award needs 10 more successes.
        if (succTop10WordCount>=10){
            generateBadge(ctx,1);
            BadgePrefUtils.saveSuccTop10WordCount(ctx,0);
        }
        if (succTop55WordCount>=55){
            generateBadge(ctx,2);
            BadgePrefUtils.saveSuccTop55WordCount(ctx,0);
        }
        if (succTop105WordCount>=105){
            generateBadge(ctx,3);
            BadgePrefUtils.saveSuccTop105WordCount(ctx,0);
        }
        if (isABC){
            generateBadge(ctx,4);
            BadgePrefUtils.saveABCPreference(ctx,false);
            BadgePrefUtils.saveABCFirstPreference(ctx,false);
        }
        // After the award the current speed is set to Integer.MAX_VALUE, which is never below any
        // stored top speed. This branch stays off until a new, lower current speed is saved, and
        // the awarded value becomes the new top speed to beat.
        if (succCurrentSpeed<succTopSpeed){
            generateBadge(ctx,5);
            BadgePrefUtils.saveSuccTopSpeed(ctx,succCurrentSpeed);
            BadgePrefUtils.saveCurrentSpeed(ctx, Integer.MAX_VALUE);
        }
        if (isSocialVKAward&&isVK){
            generateBadge(ctx,6);
            BadgePrefUtils.saveFBPreference(ctx,false);
            BadgePrefUtils.saveSocialVKAwardPreference(ctx,false);
        }
        if (isSocialFBAward&&isFB){
            generateBadge(ctx,6);
            BadgePrefUtils.saveFBPreference(ctx,false);
            BadgePrefUtils.saveSocialFBAwardPreference(ctx,false);
        }
    }

    /**
     * close runs whether or not the id was found, so every open here is paired with a close. When
     * getBadgeById returns null, nothing is recorded or shown.
     */
    private static void generateBadge(Activity ctx, int badgeId){
        BadgeService.getIstance(ctx).open();
        BadgeDomain badge = BadgeService.getIstance(ctx).getBadgeById(badgeId);
        if (badge!=null){
            MyBadgeDomain myBadge = new MyBadgeDomain();
            myBadge.setBadge(badge);
            BadgeService.getIstance(ctx).createMyBadge(myBadge);


            showBadge(ctx,badge,false);
        }
        BadgeService.getIstance(ctx).close();
    }

    /**
     * Shows the dialog for a badge without creating a MyBadgeDomain record, so it can be repeated
     * for the same id.
     */
    public static void testGgenerateBadge(Activity ctx, int badgeId){
        BadgeService.getIstance(ctx).open();
        BadgeDomain badge = BadgeService.getIstance(ctx).getBadgeById(badgeId);
        if (badge!=null){

            showBadge(ctx,badge,true);
        }
        BadgeService.getIstance(ctx).close();
    }

    private static void showBadge(Activity ctx,BadgeDomain badge,boolean isTest){
        final DialogTimer builder = new DialogTimer(ctx);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(R.layout.custom_dialog);
        TextView messageTV = (TextView) builder.findViewById(R.id.messageTV);

        String badgeName = "\""+badge.getName(ctx).toUpperCase()+"\"";

        String badgeWaitStr = ctx.getResources().getString(R.string.you_get_badge,badgeName);
        String moneyWaitStr =  ctx.getResources().getString(R.string.you_get_monet,badge.getMonets());

        // The string ends in two spaces because the image span below replaces the first of them
        // with the coin icon. For a 20-character string the span covers index 18 to 19, which
        // leaves the last space after the icon.
        String newStrOne = badgeWaitStr + " " + moneyWaitStr+"  ";
        SpannableStringBuilder spannable = new SpannableStringBuilder(new SpannableStringBuilder(newStrOne));
        Bitmap b = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_money_mid);
        ImageSpan image = new ImageSpan(b);
        spannable.setSpan(image, newStrOne.length()-2, newStrOne.length()-1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        messageTV.setText(spannable, TextView.BufferType.SPANNABLE );

        Button actionBtn = (Button) builder.findViewById(R.id.actionBtn);
        actionBtn.setText(R.string.thanks);
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.cancel();
            }
        });
        builder.setCancelable(true);
        // A tap on the button cancels the dialog, and setCancelable(true) also lets the back key
        // dismiss it.
        builder.show(5, actionBtn);
    }
}
