/*
 * Shows one alphabet card from the LetterDomain passed under "LETTER_OBJ": the letter in both
 * cases, a word, an animal picture and a speaker icon. onCreateView fills the views and, when the
 * picture resolves, makes the card tappable to play sounds through a LetterPlayer created on first
 * use. onResume sets the speaker from letter.isUsedSound(). When it is true, a tap plays the
 * sounds. When it is false, a promo hint shows and a tap opens a PayDialog unless PayChecker
 * reports all sounds bought.
 */
package com.si.azbuka.fragment;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.si.azbuka.R;
import com.si.azbuka.domain.LetterDomain;
import com.si.azbuka.pay.PayChecker;
import com.si.azbuka.pay.PayDialog;
import com.si.azbuka.utils.LetterPlayer;

public class LetterFragment extends Fragment {

    private static final String TAG = LetterFragment.class.getSimpleName();

    /**
     * Static, so shared by every instance; recomputed from FLAG_DEBUGGABLE in each onCreateView
     * and used only to gate logging.
     */
    private static boolean isDebuggable;

    private ImageView mSoundIv;
    private TextView mPromoText;

    /**
     * Built on the first tap and reused for later taps.
     */
    private LetterPlayer mPlayer = null;
    private LetterDomain letter = null;

    private BuyListener mBuyListener = new BuyListener();

    public LetterFragment() {
    }

    /**
     * Plays the sounds, then still opens the pay dialog when the letter's sound is not in use.
     */
    private View.OnClickListener mPlaySoundListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mPlayer == null && getActivity() != null) {
                String letterSound = letter.getSound_letter(getActivity());
                String animalSound = letter.getSound_animal(getActivity());
                // A non-empty animal sound gives a player with both sounds; otherwise only the
                // letter sound is passed.
                if (!TextUtils.isEmpty(animalSound))
                    mPlayer = new LetterPlayer(getActivity(), letterSound, animalSound);
                else
                    mPlayer = new LetterPlayer(getActivity(), letterSound);

            }
            if(mPlayer != null)
                mPlayer.play();

            if (getActivity() != null && !letter.isUsedSound())
                showPayDialog(null);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            isDebuggable = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }

        if (isDebuggable)
            Log.i(TAG, ">>> onCreateView");

        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.letter_fragment, container, false);
        // A failing read or cast is logged and leaves letter null, so the layout is returned
        // unfilled.
        try {
            Bundle args = getArguments();
            if (args != null) {
                letter = (LetterDomain) getArguments().getSerializable("LETTER_OBJ");
                if (isDebuggable && letter != null)
                    Log.d(TAG, "letter ID=" + letter.getId());
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error in getting letter." , ex);
            ex.printStackTrace();
        }
        if (letter != null) {
            String textBig = letter.getLetterBig();
            String textSmall = letter.getLetterSmall();

            TextView letterView = (TextView) rl.findViewById(R.id.letterInfoTV);
            // Example: big "A" and small "a" are shown as " Aa ".
            letterView.setText(" " + textBig + textSmall + " ");

            String word = letter.getWord();
            TextView wordView = (TextView) rl.findViewById(R.id.letterWordTV);
            wordView.setText(" " + word);

            ImageView wordAnimalView = (ImageView) rl.findViewById(R.id.wordAnimalIV);

            // Stays 0 when detached, and getIdentifier also returns 0 for an unknown name. Both
            // cases show the elephant picture and attach no tap listener.
            int imageResId = 0;
            if (activity != null) {
                imageResId = activity.getResources().getIdentifier(letter.getImage(), "drawable",
                        activity.getPackageName());
            }

			/* spekar from shop */
            mSoundIv = (ImageView) rl.findViewById(R.id.soundIV);
            mPromoText = (TextView) rl.findViewById(R.id.txtBuyHint);
			/* end spekar from shop */

            if (imageResId == 0)
                wordAnimalView.setImageResource(R.drawable.elephant);
            else {
                wordAnimalView.setImageResource(imageResId);
                View baseView = rl.findViewById(R.id.letterContainer);
                baseView.setOnClickListener(mPlaySoundListener);
            }
        }

        if (isDebuggable)
            Log.i(TAG, "<<< onCreateView");
        return rl;
    }

    /**
     * Takes an optional cancel listener; the tap handler passes null.
     */
    public void showPayDialog(PayDialog.OnPayDialogCancelListener listener) {
        PayDialog dialog = new PayDialog(getActivity());
        dialog.setOnPayDialogCancelListener(listener);
        dialog.show();
    }

    /* Par klase speker */
    private class BuyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the dialog only while PayChecker reports that not all sounds are bought.
            if (!PayChecker.isBuyAllSounds()) {
                PayDialog dialog = new PayDialog(getActivity());
                dialog.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (letter.isUsedSound()) {
            mSoundIv.setImageResource(R.drawable.volume_on);
            mSoundIv.setOnClickListener(mPlaySoundListener);
            mPromoText.setVisibility(View.INVISIBLE);
        } else {
            mSoundIv.setImageResource(R.drawable.volume_off);
            mSoundIv.setOnClickListener(mBuyListener);
            mPromoText.setVisibility(View.VISIBLE);
        }
    }
}
