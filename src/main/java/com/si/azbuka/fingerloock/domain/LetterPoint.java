/*
 * An android Point that also carries a line id, set from a Point element's Line attribute. The id
 * stays 0 when unset.
 */
package com.si.azbuka.fingerloock.domain;

import android.graphics.Point;

public class LetterPoint extends Point {
	private int lineId;
	
	public LetterPoint(int x, int y) {
		super(x, y);		
	}

	public int getLineId() {
		return lineId;
	}

	public void setLineId(int lineId) {
		this.lineId = lineId;
	}
	
}
