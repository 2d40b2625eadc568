/*
 * Main menu screen of an alphabet app. It wires click handlers for the lesson, store, share,
 * email, badge and language buttons, makes sure the dictionary database exists, builds a circular
 * pop-out menu, and schedules a welcome sound half a second after creation. All clicks go through
 * one onClick switch keyed by view id. The lesson buttons open list dialogs; the chosen index is
 * stored through ChooseGameUtils before the next activity starts. The billing connection opened in
 * onCreate is closed in onDestroy, and the welcome sound plus its pending post are cancelled in
 * onPause.
 */
package com.si.azbuka.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ogaclejapan.arclayout.ArcLayout;
import com.si.azbuka.R;
import com.si.azbuka.adapter.GameAdapter;
import com.si.azbuka.database.DatabaseHelper;
import com.si.azbuka.database.DictionaryFromDB;
import com.si.azbuka.dialogfragment.SendEmailDF;
import com.si.azbuka.domain.GameDomain;
import com.si.azbuka.pay.PayChecker;
import com.si.azbuka.utils.ChooseGameUtils;
import com.si.azbuka.utils.DictionaryUtils;
import com.si.azbuka.utils.LetterPlayer;
import com.si.azbuka.utils.SoundUtils;
import com.si.azbuka.view.CircleMoveMenu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is itself the single click listener for every button registered in onCreate, so any
 * new button needs both a setOnClickListener call and a case in onClick.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Milliseconds between onCreate and the start of the welcome sound.
     */
    private final static int DELAY = 500;
    /**
     * Created only when the dictionary is missing, and then handed to DictionaryFromDB; this class
     * never dismisses it.
     */
    private ProgressDialog mProgDialog;
    /**
     * Kept as a field so stopMusic can remove the still-pending welcome runnable.
     */
    private Handler mStartMusic;
    /**
     * Stays null until mMusicThread has run, which is why stopMusic checks it before releasing.
     */
    private LetterPlayer mLPPlayer;
    private ImageButton mOpenLangMenu;
    private ImageButton mOpenOptionMenu;
    private CircleMoveMenu mMoveMenu;
    private Button mAbcLessons;
    private Button mOtherLessons;

    /**
     * Each run builds a fresh LetterPlayer for the welcome sound; it is posted only once per
     * onCreate and is not re-posted on resume.
     */
    private final Runnable mMusicThread = new Runnable() {
        @Override
        public void run() {
            mLPPlayer = new LetterPlayer(MainActivity.this, SoundUtils.getWelcomePath());
            mLPPlayer.play();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mAbcLessons = (Button) findViewById(R.id.btnAbcLessons);
        mAbcLessons.setOnClickListener(this);

        mOtherLessons = (Button) findViewById(R.id.btnOtherLessons);
        mOtherLessons.setOnClickListener(this);

        findViewById(R.id.btnPlayMarket).setOnClickListener(this);
        findViewById(R.id.btnShare).setOnClickListener(this);
        findViewById(R.id.btnEmailDev).setOnClickListener(this);
        findViewById(R.id.btnBadges).setOnClickListener(this);

        // Init language menu buttons
        findViewById(R.id.btnRus).setOnClickListener(this);
        findViewById(R.id.btnEng).setOnClickListener(this);
        findViewById(R.id.btnUkr).setOnClickListener(this);
        findViewById(R.id.btnGer).setOnClickListener(this);

        // The dictionary check comes first, so on a first launch the unpack progress dialog
        // appears while the menu is still being set up.
        ifNeedCopyDB();
        initCircleMenu();
        mStartMusic = new Handler();
        // Posting the sound instead of playing it at once gives the 500 ms delay, and lets onPause
        // cancel it if the user leaves before it starts.
        mStartMusic.postDelayed(mMusicThread, DELAY);

        // Paired with PayChecker.disconnect in onDestroy.
        PayChecker.connect(this, null);
    }

    @Override
    protected void onDestroy() {
        PayChecker.disconnect(this);
        super.onDestroy();
    }

    // Reads words line by line from an asset file into the words_ukr table
    private void insertWordsInDb(String filename) {
        // Each line of the asset becomes one row in words_ukr, with the line text in the word
        // column. An IOException is printed and swallowed, so rows inserted before the failure
        // stay in the table.
        AssetManager assetManager = getAssets();

        InputStream inputFile;
        try {
            inputFile = assetManager.open(filename);

            BufferedReader rdr = new BufferedReader(new InputStreamReader(inputFile));
            List<String> words = new ArrayList<String>();

            String line;
            DatabaseHelper handler = new DatabaseHelper(this);
            SQLiteDatabase db = handler.getWritableDatabase();
            // An empty asset leaves the loop at once and inserts nothing.
            while ((line = rdr.readLine()) != null) {
                words.add(line);
                ContentValues values = new ContentValues();
                values.put("word", line);
                db.insert("words_ukr", null, values);
            }
            // Gives back the reference taken by getWritableDatabase above.
            db.releaseReference();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Collapses the circle menu so it is closed when the screen is shown again.
        if (mMoveMenu != null) {
            mMoveMenu.hideMenuLayout();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here means the welcome sound never keeps playing after the screen leaves the
        // foreground.
        stopMusic();
    }

    private void stopMusic() {
        if (mLPPlayer != null) {
            mLPPlayer.release();
        }
        if (mStartMusic != null) {
            // Covers a pause within the first 500 ms, before the runnable has created the player.
            mStartMusic.removeCallbacks(mMusicThread);
        }
    }

    /**
     * Check the dictionary on the device, and if it is not, then we unpack from
     * the assets
     */
    private void ifNeedCopyDB() {
        boolean isDicExist = DictionaryUtils.isDictionary(this);
        if (!isDicExist) {
            // Indeterminate dialog with an empty title, shown only on the path where the
            // dictionary is absent.
            mProgDialog = ProgressDialog.show(this, "",
                    getResources().getString(R.string.dictionaryUnpak), true);
            // Getting a writable database and closing it right away runs the helper's open path
            // before the copy task starts; nothing is written here.
            DatabaseHelper database = new DatabaseHelper(this);
            database.getWritableDatabase();
            database.close();

            // Async class to coping db in memory
            DictionaryFromDB dic = new DictionaryFromDB(this, mProgDialog);
            // execute returns immediately, so onCreate goes on building the menu while the copy
            // runs.
            dic.execute();
        }
    }

    private void initCircleMenu() {
        // Init language menu
        mOpenLangMenu = (ImageButton) findViewById(R.id.btnOpenLangMenu);
        // The flag reflects the language already saved, so a restart shows the last choice.
        setFlagImage(mOpenLangMenu, DictionaryUtils.getLanguage(this));

        // Init option menu
        mOpenOptionMenu = (ImageButton) findViewById(R.id.btnOpenOptionMenu);

        final ArcLayout alOption = (ArcLayout) findViewById(R.id.alOption);
        final ArcLayout alLanguage = (ArcLayout) findViewById(R.id.alLanguage);

        // Each open button is a key mapped to the arc layout holding its items: the option button
        // to alOption and the language button to alLanguage.
        final Map<ImageButton, ArcLayout> mMapMenuButtons = new HashMap<ImageButton, ArcLayout>();
        mMapMenuButtons.put(mOpenOptionMenu, alOption);
        mMapMenuButtons.put(mOpenLangMenu, alLanguage);

        final FrameLayout mMenuFrameLayout = (FrameLayout) findViewById(R.id.menu_layout);
        // Both open buttons and the main components container are passed to CircleMoveMenu in this
        // list.
        final List<View> mTouchedToCollapseViews = new ArrayList<View>();
        mTouchedToCollapseViews.add(mOpenLangMenu);
        mTouchedToCollapseViews.add(mOpenOptionMenu);
        mTouchedToCollapseViews.add(findViewById(R.id.llMainComponents));
        mMoveMenu = new CircleMoveMenu(mMapMenuButtons, mMenuFrameLayout, mTouchedToCollapseViews);
    }

    /**
     * Maps a saved language code to its flag drawable, for example "eng" to en_40dp. An unknown
     * code matches no case and leaves the background unchanged. A null string would throw
     * NullPointerException from the string switch.
     */
    private void setFlagImage(ImageButton each, String language) {
        switch (language) {
            case "eng":
                each.setBackgroundResource(R.drawable.en_40dp);
                break;
            case "rus":
                each.setBackgroundResource(R.drawable.rus_40dp);
                break;
            case "ukr":
                each.setBackgroundResource(R.drawable.ua_40dp);
                break;
            case "ger":
                each.setBackgroundResource(R.drawable.ua_2);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Lesson and language clicks also collapse the circle menu, so it is not left open behind
        // the dialog or the new icon.
        switch (view.getId()) {
            case R.id.btnOtherLessons:
                showGameDialog();
                mMoveMenu.hideMenuLayout();
                break;
            case R.id.btnPlayMarket:
                final String appPackageName = getPackageName();
                // The market: URI is tried first. If no app handles it, ActivityNotFoundException
                // is caught and the same page opens as a web URL.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
            case R.id.btnShare:
                final Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.share_app_title));
                // The link text names the package directly instead of using getPackageName, so it
                // does not follow a package rename.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_title) + ": \n https://play.google.com/store/apps/details?id=com.si.azbuka");

                startActivity(Intent.createChooser(shareIntent, getString(R.string.intent_chooser_share_via)));
                break;
            case R.id.btnEmailDev:
                // Shown with the framework fragment manager, not the support one.
                new SendEmailDF().show(getFragmentManager(), null);
                break;
            case R.id.btnEng:
                // Saving before updating the icon keeps the stored language and the visible flag
                // in step.
                DictionaryUtils.saveLanguage(this, "eng");
                setFlagImage(mOpenLangMenu, "eng");
                mMoveMenu.hideMenuLayout();
                break;
            case R.id.btnRus:
                DictionaryUtils.saveLanguage(this, "rus");
                setFlagImage(mOpenLangMenu, "rus");
                mMoveMenu.hideMenuLayout();
                break;
            case R.id.btnUkr:
                DictionaryUtils.saveLanguage(this, "ukr");
                setFlagImage(mOpenLangMenu, "ukr");
                mMoveMenu.hideMenuLayout();
                break;
            case R.id.btnAbcLessons:
                showAbcDialog();
                mMoveMenu.hideMenuLayout();
                break;
            case R.id.btnBadges:
                Intent badges = new Intent(view.getContext(), BadgesActivity.class);
                // Opens the badge screen with CURR_BADGE set to 0.
                badges.putExtra("CURR_BADGE", 0);
                startActivity(badges);
                break;
        }
    }

    /**
     * Shows dialog with selection of games
     */
    private void showGameDialog() {
        // custom dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // List order defines the which index saved on click: learn_words is 0, learn_letters 1,
        // sootvetv 2, and so on up to lesson_insert_letter at 6. Reordering these entries changes
        // what a stored game number means.
        List<GameDomain> gameInfoList = new ArrayList<>();
        gameInfoList.add(new GameDomain(
                getResources().getString(R.string.learn_words),
                R.drawable.icon_task_collectwords));
        gameInfoList.add(new GameDomain(
                getResources().getString(R.string.learn_letters),
                R.drawable.icon_task_collectletter));
        gameInfoList.add(new GameDomain(
                getResources().getString(R.string.sootvetv),
                R.drawable.icon_task_conformity));
        gameInfoList.add(new GameDomain(
                getResources().getString(R.string.lesson_of_writing),
                R.drawable.icon_task_finger));
        gameInfoList.add(new GameDomain(
                getResources().getString(R.string.lesson_vowels),
                R.drawable.glas_zvuk));
        gameInfoList.add(new GameDomain(
                getResources().getString(R.string.lesson_consonants),
                R.drawable.soglas_zvuk));
        gameInfoList.add(new GameDomain(
                getResources().getString(R.string.lesson_insert_letter),
                R.drawable.icon_task_insertletter));

        GameAdapter adapter = new GameAdapter(this, gameInfoList);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The game index is saved through ChooseGameUtils, and has_game_num tells
                // GameActivity that a selection was made.
                ChooseGameUtils.saveGameNumber(getApplicationContext(), which);
                Intent intent = new Intent(getApplicationContext(), GameActivity.class);
                intent.putExtra("has_game_num", true);
                startActivity(intent);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // The width is applied after show(), once the dialog window exists; the height wraps the
        // content.
        dialog.getWindow().setLayout((int) getResources().getDimension(
                R.dimen.dialogNewGameWidth), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void showAbcDialog() {
        // custom dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Indexes saved as the ABC mode are 0 for the full alphabet, 1 for vowels and 2 for
        // consonants.
        List<GameDomain> gameInfoList = new ArrayList<>();
        gameInfoList.add(new GameDomain(
                getResources().getString(R.string.learn_full_abc),
                R.drawable.abc_40dp));
        gameInfoList.add(new GameDomain(
                getResources().getString(R.string.lesson_vowels),
                R.drawable.glas_zvuk));
        gameInfoList.add(new GameDomain(
                getResources().getString(R.string.lesson_consonants),
                R.drawable.soglas_zvuk));

        GameAdapter adapter = new GameAdapter(this, gameInfoList);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the mode index is saved; LettersGridActivity gets no extras and must read
                // the choice back from ChooseGameUtils.
                ChooseGameUtils.saveAbcModeNumber(getApplicationContext(), which);
                Intent intent = new Intent(getApplicationContext(), LettersGridActivity.class);
                startActivity(intent);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setLayout((int) getResources().getDimension(
                R.dimen.dialogNewGameWidth), WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
