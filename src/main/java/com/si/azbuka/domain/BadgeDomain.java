/*
 * Holds a badge's image, monets count and a stored name, keyed by the id inherited from
 * AbstractDomain. getName resolves a localized name from string resources for ids 1 to 6. It falls
 * back to the stored name when the context is null, the id is unknown or the lookup throws.
 */
package com.si.azbuka.domain;

import android.content.Context;
import android.util.Log;

import com.si.azbuka.R;
import com.si.azbuka.domain.base.AbstractDomain;

public class BadgeDomain extends AbstractDomain {
			
	private static final long serialVersionUID = 1L;


	/**
	 * Each id from 1 to 6 selects one string resource in getName. Any other id makes getName
	 * return the stored name.
	 */
	private static final int CONST_ID_ZNATOK 	= 1;
	private static final int CONST_ID_EXPERT 	= 2;
	private static final int CONST_ID_MASTER 	= 3;
	private static final int CONST_ID_ABC 		= 4;
	private static final int CONST_ID_SPEED 	= 5;
	private static final int CONST_ID_FRIENDS	= 6;
	
	private String name;
	private String image;	
	private int monets;

	
	public int getMonets() {
		return monets;
	}
	public void setMonets(int monets) {
		this.monets = monets;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	/**
	 * For example, id 3 with a context gives the text of R.string.badge_master, while id 7 gives
	 * the name field. An exception from resource lookup is logged with the id and then ignored.
	 */
	public String getName(Context context){					
		try {			
			if (context != null){
				switch (getId()) {
				case CONST_ID_ZNATOK:
					return context.getResources().getString(R.string.badge_znatok);					
				case CONST_ID_EXPERT:
					return context.getResources().getString(R.string.badge_expert);
				case CONST_ID_MASTER:
					return context.getResources().getString(R.string.badge_master);
				case CONST_ID_ABC:
					return context.getResources().getString(R.string.badge_abc);
				case CONST_ID_SPEED:
					return context.getResources().getString(R.string.badge_speed);
				case CONST_ID_FRIENDS:
					return context.getResources().getString(R.string.badge_friends);					
				default:
					break;
				}
			}
		}catch(Exception e){
			Log.e("BadgeDomain", "Error on loading badge name. id="+ getId(), e);
		}
		
		// Reached when the context is null, the id is outside 1 to 6, or the lookup threw. The
		// result may be null if setName was never called.
		return name;
	}
	
	@Deprecated
	public void setName(String name) {
		this.name = name;
	}
	
	
}
