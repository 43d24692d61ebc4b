/*
 * Builds a single BMLChapter from parser callbacks. Headers, paragraphs, paragraph lines and
 * images are appended to the chapter's contents in the order the calls arrive. Title, description
 * and page heading replace fields on the chapter, so a repeated tag keeps the last value. The
 * document and chapter start and end callbacks do nothing here.
 */
package com.sylanix.apps.reader.handler;

import com.sylanix.apps.reader.data.BMLChapter;
import com.sylanix.apps.reader.data.BMLHeader;
import com.sylanix.apps.reader.data.BMLImg;
import com.sylanix.apps.reader.data.BMLPara;
import com.sylanix.apps.reader.data.BMLParaNewLine;
import com.sylanix.apps.reader.data.BMLTag;

public class BookMLHandler implements IBookMLHandler{
	/**
	 * The chapter filled in by the callbacks; the caller reads this field directly once parsing
	 * returns.
	 */
	public BMLChapter bmlChapter;
	
	public BookMLHandler(int chapterId){
		bmlChapter = new BMLChapter(chapterId);
	}
	
	@Override
	public void startDocument(String title) {
		
	}

	@Override
	public void endDocument() {
		
	}

	@Override
	public void startChapter(String chapterId) {
		
	}

	@Override
	public void endChapter() {
		
	}

	@Override
	public void onHeader1(String header1) {
		// All three header levels build the same BMLHeader from the text alone, so the level is
		// not recorded in the contents.
		BMLHeader bmlHeader = new BMLHeader(header1);
		bmlChapter.getContents().add(bmlHeader);
	}

	@Override
	public void onHeader2(String header2) {
		BMLHeader bmlHeader = new BMLHeader(header2);
		bmlChapter.getContents().add(bmlHeader);
	}

	@Override
	public void onHeader3(String header3) {
		BMLHeader bmlHeader = new BMLHeader(header3);
		bmlChapter.getContents().add(bmlHeader);
	}

	@Override
	public void onPara(String para) {
		BMLPara bmlPara = new BMLPara(para);
		bmlChapter.getContents().add(bmlPara);		
	}
	
	@Override
	public void onParaLine(String para) {
		BMLParaNewLine newLine = new BMLParaNewLine(para);
		bmlChapter.getContents().add(newLine);		
	}

	@Override
	public void onTitle(String title) {		
		bmlChapter.setTitle(title);
	}

	@Override
	public void onDesc(String chapterDesc) {
		bmlChapter.setDescription(chapterDesc);
	}

	@Override
	public void onPageHeading(String pageHeading) {
		bmlChapter.setPageHeading(pageHeading);		
	}

	@Override
	public void onImg(String imgUrl) {
		BMLImg bmlImg = new BMLImg(imgUrl);
		bmlChapter.getContents().add(bmlImg);		
	}

	@Override
	public void onImgCr(String imgCr) {
		// The copyright reference belongs to the image added just before it
		BMLTag bmlTag = bmlChapter.getContents().get(bmlChapter.getContents().size()-1);
		if(bmlTag instanceof BMLImg){
			((BMLImg)bmlTag).setCopyRightReference(imgCr);
		}
	}

}
