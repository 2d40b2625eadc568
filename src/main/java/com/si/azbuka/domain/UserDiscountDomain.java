package com.si.azbuka.domain;

/**
 * A discount the user bought, with its promo code and whether it is still active.
 */
public class UserDiscountDomain extends DiscountDomain {

	private static final long serialVersionUID = 1L;

	private String promoCode;
	private boolean active;
	/**
	 * Id of the bought discount, kept apart from the row id inherited from AbstractDomain, so the
	 * two can differ.
	 */
	private int discountId;

	public String getPromoCode() {
		return promoCode;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getDiscountId() {
		return discountId;
	}

	public void setDiscountId(int discountId) {
		this.discountId = discountId;
	}
}
