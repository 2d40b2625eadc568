/*
 * Renders letters as answer_grid_view tiles, marking checked letters with the answ_sq_ch
 * background and red task text and unchecked ones with answ_lv and black text. For task letters
 * the answer letter and picture are visible and the task letter hidden; other letters show only
 * the task letter. Tile views are cached in a ViewHolder tag so recycled tiles skip the lookups.
 */
package com.si.azbuka.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.si.azbuka.R;
import com.si.azbuka.domain.LetterDomain;

import java.util.List;

public class VowelLetterAdapter extends ArrayAdapter<LetterDomain> {
	private List<LetterDomain> items;
	private LayoutInflater mInflater;
	private Activity activity;

	public VowelLetterAdapter(Activity context, List<LetterDomain> list) {
		super(context, R.layout.answer_grid_view, list);
		mInflater = context.getLayoutInflater();
		this.activity = context;
		this.items = list;
	}

	static class ViewHolder {
		public TextView letterTaskTV;
		public TextView letterAnswerTV;
		public ImageView wordAnimalIV;
		public RelativeLayout answRL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;
		// reuse views
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.answer_grid_view, null, true);
			// configure view holder
			viewHolder = new ViewHolder();
			viewHolder.letterAnswerTV = (TextView) rowView.findViewById(R.id.letterAnswerTV);
			viewHolder.letterTaskTV = (TextView) rowView.findViewById(R.id.letterTaskTV);
			viewHolder.wordAnimalIV = (ImageView) rowView.findViewById(R.id.wordAnimalIV);
			viewHolder.answRL = (RelativeLayout) rowView.findViewById(R.id.answRL);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		LetterDomain letterDomain = items.get(position);
		if (letterDomain != null) {
			viewHolder.letterAnswerTV.setText(letterDomain.getLetterBig());
			viewHolder.letterTaskTV.setText(letterDomain.getLetterBig());
			// Looks up drawable "<image>_answer"; getIdentifier yields 0 when none exists, and
			// elephant_answer is then shown, as it is when setting the found resource throws an
			// Exception.
			int imageID = activity.getResources().getIdentifier(letterDomain.getImage() + "_answer", "drawable",
					activity.getPackageName());
			if (imageID == 0) {
				viewHolder.wordAnimalIV.setImageResource(R.drawable.elephant_answer);				
			} else {
				try {
					viewHolder.wordAnimalIV.setImageResource(imageID);
				} catch (Exception ex) {
					viewHolder.wordAnimalIV.setImageResource(R.drawable.elephant_answer);
				}				
			}
			// isTask decides which letter view is shown: true shows the answer letter and picture,
			// false only the task letter.
			viewHolder.letterAnswerTV.setVisibility(letterDomain.isTask() ? View.VISIBLE : View.INVISIBLE);
			viewHolder.letterTaskTV.setVisibility(letterDomain.isTask() ? View.INVISIBLE : View.VISIBLE);
			viewHolder.wordAnimalIV.setVisibility(letterDomain.isTask() ? View.VISIBLE : View.INVISIBLE);
			// The highlight follows each letter's checked flag, so it changes only once the flag
			// changes and the grid rebinds the tile.
			if (letterDomain.isChecked()) {
				viewHolder.answRL.setBackgroundResource(R.drawable.answ_sq_ch);
				viewHolder.letterTaskTV.setTextColor(activity.getResources().getColor(R.color.red));
			} else {
				viewHolder.answRL.setBackgroundResource(R.drawable.answ_lv);
				viewHolder.letterTaskTV.setTextColor(activity.getResources().getColor(R.color.black));
			}
		}
		return rowView;
	}
}
