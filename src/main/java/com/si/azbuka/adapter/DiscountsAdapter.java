/*
 * Fills rows of the discount_lv layout with each discount's title, description and cost for an
 * Android list. getView inflates a row only when no recycled one is given, caching its three text
 * views in a ViewHolder kept as the row's tag so later reuses skip the lookups.
 */
package com.si.azbuka.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.si.azbuka.R;
import com.si.azbuka.domain.DiscountDomain;

import java.util.List;

public class DiscountsAdapter extends ArrayAdapter<DiscountDomain> {
	private List<DiscountDomain> items;
	private LayoutInflater mInflater;

	public DiscountsAdapter(Activity context, List<DiscountDomain> list) {
		super(context, R.layout.discount_lv, list);
		this.items = list;
		mInflater = context.getLayoutInflater();
	}

	static class ViewHolder {
		public TextView priceTV;
		public TextView titleTV;
		public TextView descriptionTV;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;
		// reuse views
		if (rowView == null) {
			// With a null root the third argument is ignored and the row comes back unattached, so
			// the parent list attaches it itself.
			rowView = mInflater.inflate(R.layout.discount_lv, null, true);
			// configure view holder
			viewHolder = new ViewHolder();
			viewHolder.titleTV = (TextView) rowView.findViewById(R.id.titleTV);
			viewHolder.descriptionTV = (TextView) rowView.findViewById(R.id.descriptionTV);
			viewHolder.priceTV = (TextView) rowView.findViewById(R.id.priceTV);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		DiscountDomain discountDomain = items.get(position);
		if (discountDomain != null) {
			viewHolder.titleTV.setText(discountDomain.getTitle());
			viewHolder.descriptionTV.setText(discountDomain.getDescription());
			// Cost is printed unpadded with "x " after it, so a cost of 5 reads "5x ".
			viewHolder.priceTV.setText(String.format("%d", discountDomain.getCost()) + "x ");			
		}
		return rowView;
	}
}
