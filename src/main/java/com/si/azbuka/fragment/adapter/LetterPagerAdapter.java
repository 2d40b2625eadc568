/*
 * Supplies a view pager with one LetterFragment page per LetterDomain in a list, in list order.
 * Each fragment receives its letter through the argument bundle, and the tab title is the letter's
 * capital form. getLetterDomain gives callers the same entry for a page position.
 */
package com.si.azbuka.fragment.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.si.azbuka.domain.LetterDomain;
import com.si.azbuka.fragment.LetterFragment;

import java.util.List;

/**
 * Класс-адаптер для слайдера со страницами букв.
 *
 */
public class LetterPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Argument key for a page's whole LetterDomain, unlike the badge adapter, which stores only
	 * the nested badge.
	 */
	public static final String LETTER_OBJ = "LETTER_OBJ";
	
	private FragmentActivity activity;
	
	private List<LetterDomain> letters;
	
	public LetterPagerAdapter(FragmentActivity activity,
			FragmentManager supportFragmentManager,
			List<LetterDomain> letters) {
		super(supportFragmentManager);
		this.letters = letters;
		this.activity = activity;
	}

	public LetterDomain getLetterDomain(int position) {
		return letters.get(position);
	}
	/**
	 * Показ фрагмена на экране
	 */
	@Override
	public Fragment getItem(int position) {
		Bundle args = new Bundle();                
		args.putSerializable(LETTER_OBJ, letters.get(position));
        
		Fragment fr = new LetterFragment();        
		fr.setArguments(args);
		return fr;
	}

	/**
	 * Количество страниц в слайдере
	 */
	@Override
	public int getCount() {
		return letters.size();
	}
	
	/**
	 * Добавляем заголовок для вкладки для каждой страницы.
	 */	
	public CharSequence getPageTitle(int position) { 
		// An empty list yields an empty title instead of indexing into the list.
		if (letters.size() > 0) {
			return letters.get(position).getLetterBig();
		}
		else {
			return "";
		}
	}
}
