/*
 * Positions and fills the hint bubble layout rl according to the current game number from
 * ChooseGameUtils. showPodskazka picks the bubble background and margins from the game and a
 * horizontal position, then fills the shared image and text views with a letter's picture, its big
 * and small forms, and its word. showHowTo reuses the same bubble and word text view to show an
 * instruction string, and hides the picture and letter views. Both look the child views up in the
 * activity by id, so the activity layout must contain them along with bottomLL.
 */
package com.si.azbuka.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.si.azbuka.R;
import com.si.azbuka.domain.LetterDomain;

public class PodskazkaUtils {

    /**
     * yPos is compared against the screen width and used as a horizontal margin, so it acts as an
     * x coordinate in pixels. For game numbers other than 0, 1 and 2, the bubble gets zero margins
     * and no placement rules.
     */
    public static void showPodskazka(Activity ctx, int yPos, RelativeLayout rl,LetterDomain letter) {

        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int widthScreen = dm.widthPixels;
        int marginTopDp = 10;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        int gameNumber = ChooseGameUtils.getGameNumber(ctx);
        // Margins are reset first, so game 1 and any unmatched number end up with no margins.
        params.setMargins(0, 0, 0, 0);

        if (gameNumber == 0) {
            // A position in the left half of the screen anchors the bubble to the left edge at
            // yPos; otherwise the bubble anchors to the right edge at the remaining distance. With
            // a 1080 px width, yPos 300 gives a left margin of 300, while yPos 800 gives a right
            // margin of 280 and the inverted background.
            if (yPos < (widthScreen/2)) {
                params.setMargins(yPos,0,0,0);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rl.setBackgroundResource(R.drawable.podskazka);
            } else {
                params.setMargins(0,0,widthScreen-yPos,0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rl.setBackgroundResource(R.drawable.podskazkainv);
            }
            params.addRule(RelativeLayout.ABOVE,R.id.bottomLL);
        } else if  (gameNumber == 1) {
            rl.setBackgroundResource(R.drawable.podskazkaright_9_9);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ABOVE,R.id.bottomLL);
        } else if (gameNumber == 2) {
            rl.setBackgroundResource(R.drawable.podskazkacenter);
            int[] gameA2IVPosArr = new int[2];
            ImageButton gameA2IV = (ImageButton) ctx.findViewById(R.id.gameA2IV);
            gameA2IV.getLocationOnScreen(gameA2IVPosArr);
            int gameA2X = gameA2IVPosArr[0];
            params.addRule(RelativeLayout.ABOVE,R.id.bottomLL);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Places the bubble's right edge 10 dp to the left of gameA2IV's on-screen x. With a
            // 1080 px width, x at 700 and density 2, the right margin is 380 + 20 = 400 px.
            int rightMargin = (int) ((widthScreen-gameA2X+(marginTopDp*dm.density)));

            params.setMargins(0,0,rightMargin,0);
        }
        rl.setLayoutParams(params);

        // With a null letter the layout params are still applied, but the bubble is not made
        // visible.
        if (letter!=null){
            ImageView wordAnimalPodskazkaIV = (ImageView) ctx.findViewById(R.id.wordAnimalPodskazkaIV);
            TextView letterInfoPodskazkaTV = (TextView) ctx.findViewById(R.id.letterInfoPodskazkaTV);
            letterInfoPodskazkaTV.setVisibility(View.VISIBLE);
            StringBuilder strBuilder = new StringBuilder();
            if (gameNumber == 0) {
                wordAnimalPodskazkaIV.setImageResource(R.drawable.casper);
                strBuilder.append(letter.getLetterBig());
                strBuilder.append(letter.getLetterSmall());
            } else {
                // Looks for a drawable named after the letter's image with "_small" appended.
                // getIdentifier returns 0 when none exists, and the code then falls back to
                // elephant_small.
                String resStr = letter.getImage()+"_small";
                int drawinkNumber = ctx.getResources().getIdentifier(resStr, "drawable", ctx.getPackageName());
                if (drawinkNumber == 0){
                    wordAnimalPodskazkaIV.setImageResource(R.drawable.elephant_small);
                } else {
                    wordAnimalPodskazkaIV.setImageResource(drawinkNumber);
                }
                strBuilder.append(letter.getLetterBig());
                strBuilder.append(letter.getLetterSmall());
            }
            letterInfoPodskazkaTV.setText(strBuilder.toString());
            TextView letterWordPodskazkaTV = (TextView) ctx.findViewById(R.id.letterWordPodskazkaTV);
            letterWordPodskazkaTV.setText(letter.getWord());
            rl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * resNumber starts as R.string.animal, which stays in use for the FINGER game and any number
     * not matched below. The left margin of 10 dp is converted to pixels (20 px at density 2) and
     * applied after the branch, so every game gets it.
     */
    public static void showHowTo (Activity ctx, RelativeLayout rl) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        int gameNumber = ChooseGameUtils.getGameNumber(ctx);
        int resNumber = R.string.animal;
        if (gameNumber == 0) {
            rl.setBackgroundResource(R.drawable.podskazkatop);
            resNumber = R.string.howTo1;
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ABOVE,R.id.bottomLL);
        } else if  (gameNumber == 1) {
            resNumber = R.string.howTo2;
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rl.setBackgroundResource(R.drawable.podskazka);
            params.addRule(RelativeLayout.ABOVE,R.id.bottomLL);
        } else if (gameNumber == 2) {
            rl.setBackgroundResource(R.drawable.podskazkatop);
            resNumber = R.string.howTo3;
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ABOVE,R.id.bottomLL);
        } else if (gameNumber == ChooseGameUtils.Game.FINGER.ordinal()){
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rl.setBackgroundResource(R.drawable.podskazka);
            params.addRule(RelativeLayout.ABOVE,R.id.bottomLL);
        }
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int marginTopDp = 10;
        int marginTopInPx = (int) (marginTopDp*dm.density);
        params.setMargins(marginTopInPx,0,0,0);
        rl.setLayoutParams(params);
        // The how-to bubble shows only the instruction text, so the picture and letter views are
        // hidden.
        ImageView wordAbuidaLetterPodskazkaIV =(ImageView) ctx.findViewById(R.id.wordAnimalPodskazkaIV);
        wordAbuidaLetterPodskazkaIV.setVisibility(View.GONE);
        TextView letterInfoPodskazkaTV = (TextView) ctx.findViewById(R.id.letterInfoPodskazkaTV);
        letterInfoPodskazkaTV.setVisibility(View.GONE);

        TextView letterWordPodskazkaTV = (TextView) ctx.findViewById(R.id.letterWordPodskazkaTV);
        letterWordPodskazkaTV.setText(resNumber);
        rl.setVisibility(View.VISIBLE);
    }
}
