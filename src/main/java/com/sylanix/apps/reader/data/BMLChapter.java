package com.sylanix.apps.reader.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One chapter of a book: its title, description, page heading and its tags in file order;
 * getContents returns the live list.
 */
public class BMLChapter {

	/**
	 * Kept from the constructor; no method in this class reads it.
	 */
	private int chapterId;
	private String title;
	private String description;
	private String pageHeading;
	/**
	 * Never null. Tags are added through getContents, so the list order is the reading order.
	 */
	private List<BMLTag> contents = new ArrayList<BMLTag>();

	/**
	 * Title, description and page heading start null; the layout engine skips null or blank text.
	 */
	public BMLChapter(int _chapterId) {
		chapterId = _chapterId;
	}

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

	public String getPageHeading() {
		return pageHeading;
	}

	public void setPageHeading(String pageHeading) {
		this.pageHeading = pageHeading;
	}

	public List<BMLTag> getContents() {
		return contents;
	}
}
