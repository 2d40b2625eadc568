/*
 * Renders letters as answer_grid_view tiles and makes each bound tile draggable. For task letters
 * the answer letter and picture are shown and the task letter hidden; other letters show only the
 * task letter. Each getView attaches a TouchListener that starts a drag of the whole tile on
 * touch-down, so a drop target elsewhere can receive the dragged view.
 */
package com.si.azbuka.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.si.azbuka.R;
import com.si.azbuka.domain.LetterDomain;

import java.util.List;

public class InsertLetterTaskAdapter extends ArrayAdapter<LetterDomain> {

	private static final String TAG = "InsertLetterTaskAdapter";
	private List<LetterDomain> items;
	private LayoutInflater mInflater;
	private Activity activity;

	public InsertLetterTaskAdapter(Activity context, List<LetterDomain> list) {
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
		/**
		 * Root of the tile, refreshed on every bind so the touch listener goes on the row now
		 * being shown.
		 */
		public View itemView;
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

		viewHolder.itemView = rowView;
		LetterDomain letterDomain = items.get(position);
		if (letterDomain != null) {
			viewHolder.letterAnswerTV.setText(letterDomain.getLetterBig());
			viewHolder.letterTaskTV.setText(letterDomain.getLetterBig());
			// Builds a drawable name from the letter's image name plus "_answer", so an image name
			// "cat" looks up cat_answer; getIdentifier returns 0 when no such drawable exists.
			int imageID = activity.getResources().getIdentifier(letterDomain.getImage() + "_answer", "drawable",
					activity.getPackageName());
			// A missing drawable, and any Exception while setting the found one, both fall back to
			// elephant_answer.
			if (imageID == 0) {
				viewHolder.wordAnimalIV.setImageResource(R.drawable.elephant_answer);				
			} else {
				try {
					viewHolder.wordAnimalIV.setImageResource(imageID);
				} catch (Exception ex) {
					viewHolder.wordAnimalIV.setImageResource(R.drawable.elephant_answer);
				}				
			}
			viewHolder.letterAnswerTV.setVisibility(letterDomain.isTask() ? View.VISIBLE : View.INVISIBLE);
			viewHolder.letterTaskTV.setVisibility(letterDomain.isTask() ? View.INVISIBLE : View.VISIBLE);
			viewHolder.wordAnimalIV.setVisibility(letterDomain.isTask() ? View.VISIBLE : View.INVISIBLE);
			viewHolder.answRL.setBackgroundResource(R.drawable.answ_lv);
			viewHolder.letterTaskTV.setTextColor(activity.getResources().getColor(R.color.black));
			// A new listener is set on each bind, replacing the one left from the tile's previous
			// position.
			viewHolder.itemView.setOnTouchListener(new TouchListener());
		}
		return rowView;
	}

	class TouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The clip data is empty; the dragged view itself travels as the drag's local
				// state, which the drop handler reads through DragEvent.getLocalState.
				ClipData data = ClipData.newPlainText("", "");
				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
				view.startDrag(data, shadowBuilder, view, 0);
				// Consuming the touch-down starts the drag at once; every other action is left
				// unhandled.
				return true;
			} else {
				return false;
			}
		}
	}
}
