/*
 * A discount the user can buy with coins: a title and description to show, and a price in coins.
 * The row id comes from AbstractDomain.
 */
package com.si.azbuka.domain;

import com.si.azbuka.domain.base.AbstractDomain;

/**
 * A discount offered for coins.
 */
public class DiscountDomain extends AbstractDomain {

	private static final long serialVersionUID = 1L;

	private String title;
	private String description;
	/**
	 * Price in coins. Nothing here limits its range.
	 */
	private int cost;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}
}
