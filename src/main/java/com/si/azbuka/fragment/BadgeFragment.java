/*
 * Fills a badge card from the BadgeDomain passed in the arguments under "BADGE_OBJ". It shows the
 * badge name, the monets count (for example "3x "), and a drawable looked up by the badge's image
 * name.
 */
package com.si.azbuka.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.si.azbuka.R;
import com.si.azbuka.domain.BadgeDomain;

public class BadgeFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.badge_fragment, container, false);
		// Arguments must already be set. When the key holds no badge, the inflated layout is
		// returned unfilled.
		BadgeDomain badge = (BadgeDomain) getArguments().getSerializable("BADGE_OBJ");
		if (badge != null) {
			TextView badgeNameTV = (TextView) rl.findViewById(R.id.badgeNameTV);
			badgeNameTV.setText(badge.getName(getActivity()));
			ImageView badgeIV = (ImageView) rl.findViewById(R.id.badgeIV);
			TextView monetsTV = (TextView) rl.findViewById(R.id.monetsTV);
			monetsTV.setText(badge.getMonets() + "x ");

			// getIdentifier returns 0 when no drawable has that name, so the expert drawable is
			// shown instead.
			int imageResId = getActivity().getResources().getIdentifier(badge.getImage(), "drawable",
					getActivity().getPackageName());
			if (imageResId == 0)
				badgeIV.setImageResource(R.drawable.expert);
			else
				badgeIV.setImageResource(imageResId);
		}
		return rl;
	}
}
