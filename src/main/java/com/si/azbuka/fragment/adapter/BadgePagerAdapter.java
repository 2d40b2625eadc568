/*
 * Supplies a view pager with one BadgeFragment page per entry in a list of earned badges. The page
 * count is the list size, each page gets its badge through the fragment's argument bundle, and the
 * tab title is the badge name resolved against the activity.
 */
package com.si.azbuka.fragment.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.si.azbuka.domain.MyBadgeDomain;
import com.si.azbuka.fragment.BadgeFragment;

import java.util.List;

/**
 * Класс-адаптер для слайдера со страницами значков
 *
 */
public class BadgePagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Argument key under which getItem stores the badge itself, not its MyBadgeDomain wrapper, for
	 * each page.
	 */
	public static final String BADGE_OBJ = "BADGE_OBJ";
	
	private FragmentActivity activity;
	
	private List<MyBadgeDomain> myBadges;
	
	public BadgePagerAdapter(FragmentActivity activity,
			FragmentManager supportFragmentManager,
			List<MyBadgeDomain> myBadges) {
		super(supportFragmentManager);
		this.myBadges = myBadges;
		this.activity = activity;
	}

	/**
	 * Показ фрагмена на экране
	 */
	@Override
	public Fragment getItem(int position) {
		Fragment fr = new BadgeFragment();
		
		Bundle args = new Bundle();
		args.putSerializable(BADGE_OBJ, myBadges.get(position).getBadge());
		
		fr.setArguments(args);
		return fr;
	}

	/**
	 * Количество страниц в слайдере
	 */
	@Override
	public int getCount() {
		return myBadges.size();
	}
	
	/**
	 * Добавляем заголовок для вкладки для каждой страницы.
	 */	
	public CharSequence getPageTitle(int position) { 
		// Only an empty list is guarded. With one badge, the title for position 0 is that badge's
		// name.
		if (myBadges.size() > 0) {
			return myBadges.get(position).getBadge().getName(activity);
		}
		else {
			return "";
		}
	}

}
