package com.si.azbuka.domain;

import com.si.azbuka.domain.base.AbstractDomain;

/**
 * A word of the per-language word tables.
 */
public class WordDomain extends AbstractDomain {

	private static final long serialVersionUID = 1L;

	/**
	 * The word text only; the row id comes from AbstractDomain.
	 */
	private String word;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}
}
