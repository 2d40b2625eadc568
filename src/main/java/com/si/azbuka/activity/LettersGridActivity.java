/*
 * Grid of letters for the current language, filtered by the chosen ABC mode into all, consonant or
 * vowel letters. Tapping a cell starts LetterActivity with the tapped letter's index and the whole
 * list, so that screen pages through the same letters. PayChecker stays connected while the
 * activity exists, and each start reports the screen to analytics.
 */
package com.si.azbuka.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.si.azbuka.R;
import com.si.azbuka.adapter.LetterAdapter;
import com.si.azbuka.domain.LetterDomain;
import com.si.azbuka.pay.PayChecker;
import com.si.azbuka.service.LetterService;
import com.si.azbuka.utils.AnalyticsUtil;
import com.si.azbuka.utils.ChooseGameUtils;
import com.si.azbuka.utils.DictionaryUtils;
import com.si.azbuka.utils.TabletUtils;

import java.util.ArrayList;
import java.util.List;

public class LettersGridActivity extends Activity {
    public static final String CURR_LETTER_POS = "CURR_LETTER_POS";
    public static final String LIST_LETTERS = "LIST_LETTERS";
    private static final String TAG = LettersGridActivity.class.getSimpleName();
    /**
     * Sent whole to LetterActivity, so it is kept as an ArrayList, which is Serializable; its
     * elements must be serializable too.
     */
    private ArrayList<LetterDomain> letters;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.letters_list);
        // The cast requires LetterService to return ArrayList instances.
        this.letters = (ArrayList<LetterDomain>) getAllLetters(this, ChooseGameUtils.getAbcMode(this));
        GridView letterLV = (GridView) findViewById(R.id.lettersGV);
        letterLV.setAdapter(new LetterAdapter(this, this.letters, true));
        boolean isTablet = TabletUtils.isTabletDevice(this);
        if (isTablet) {
            // Six columns on tablets; phones keep the layout's column count.
            letterLV.setNumColumns(6);
        }
        letterLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
                LetterDomain letterDom = (LetterDomain) parent.getAdapter().getItem(pos);
                Intent intent = new Intent(LettersGridActivity.this, LetterActivity.class);
                // indexOf returns the first letter equal to the tapped one, which LetterActivity
                // uses as its start page.
                intent.putExtra(CURR_LETTER_POS, letters.indexOf(letterDom));
                intent.putExtra(LIST_LETTERS, letters);
                startActivity(intent);
            }
        });
        PayChecker.connect(this, null);
    }

    @Override
    protected void onDestroy() {
        PayChecker.disconnect(this);
        super.onDestroy();
    }

    private static List<LetterDomain> getAllLetters(Context context, ChooseGameUtils.AbcMode abcMode) {
        // The service is opened before the query and closed after it; if abcMode matches no case,
        // the empty list below is returned.
        LetterService.getIstance(context).open();
        String lang = DictionaryUtils.getLanguage(context);
        List<LetterDomain> letters = new ArrayList<>();
        switch (abcMode) {
            case ALL_LETTERS:
                letters = LetterService.getIstance(context).getAllLetters(lang);
                break;
            case CONSONANT_LETTERS:
                letters = LetterService.getIstance(context).getConsonantLetters(lang);
                break;
            case VOWELS_LETTERS:
                letters = LetterService.getIstance(context).getVowelLetters(lang);
                break;
        }
        LetterService.getIstance(context).close();
        return letters;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including each return from LetterActivity.
        AnalyticsUtil.sendScreen(this);
    }
}
