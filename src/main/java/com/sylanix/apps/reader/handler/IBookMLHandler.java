package com.sylanix.apps.reader.handler;

/**
 * Callbacks from BookMLParser, made in file order and only for the chapter being read.
 */
public interface IBookMLHandler {
	public void startDocument(String title);
	public void endDocument();
	
	public void startChapter(String chapterId);
	public void endChapter();
	
	public void onHeader1(String header1); // Heading
	public void onHeader2(String header2);
	public void onHeader3(String header3);
	
	/**
	 * Receives only the first content line after a para tag.
	 */
	public void onPara(String para);
	public void onParaLine(String para); // Para Line
	
	public void onTitle(String title); 
	public void onDesc(String chapterDesc);			// Chapter Description
	public void onPageHeading(String pageHeading);
	
	public void onImg(String imgUrl);
	/**
	 * Arrives after its onImg and refers to that image.
	 */
	public void onImgCr(String imgCr);
}
