/*
 * Pairs a BadgeDomain with an integer coin count, under an id inherited from AbstractDomain.
 */
package com.si.azbuka.domain;

import com.si.azbuka.domain.base.AbstractDomain;

public class MyBadgeDomain extends AbstractDomain {
			
	private static final long serialVersionUID = 1L;
	
	private BadgeDomain badge;
	private int coin;                               

	public BadgeDomain getBadge() {
		return badge;
	}
	public void setBadge(BadgeDomain badge) {
		this.badge = badge;
	}
	public int getCoin() {
		return coin;
	}
	public void setCoin(int coin) {
		this.coin = coin;
	}
	
	
}
