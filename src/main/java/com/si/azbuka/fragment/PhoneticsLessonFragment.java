/*
 * Runs a tap-to-find task on a grid of letters from TaskUtils.generateWordForTask. The player taps
 * every vowel or every consonant, depending on the game mode from ChooseGameUtils. Each tap stops
 * the host's music. A matching letter is marked checked and redrawn, a wrong one leads to
 * prepareLose, and prepareWon is called once all matching letters are checked. If the host is not
 * a GameActivity, no adapter or click listener is set.
 */
package com.si.azbuka.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.si.azbuka.R;
import com.si.azbuka.activity.GameActivity;
import com.si.azbuka.adapter.VowelLetterAdapter;
import com.si.azbuka.domain.LetterDomain;
import com.si.azbuka.utils.ChooseGameUtils;
import com.si.azbuka.utils.TaskUtils;

import java.util.ArrayList;

public class PhoneticsLessonFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final String TAG = PhoneticsLessonFragment.class.getSimpleName();

	private static final int NON_RESOURCE = -1;

	private static final String ARG_IMAGE_RES_ID = "resource_id";

	/**
	 * Used for the tap check; gameMode below is filled by the same call and used for the end
	 * check.
	 */
	private ChooseGameUtils.Game mGameMode;
	private GridView mWord;
	private LayoutAnimationController mAnimController;
	private GameActivity mGameActivity;

	private ChooseGameUtils.Game gameMode;

	private int mAnimal = NON_RESOURCE;

	public static PhoneticsLessonFragment newInstance(int anim) {
		PhoneticsLessonFragment fragment = new PhoneticsLessonFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_IMAGE_RES_ID, anim);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();

		if (args != null) {
			mAnimal = args.getInt(ARG_IMAGE_RES_ID, NON_RESOURCE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_phonetics_lesson, container, false);

		mAnimController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_anim_task);
		mWord = (GridView) v.findViewById(R.id.gvWord);
		mWord.setLayoutAnimation(mAnimController);

		if (mAnimal != NON_RESOURCE) {
			ImageView animalView = (ImageView) v.findViewById(R.id.ivAnimal);
			animalView.setImageResource(mAnimal);
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Set adapter data according to host activity.
		if (getActivity() instanceof GameActivity) {
			mGameMode = ChooseGameUtils.getGame(getActivity());
			mGameActivity = (GameActivity) getActivity();
			gameMode = ChooseGameUtils.getGame(getActivity());
			ArrayList<LetterDomain> wordlist = TaskUtils.generateWordForTask(getActivity());
			VowelLetterAdapter adapter = new VowelLetterAdapter(getActivity(), wordlist);
			mWord.setAdapter(adapter);
			mWord.setOnItemClickListener(this);
		} else {
			Log.e(TAG, "host activity is not GameActivity");
		}
	}

	/**
	 * Counts the letters of the mode's class and how many of them are checked; the task ends only
	 * when the two are equal and non-zero. Example: 3 vowels with 2 tapped gives 2 of 3, so play
	 * goes on. A word with no matching letter never ends.
	 */
	private boolean isEndTask(VowelLetterAdapter adapter, ChooseGameUtils.Game gameMode) {
		int length = adapter.getCount();
		int countChecked = 0;

		int countVowel = 0;
		for (int i = 0; i < length; i++) {
			LetterDomain letter = adapter.getItem(i);

			if (checkPhonetic(letter, gameMode)) {
				countVowel++;
				if (letter.isChecked()) {
					countChecked++;
				}
			}
		}

		if (countChecked == countVowel && countChecked != 0)
			return true;

		return false;
	}

	/**
	 * The mask must match as a whole two-character string: "1." needs a 1 first (vowels), ".1" a 1
	 * second (consonants). Example: "10" counts as a vowel only, "11" as both. Other modes match
	 * nothing, so every tap loses.
	 */
	private boolean checkPhonetic(LetterDomain letter, ChooseGameUtils.Game gameMode) {
		switch (gameMode) {
		case LEARN_VOWELS:
			return letter.getMaskSound().matches("1.");
		case LEARN_CONSONANT:
			return letter.getMaskSound().matches(".1");
		default:
			return false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VowelLetterAdapter adapter = (VowelLetterAdapter) parent.getAdapter();
		LetterDomain letter = adapter.getItem(position);

		if (mGameActivity != null) {
			mGameActivity.stopMusic();
			// Tapping an already checked letter passes again and only redraws and rechecks the
			// end.
			if (checkPhonetic(letter, mGameMode)) {
				letter.setChecked(true);
				adapter.notifyDataSetChanged();

				if (isEndTask(adapter, gameMode))
					mGameActivity.prepareWon();
			} else {
				mGameActivity.prepareLose();
			}
		}
	}

}
