/*
 * Runs a fill-in-the-missing-letter task for the word held by the host GameActivity.
 * onActivityCreated copies the word and hides one to three of its letters by setting their checked
 * flag. It then builds an answer grid of those letters mixed with extra letters from TaskUtils.
 * Dragging an answer tile onto the word grid goes through findItemPosition and pointToPosition to
 * handlDragToPosition. That method reveals the letter on a match or calls prepareLose otherwise,
 * and calls prepareWon once mHiddenLetters is empty. Each change to the lists or flags is followed
 * by notifyDataSetChanged on the matching adapter.
 */
package com.si.azbuka.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.GridView;
import android.widget.ImageView;

import com.si.azbuka.R;
import com.si.azbuka.activity.GameActivity;
import com.si.azbuka.adapter.InsertLetterAdapter;
import com.si.azbuka.adapter.InsertLetterTaskAdapter;
import com.si.azbuka.domain.LetterDomain;
import com.si.azbuka.utils.TaskUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class InsertLetterFragment extends Fragment {

    private static final String TAG = InsertLetterFragment.class.getSimpleName();

    /**
     * Stays in mAnimal when the arguments carry no image id; onCreateView then leaves the animal
     * view untouched.
     */
    private static final int NON_RESOURCE = -1;

    private static final String ARG_IMAGE_RES_ID = "resource_id";

    private GridView mWord;
    private GridView answerGV;
    /**
     * Copy of the host's word shown in mWord; here a letter with checked set is one still hidden.
     */
    private List<LetterDomain> mLetters;
    private LayoutAnimationController mAnimController;
    private LayoutAnimationController controllerTask;
    private InsertLetterAdapter mAdapter;
    private InsertLetterTaskAdapter taskAdapter;
    /**
     * Answer tiles shown in answerGV: the hidden letters plus extras, shortened by one on every
     * handled drop.
     */
    private List<LetterDomain> mLettersForInsertion;
    /**
     * Letters still to be found; each correct drop removes one, and an empty list means the task
     * is won.
     */
    private List<LetterDomain> mHiddenLetters;

    private int mAnimal = NON_RESOURCE;

    /**
     * Keeps the drawable id in the arguments so it is there when the fragment is re-created;
     * onCreate reads it back into mAnimal.
     */
    public static InsertLetterFragment newInstance(int anim) {
        InsertLetterFragment fragment = new InsertLetterFragment();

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
        View v = inflater.inflate(R.layout.fragment_insert_letter, container, false);

        mAnimController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_anim_task);
        mWord = (GridView) v.findViewById(R.id.gvWord);
        answerGV = (GridView) v.findViewById(R.id.answerGV);
        // A separate controller for the answer grid, attached in onActivityCreated after that
        // grid's adapter is set.
        controllerTask = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_anim_task);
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
            mLetters = new ArrayList<LetterDomain>();
            mLetters.addAll(((GameActivity) getActivity()).getWord());
            // A restored word keeps the hidden flags of the fragment before; this one hides its own.
            for (LetterDomain letter : mLetters)
                letter.setChecked(false);

            // Must follow the flag reset above, because it sets checked on the letters it hides.
            mLettersForInsertion = generateLettersForInsertion();
            taskAdapter = new InsertLetterTaskAdapter(getActivity(), mLettersForInsertion);

            answerGV.setAdapter(taskAdapter);
            answerGV.setLayoutAnimation(controllerTask);

            // Returns true for every drag event; Android needs true on ACTION_DRAG_STARTED for the
            // view to keep receiving events, the drop included.
            mWord.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View view, DragEvent event) {
                    if (event.getAction() == DragEvent.ACTION_DROP) {
                        // The local state is the dragged view, located in answerGV by screen
                        // geometry. The drop point is located in mWord by pointToPosition, which
                        // gives INVALID_POSITION when it is not over an item.
                        int answerPos = findItemPosition(answerGV, (View) event.getLocalState());
                        int wordPos = mWord.pointToPosition((int) event.getX(), (int) event.getY());
                        if (wordPos != GridView.INVALID_POSITION && answerPos != -1)
                            handlDragToPosition(answerPos, wordPos);
                    }

                    return true;
                }
            });

            mAdapter = new InsertLetterAdapter(getActivity(), mLetters);
            mWord.setAdapter(mAdapter);
        } else {
            Log.e(TAG, "host activity is not GameActivity");
        }
    }

    /**
     * Returns the index of the first visible child of gv whose on-screen rectangle strictly
     * contains the centre of viewDrag, or -1. Example: a child spanning x 100 to 160 and y 200 to
     * 260, with a 40 by 40 dragged view at (110, 210), gives centre (130, 230), so that child's
     * index is returned.
     */
    private int findItemPosition(GridView gv, View viewDrag) {
        View curView;
        int[] loc = new int[2];
        int[] locDrag = new int[2];
        int x1;
        int x2;
        int y1;
        int y2;
        int centerDragX;
        int centerDragY;

        for (int i = 0; i < gv.getChildCount(); i++) {
            curView = gv.getChildAt(i);
            curView.getLocationOnScreen(loc);
            viewDrag.getLocationOnScreen(locDrag);
            x1 = loc[0];
            x2 = loc[0] + curView.getWidth();
            y1 = loc[1];
            y2 = loc[1] + curView.getHeight();

            centerDragX = locDrag[0] + viewDrag.getWidth() / 2;
            centerDragY = locDrag[1] + viewDrag.getHeight() / 2;

            if (centerDragX > x1 && centerDragX < x2 && centerDragY > y1 && centerDragY < y2) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Drops onto a letter that is not hidden are ignored. Otherwise tile and slot are compared by
     * uppercase form, and in both outcomes the tile leaves the answer list.
     */
    private void handlDragToPosition(int answerPos, int wordPos) {
        LetterDomain selectedLetter = mAdapter.getItem(wordPos);
        if (!selectedLetter.isChecked())
            return;

        LetterDomain insertedLetter = taskAdapter.getItem(answerPos);
        GameActivity activity = (GameActivity) getActivity();

        boolean isSuccess = selectedLetter.getLetterBig().equals(insertedLetter.getLetterBig());

        if (isSuccess) {
            onLetterChosen(selectedLetter);

            removeFromHiddenList(insertedLetter);
            if (mHiddenLetters.size() == 0)
                activity.prepareWon();
        } else {
            activity.prepareLose();
        }

        // answerPos indexes the list directly; removing it shifts later tiles left before the grid
        // redraws.
        mLettersForInsertion.remove(answerPos);

        taskAdapter.notifyDataSetChanged();
    }

    /**
     * Clearing the checked flag is what reveals the letter in the word grid.
     */
    public void onLetterChosen(LetterDomain letter) {
        letter.setChecked(false);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Example: a 6-letter word hides 2 letters. Extras from TaskUtils not already present (by
     * LetterDomain.equals) are then inserted at random indexes until the list holds 6 tiles or the
     * extras run out.
     */
    private List<LetterDomain> generateLettersForInsertion() {
        // Generate hidden letters.
        mHiddenLetters = new ArrayList<LetterDomain>();

        int hiddenLettersCount = getHidenLetterCount();
        for (int i = 0; i < hiddenLettersCount; i++)
            hideRandomLetter();

        List<LetterDomain> lettersForInsertion = new ArrayList<LetterDomain>();
        lettersForInsertion.addAll(mHiddenLetters);

        Random random = new Random();
        // Mix extra answer letters in at random positions
        for (LetterDomain l : TaskUtils.generateLettersForAnswers(getActivity(), mLetters)) {
            // Caps the answer tiles at the word's length.
            if (lettersForInsertion.size() >= mLetters.size())
                break;

            if (!lettersForInsertion.contains(l)) {
                lettersForInsertion.add(random.nextInt(lettersForInsertion.size()), l);
            }
        }

        return lettersForInsertion;
    }

    /**
     * Word length to hidden count: up to 4 letters gives 1, 5 or 6 gives 2, and 7 or more gives 3.
     * The final 0 is reached for no size.
     */
    private int getHidenLetterCount() {
        if (mLetters.size() <= 4)
            return 1;

        if (mLetters.size() >= 5 && mLetters.size() < 7)
            return 2;

        if (mLetters.size() >= 7)
            return 3;

        return 0;
    }

    /**
     * Retries by recursion until it draws a letter whose uppercase form is not yet hidden, so all
     * hidden letters differ in uppercase form.
     */
    private void hideRandomLetter() {
        LetterDomain letter = getRandomLetter();
        if (!isHiddenLetter(letter)) {
            mHiddenLetters.add(letter);
            letter.setChecked(true);
        } else {
            hideRandomLetter();
        }
    }

    private void removeFromHiddenList(LetterDomain letter) {
        mHiddenLetters.remove(geEqualLetterFromList(mHiddenLetters, letter));
    }

    private boolean isHiddenLetter(LetterDomain letter) {
        return geEqualLetterFromList(mHiddenLetters, letter) != null;
    }

    /**
     * Linear search comparing getLetterBig values; returns the first match or null when none
     * matches.
     */
    private LetterDomain geEqualLetterFromList(List<LetterDomain> list, LetterDomain letter) {
        for (LetterDomain l : list) {
            if (l.getLetterBig().equals(letter.getLetterBig()))
                return l;
        }

        return null;
    }

    private LetterDomain getRandomLetter() {
        Random random = new Random();
        // nextInt(size) yields 0 to size-1, so the word must hold at least one letter.
        return mLetters.get(random.nextInt(mLetters.size()));
    }

}
