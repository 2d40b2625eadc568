package com.si.azbuka.domain.base;

import java.io.Serializable;

/**
 * Base of the domain objects: a serializable holder of the row id, so domains can go into Bundles.
 */
public abstract class AbstractDomain implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Row id; 0 until setId is called, since int fields start at zero.
	 */
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
