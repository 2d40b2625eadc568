/*
 * Screen that pages through the letters handed over by LettersGridActivity, voicing each one and
 * tracking which letters have been learnt. Each page change plays a short click and posts a
 * delayed message to PlayHandler, which plays the letter and animal sounds through one
 * LetterPlayer on the main thread. Every shown letter is saved as learnt, and once the saved set
 * reaches the language's letter count a badge check runs. PayChecker is connected in onCreate and
 * disconnected in onDestroy, and onDestroy stops the handler so that delayed sounds queued earlier
 * are dropped.
 */
package com.si.azbuka.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.si.azbuka.R;
import com.si.azbuka.domain.LetterDomain;
import com.si.azbuka.fragment.adapter.LetterPagerAdapter;
import com.si.azbuka.pay.PayChecker;
import com.si.azbuka.service.LetterService;
import com.si.azbuka.utils.BadgePrefUtils;
import com.si.azbuka.utils.DictionaryUtils;
import com.si.azbuka.utils.DotsUtils;
import com.si.azbuka.utils.GenerateBadge;
import com.si.azbuka.utils.LetterPlayer;
import com.si.azbuka.utils.SoundUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LetterActivity extends FragmentActivity {
    private static final long CONST_DELAY = 500;
    private static final String TAG = LetterActivity.class.getSimpleName();
    private static boolean isDebuggable;
    private LetterPagerAdapter letterAdapter;
    private String mLang;
    /**
     * Counts every letter of the language, not just the passed list, so completion is measured
     * against the whole alphabet even when the grid showed only vowels or consonants.
     */
    private int mLettersSize;
    private MediaPlayer mPlayer;
    private List<RadioButton> rbList = new ArrayList<>();
    private PlayHandler playHandler = null;

    /**
     * Built on the main thread with no looper given, so its messages are handled on the main
     * looper; synchronized keeps handleMessage and release from overlapping.
     */
    private class PlayHandler extends Handler {
        public static final String PARAM_SOUND_LETTER = "1";
        public static final String PARAM_SOUND_ANIMAL = "2";
        private LetterPlayer mLetterPlayer;
        /**
         * Once release sets this, every later message is ignored, including delayed ones posted
         * before onDestroy.
         */
        private boolean stop;

        private PlayHandler() {
            this.mLetterPlayer = null;
            this.stop = false;
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            String sound_letter = msg.peekData().getString(PARAM_SOUND_LETTER);
            String sound_animal = msg.peekData().getString(PARAM_SOUND_ANIMAL);
            // The first message builds the LetterPlayer with its two sounds and starts it; later
            // messages reuse that player with new sounds.
            if (this.mLetterPlayer == null) {
                if (!this.stop) {
                    this.mLetterPlayer = new LetterPlayer(LetterActivity.this, sound_letter, sound_animal);
                    this.mLetterPlayer.play();
                }
            } else if (!this.stop) {
                this.mLetterPlayer.play(sound_letter, sound_animal);
            }
        }

        public synchronized void release() {
            this.stop = true;
            if (this.mLetterPlayer != null) {
                this.mLetterPlayer.release();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int currLetterPos;
        List<LetterDomain> letters = null;
        // The trace logs are written only in debuggable builds.
        isDebuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (isDebuggable) {
            Log.e(TAG, ">>> onCreate");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.letter);
        PayChecker.connect(this, null);
        this.mLang = DictionaryUtils.getLanguage(this);
        LetterService les = LetterService.getIstance(this);
        les.open();
        this.mLettersSize = les.getAllLetters(this.mLang).size();
        les.close();
        this.mPlayer = MediaPlayer.create(this, getResources().getIdentifier("next", "raw", getPackageName()));
        this.playHandler = new PlayHandler();
        try {
            // A null extras bundle throws here and falls back to position 0; a missing key also
            // reads as 0.
            currLetterPos = getIntent().getExtras().getInt(LettersGridActivity.CURR_LETTER_POS);
        } catch (Exception e) {
            Log.e(TAG, "Error in getting extra letter pos", e);
            e.printStackTrace();
            currLetterPos = 0;
        }
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                // letters ends up null when there is no intent, bundle or LIST_LETTERS key; the
                // dot setup below needs it to be non-null.
                letters = bundle != null ? bundle.containsKey(LettersGridActivity.LIST_LETTERS) ? (List<LetterDomain>) bundle.getSerializable(LettersGridActivity.LIST_LETTERS) : null : null;
            } else {
                letters = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in getting extra list of letters", e);
            e.printStackTrace();
        }
        ViewPager lettersPager = (ViewPager) findViewById(R.id.lettersPager);
        this.letterAdapter = new LetterPagerAdapter(this, getSupportFragmentManager(), letters);
        lettersPager.setAdapter(this.letterAdapter);
        RadioGroup dots = (RadioGroup) findViewById(R.id.lettersRG);
        DotsUtils.generateDot(getResources().getDisplayMetrics(), this, letters.size(), dots, this.rbList);
        lettersPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int switchedPosition) {
                myOnPageChange(switchedPosition);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        if (currLetterPos != -1) {
            // The pager already sits on page 0, so setCurrentItem(0) would fire no page change,
            // and the handler is called directly instead. Other positions reach myOnPageChange
            // through the listener.
            if (currLetterPos == 0) {
                myOnPageChange(0);
            } else {
                lettersPager.setCurrentItem(currLetterPos);
            }
            this.rbList.get(currLetterPos).setChecked(true);
            // The opening letter's sound starts CONST_DELAY ms (500) after onCreate, unless the page
            // handler above has already queued it.
            if (!this.playHandler.hasMessages(0)) {
                play(this.letterAdapter.getLetterDomain(currLetterPos).getSound_letter(this), this.letterAdapter.getLetterDomain(currLetterPos).getSound_animal(this), CONST_DELAY);
            }
        } else {
            // With -1 the first letter is voiced, but no dot is checked and the letter is not
            // saved as learnt.
            play(this.letterAdapter.getLetterDomain(0).getSound_letter(this), this.letterAdapter.getLetterDomain(0).getSound_animal(this), CONST_DELAY);
        }
        if (isDebuggable) {
            Log.e(TAG, "<<< onCreate");
        }
    }

    private void myOnPageChange(int position) {
        try {
            // The letter sound is queued only when sound is on and the click is not still playing,
            // so quick swipes during the click skip that letter's sound.
            if (SoundUtils.isVolumeOnAndNotSilentMode(this)
                   && !this.mPlayer.isPlaying()) {
                this.mPlayer.start();
                play(this.letterAdapter.getLetterDomain(position).getSound_letter(this), this.letterAdapter.getLetterDomain(position).getSound_animal(this), CONST_DELAY);
            }
            this.rbList.get(position).setChecked(true);
        } catch (Exception e) {
            Log.e(TAG, "Problems with sounds in onPageSelected", e);
            e.printStackTrace();
        }
        // Saved outside the try, so the letter counts as learnt even if the sound step fails.
        Set<String> letters = BadgePrefUtils.saveLearntLetter(this, this.mLang, this.letterAdapter.getLetterDomain(position).getLetterBig());
        // For example, with 30 letters in the language, the ABC preference is saved and the badge
        // check runs once the set holds 30 of them.
        if (BadgePrefUtils.isABCFirst(this) && letters.size() == this.mLettersSize) {
            BadgePrefUtils.saveABCPreference(this, true);
            GenerateBadge.checkForBadge(this);
        }
    }

    /**
     * Each call posts a new message with what 0, which is what the hasMessages(0) check in
     * onCreate looks for.
     */
    private void play(String sound_letter, String sound_animal, long delayMillis) {
        if (this.playHandler != null) {
            Bundle bdl = new Bundle();
            bdl.putString(PlayHandler.PARAM_SOUND_LETTER, sound_letter);
            bdl.putString(PlayHandler.PARAM_SOUND_ANIMAL, sound_animal);
            Message msg = new Message();
            msg.setData(bdl);
            this.playHandler.sendMessageDelayed(msg, delayMillis);
            return;
        }
        Log.e(TAG, "PlayHandler is null");
    }

    /**
     * The shorter overloads post at once, with no delay.
     */
    private void play(String sound_letter, String sound_animal) {
        play(sound_letter, sound_animal, 0);
    }

    private void play(String sound_letter) {
        play(sound_letter, null, 0);
    }

    /**
     * Hands the buy screen's result on to PayChecker; the pages show the sound state again when
     * the activity resumes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!PayChecker.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (this.mPlayer != null) {
            this.mPlayer.release();
        }
        // Releasing the handler before super.onDestroy turns any still-queued delayed message into
        // a no-op, so no player is created after the activity is destroyed.
        if (this.playHandler != null) {
            this.playHandler.release();
        }
        PayChecker.disconnect(this);
        super.onDestroy();
    }
}
