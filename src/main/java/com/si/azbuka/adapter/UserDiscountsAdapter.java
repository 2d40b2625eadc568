/*
 * Fills discount_lv rows with a user's discounts, adding the promo code to the title, description
 * and cost, and colors the price green when the discount is active and grey otherwise. Row views
 * are looked up once per inflated row and cached in a ViewHolder kept as the row's tag.
 */
package com.si.azbuka.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.si.azbuka.R;
import com.si.azbuka.domain.UserDiscountDomain;

import java.util.List;

public class UserDiscountsAdapter extends ArrayAdapter<UserDiscountDomain> {
	private List<UserDiscountDomain> items;
	private LayoutInflater mInflater;
	/**
	 * Used only to resolve color resources.
	 */
	private Activity activity;

	public UserDiscountsAdapter(Activity context, List<UserDiscountDomain> list) {
		super(context, R.layout.discount_lv, list);
		this.items = list;
		mInflater = context.getLayoutInflater();
		this.activity = context;
	}

	static class ViewHolder {
		public TextView priceTV;
		public TextView titleTV;
		public TextView descriptionTV;
		public TextView promoTV;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;
		// reuse views
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.discount_lv, null, true);
			// configure view holder
			viewHolder = new ViewHolder();
			viewHolder.titleTV = (TextView) rowView.findViewById(R.id.titleTV);
			viewHolder.descriptionTV = (TextView) rowView.findViewById(R.id.descriptionTV);
			viewHolder.priceTV = (TextView) rowView.findViewById(R.id.priceTV);
			viewHolder.promoTV = (TextView) rowView.findViewById(R.id.promoTV);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		UserDiscountDomain userDiscountDomain = items.get(position);
		if (userDiscountDomain != null) {
			viewHolder.promoTV.setText(userDiscountDomain.getPromoCode());
			// Visibility is set on each bind rather than taken from the layout's default.
			viewHolder.promoTV.setVisibility(View.VISIBLE);
			viewHolder.titleTV.setText(userDiscountDomain.getTitle());
			viewHolder.descriptionTV.setText(userDiscountDomain.getDescription());
			// %02d pads to at least two digits, so a cost of 5 reads "05x " while 12 reads "12x ".
			viewHolder.priceTV.setText(String.format("%02d", userDiscountDomain.getCost()) + "x ");
			// Both branches set a color so a recycled row never keeps the previous discount's
			// price background.
			if (userDiscountDomain.isActive()) {
				viewHolder.priceTV.setBackgroundColor(activity.getResources().getColor(R.color.green));
			} else {
				viewHolder.priceTV.setBackgroundColor(activity.getResources().getColor(R.color.grey));
			}
		}
		return rowView;
	}
}
