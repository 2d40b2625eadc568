/*
 * Renders letters as answer_grid_view tiles where every tile shows only its task letter, in black
 * on the answ_lv background, with the answer letter and picture hidden. Checked letters render as
 * empty tiles and unchecked ones show the capital letter. Views are found once per inflated tile
 * and cached in a ViewHolder tag for recycled tiles.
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

public class InsertLetterAdapter extends ArrayAdapter<LetterDomain> {
	private List<LetterDomain> items;
	private LayoutInflater mInflater;
	/**
	 * Kept for resource lookups such as the task text color.
	 */
	private Activity activity;

	public InsertLetterAdapter(Activity context, List<LetterDomain> list) {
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
			// Every visual property is reset on each bind because a recycled tile may still carry
			// settings from the position it showed before; the picture gets a fixed drawable and
			// is then hidden.
			viewHolder.wordAnimalIV.setImageResource(R.drawable.elephant_answer);
			viewHolder.letterAnswerTV.setVisibility(View.INVISIBLE);
			viewHolder.letterTaskTV.setVisibility(View.VISIBLE);
			viewHolder.wordAnimalIV.setVisibility(View.INVISIBLE);
			viewHolder.answRL.setBackgroundResource(R.drawable.answ_lv);
			viewHolder.letterTaskTV.setTextColor(activity.getResources().getColor(R.color.black));
			// A checked letter clears both texts, leaving an empty tile; otherwise both texts get
			// the capital letter, though only the task text is visible.
			if (letterDomain.isChecked()) {
				viewHolder.letterAnswerTV.setText("");
				viewHolder.letterTaskTV.setText(""); 
			} else {
				viewHolder.letterAnswerTV.setText(letterDomain.getLetterBig());
				viewHolder.letterTaskTV.setText(letterDomain.getLetterBig()); 
			}
		}
		return rowView;
	}
}
