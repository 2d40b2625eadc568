/*
 * Shows each game as a row of the game_chooser_lv layout with its name and picture. A new row is
 * inflated only when the list passes no convertView, and its text and image views are cached in a
 * ViewHolder tagged on the row for later reuse.
 */
package com.si.azbuka.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.si.azbuka.R;
import com.si.azbuka.domain.GameDomain;

import java.util.List;

public class GameAdapter extends ArrayAdapter<GameDomain> {
	private List<GameDomain> items;
	private LayoutInflater mInflater;

	public GameAdapter(Activity activity, List<GameDomain> items) {
		super(activity, R.layout.game_chooser_lv, items);
		this.items = items;
		mInflater = activity.getLayoutInflater();
	}

	static class ViewHolder {
		public TextView gameTV;
		public ImageView gameIV;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		GameAdapter.ViewHolder viewHolder;
		// reuse views
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.game_chooser_lv, null);
			// configure view holder
			viewHolder = new GameAdapter.ViewHolder();
			viewHolder.gameTV = (TextView) rowView.findViewById(R.id.gameTV);
			viewHolder.gameIV = (ImageView) rowView.findViewById(R.id.gameIV);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (GameAdapter.ViewHolder) rowView.getTag();
		}
		GameDomain gameDomain = items.get(position);
		// A null entry skips binding, so a recycled row keeps the name and picture of the game it
		// last showed.
		if (gameDomain != null) {
			String gameName = gameDomain.getName();
			viewHolder.gameTV.setText(gameName);
			// getImageID is passed straight to setImageResource, so it must be a drawable resource
			// ID.
			viewHolder.gameIV.setImageResource(gameDomain.getImageID());
		}
		return rowView;
	}
}
