package com.cyvorio.teacher.base.bean;

/**
 * One entry of an A–Z indexed list (cities, schools). A header entry has the id "" and its letter
 * as name.
 */
public class PinyinIndexModel extends CategoryNode {

	/** 首字母 (A–Z, or "#") */
	private String sortLetter;

	public PinyinIndexModel(String id, String name) {
		super(id, name);
	}

	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}
}
