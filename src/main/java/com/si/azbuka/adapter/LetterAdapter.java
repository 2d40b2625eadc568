/*
 * Renders letters as letter_grid_view tiles in one of two modes chosen at construction. With
 * descriptions shown, a tile shows the capital letter, the word picture and a sound icon
 * reflecting isUsedSound. Without them the letter is hidden and checked tiles get a green frame,
 * with the word picture replaced by a correct-answer icon; the first time a position is bound as
 * checked, that swap waits for the succ_answer_image animation to end. isAnimating reports whether
 * such an animation is still running.
 */
package com.si.azbuka.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.si.azbuka.R;
import com.si.azbuka.domain.LetterDomain;

import java.util.ArrayList;
import java.util.List;

public class LetterAdapter extends ArrayAdapter<LetterDomain> {
	private List<LetterDomain> items;
	private LayoutInflater mInflater;
	private boolean showDescr;
	private Activity activity;
	
	/**
	 * Positions already animated once; contains and add box the int position, and Integer equality
	 * keeps the lookups correct.
	 */
	private ArrayList<Integer> mAnimatedViews = new ArrayList<Integer>();
	/**
	 * Position whose success animation is running, or -1 when none; reset to -1 in onAnimationEnd.
	 */
	private int mAnimatingView = -1;

	public LetterAdapter(Activity context, List<LetterDomain> list, boolean show) {
		super(context, R.layout.letter_grid_view, list);
		mInflater = context.getLayoutInflater();
		this.activity = context;
		this.items = list;
		showDescr = show;
	}
	
	public boolean isAnimating() {
		return mAnimatingView != -1;
	}
	
 	static class ViewHolder {
		public TextView letterTV;
		public ImageView wordAnimalIV;
		public ImageView soundIv;
		public ViewGroup letterRL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		final ViewHolder viewHolder;
		// reuse views
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.letter_grid_view, null, true);
			// configure view holder
			viewHolder = new ViewHolder();
			viewHolder.letterTV = (TextView) rowView.findViewById(R.id.letterTV);
			viewHolder.wordAnimalIV = (ImageView) rowView.findViewById(R.id.wordAnimalIV);
			viewHolder.soundIv = (ImageView) rowView.findViewById(R.id.soundIV);
			viewHolder.letterRL = (ViewGroup) rowView.findViewById(R.id.letterRL);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		LetterDomain letterDomain = items.get(position);
		if (letterDomain != null) {
			viewHolder.letterTV.setText(letterDomain.getLetterBig());
			viewHolder.letterTV.setVisibility(showDescr ? View.VISIBLE : View.INVISIBLE);
			// Looks up drawable "<image>_small", so image "cat" gives cat_small; a 0 from
			// getIdentifier, or any Exception while setting the found resource, falls back to
			// elephant_small.
			int imageID = activity.getResources().getIdentifier(letterDomain.getImage() + "_small", "drawable",
					activity.getPackageName());
			if (imageID == 0) {
				viewHolder.wordAnimalIV.setImageResource(R.drawable.elephant_small);				
			} else {
				try {
					viewHolder.wordAnimalIV.setImageResource(imageID);
				} catch (Exception ex) {
					viewHolder.wordAnimalIV.setImageResource(R.drawable.elephant_small);
				}				
			}
			if (!showDescr) {
				if (letterDomain.isChecked()) {
					viewHolder.letterRL.setBackgroundResource(R.drawable.frames_green);
					
					// each newly checked position is animated only once
					if (!mAnimatedViews.contains(position)) {
						this.mAnimatingView = position;
						this.mAnimatedViews.add(position);
					}

					// Trace: position 4 first bound as checked is not yet in mAnimatedViews, so it
					// becomes mAnimatingView and is animated; later binds find it recorded and,
					// once the animation has reset mAnimatingView to -1, set the icon directly.
					if (position == this.mAnimatingView) {
		                Animation growShrinkAnim = AnimationUtils.loadAnimation(activity, R.anim.succ_answer_image);
		                growShrinkAnim.setAnimationListener(new Animation.AnimationListener() {
		                    // viewHolder is final so this callback can reach it; the icon swap
		                    // happens only when the animation finishes.
		                    public void onAnimationEnd(Animation animation) {
		                        viewHolder.wordAnimalIV.setImageResource(R.drawable.icon_correct_answer);
		                        
		                        mAnimatingView = -1;
		                    }

		                    public void onAnimationRepeat(Animation animation) { }
		                    public void onAnimationStart(Animation animation) { }
		                });
		                
		                rowView.startAnimation(growShrinkAnim);
					} else {
						viewHolder.wordAnimalIV.setImageResource(R.drawable.icon_correct_answer);
					}
				} else {
					viewHolder.letterRL.setBackgroundResource(R.drawable.frames);
				}
			} else {
				if (letterDomain.isUsedSound()) {
					viewHolder.soundIv.setImageResource(R.drawable.volume_on);
				} else {
					viewHolder.soundIv.setImageResource(R.drawable.volume_off);
				}
			}
		}
		return rowView;
	}
}
