/*
 * Chapter as pages in insertion order; getPages returns the live list, not a copy.
 */
package com.sylanix.apps.reader.data;

import java.util.ArrayList;
import java.util.List;

public class ChapterVO {

	private List<PageVO> pages = new ArrayList<PageVO>();
	
	public void addPage(PageVO page){
		pages.add(page);
	}

	public List<PageVO> getPages() {
		return this.pages;
	}
}
