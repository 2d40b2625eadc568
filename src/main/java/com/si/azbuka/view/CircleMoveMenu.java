/*
 * Runs an arc-shaped popup menu: each image button is paired with an ArcLayout, and clicking a
 * button records a point next to it and opens that arc over a shared overlay layout. Opening grows
 * the arc's radius from zero while every child slides from the recorded point to its place;
 * closing runs the reverse and hides the overlay when done. Only one arc is tracked as open at a
 * time, in mCurrOpenArc, and clicking the same button again or tapping the overlay closes it.
 */
package com.si.azbuka.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ogaclejapan.arclayout.ArcLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CircleMoveMenu. Moves the items of an arc menu
 * from the clicked button to their positions and back
 * <p/>
 */
public class CircleMoveMenu {
	private String TAG = getClass().getSimpleName();

	private Map<ImageButton, ArcLayout> mListMenu;
	private FrameLayout mMenuLayout;
	private List<View> mAllView;
	/**
	 * Radius of each arc as read at construction, before any animation changes it; opening always
	 * animates back up to this value.
	 */
	private Map<ArcLayout, Integer> mArcRadius = new HashMap<ArcLayout, Integer>();

	private ArcLayout mCurrOpenArc;
	/**
	 * Point taken from the most recently clicked button; items fly out from and back to it, and it
	 * stays at 0,0 until a button is clicked.
	 */
	private int mPointX;
	private int mPointY;

	public static final String TRANSLATION_X = "translationX";
	public static final String TRANSLATION_Y = "translationY";
	private final int DURATION_OPEN_HIDE_ANIMATION = 200;

	public CircleMoveMenu(Map<ImageButton, ArcLayout> listMenu, FrameLayout mFrameLayout, List<View> allView){
		mListMenu = listMenu;
		mMenuLayout = mFrameLayout;
		mAllView = allView;
		for (ArcLayout arc : listMenu.values()) {
			mArcRadius.put(arc, arc.getRadius());
		}

		initListeners();
	}

	private void initListeners(){
		for (final ImageButton button : mListMenu.keySet()){
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The point is the button's top-left shifted up and left by half its size,
					// e.g. a 100 px wide button at x 300 gives 250.
					mPointX = (int) v.getX() - v.getWidth() / 2;
					mPointY = (int) v.getY() - v.getHeight() / 2;

					ArcLayout layout = mListMenu.get(button);
					showMenuLayout(layout, mListMenu);
				}
			});
		}
		mMenuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenuLayout();
			}
		});
	}

	public void showMenuLayout(ArcLayout mArcLayout, Map<ImageButton, ArcLayout> listMenu) {
		// Showing the arc that is already open toggles it closed instead.
		if (mArcLayout == mCurrOpenArc){
			hideMenuLayout();
		}else {
			/** Hide all other layouts. */
			for (ImageButton button : listMenu.keySet()) {
				listMenu.get(button).setVisibility(View.INVISIBLE);
			}
			mArcLayout.setVisibility(View.VISIBLE);

			mCurrOpenArc = mArcLayout;

			mMenuLayout.setVisibility(View.VISIBLE);

			List<Animator> animList = new ArrayList<Animator>();

			// The radius grows from 0 to the arc's own radius (the one it had at the start, as
			// hiding shrinks it to 0) together with the item moves, all over the same 200 ms.
			animList.add(ObjectAnimator.ofInt(mArcLayout, "radius", 0, mArcRadius.get(mArcLayout)));

			for (int i = 0, len = mArcLayout.getChildCount(); i < len; i++) {
				animList.add(createShowItemAnimator(mArcLayout.getChildAt(i)));
			}

			AnimatorSet animation = new AnimatorSet();
			animation.setDuration(DURATION_OPEN_HIDE_ANIMATION);
			animation.playTogether(animList);
			animation.start();

			bringToFront();
		}
	}

	private void bringToFront(){
		// The overlay is raised first and then each extra view, so those views end up drawn above
		// it.
		mMenuLayout.bringToFront();
		for (View view : mAllView){
			view.bringToFront();
		}
	}

	public void hideMenuLayout(){
		if (mCurrOpenArc != null) {
			List<Animator> animList = new ArrayList<Animator>();

			for (int i = 0, len = mCurrOpenArc.getChildCount(); i < len; i++) {
				animList.add(createHideItemAnimator(mCurrOpenArc.getChildAt(i)));
			}
			// The radius shrinks from its current value, so a close started while opening
			// continues from where the radius is.
			animList.add(ObjectAnimator.ofInt(mCurrOpenArc, "radius", mCurrOpenArc.getRadius(), 0));

			AnimatorSet animation = new AnimatorSet();
			animation.setDuration(DURATION_OPEN_HIDE_ANIMATION);
			animation.playTogether(animList);
			final ArcLayout hidingArc = mCurrOpenArc;
			animation.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// The overlay is hidden and the open arc cleared only when the animation ends,
					// so a tap during the 200 ms still sees this arc as open; an arc opened in
					// those 200 ms stays open.
					if (mCurrOpenArc == hidingArc) {
						mMenuLayout.setVisibility(View.GONE);
						mCurrOpenArc = null;
					}
				}
			});
			animation.start();
		}
	}

	/**
	 * Show and hide Item Animator
	 */
	private Animator createShowItemAnimator(View item) {
		// getX includes any current translation, so this offset is right only while the item's
		// translation is 0, which the hide listener restores; e.g. an item at x 400 with the point
		// at 250 gets dx -150, starts drawn at the point and slides to 400.
		float dx = mPointX - item.getX();
		float dy = mPointY - item.getY();

		item.setTranslationX(dx);
		item.setTranslationY(dy);

		Animator anim = ObjectAnimator.ofPropertyValuesHolder(
				item,
				translationX(dx, 0f),
				translationY(dy, 0f)
		);

		return anim;
	}

	private Animator createHideItemAnimator(final View item) {
		float dx = mPointX - item.getX();
		float dy = mPointY - item.getY();

		Animator anim = ObjectAnimator.ofPropertyValuesHolder(
				item,
				translationX(0f, dx),
				translationY(0f, dy)
		);
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				// Clearing the translation puts the item back on its layout spot so the next
				// opening computes its offset from there.
				item.setTranslationX(0f);
				item.setTranslationY(0f);
			}
		});

		return anim;
	}

	public static PropertyValuesHolder translationX(float... values) {
		return PropertyValuesHolder.ofFloat(TRANSLATION_X, values);
	}

	public static PropertyValuesHolder translationY(float... values) {
		return PropertyValuesHolder.ofFloat(TRANSLATION_Y, values);
	}

}
