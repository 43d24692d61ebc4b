/*
 * Loads and lays out one chapter. The book path stored by init is parsed into a handler-built
 * chapter, which is then given to a processing engine configured with the paint, content area,
 * font sizes and line spacing. The engine's result is returned. init must be called before
 * loadChapter, or the parser receives a null path.
 */
package com.sylanix.apps.reader.utils;

import android.content.res.AssetManager;
import android.graphics.Paint;

import com.sylanix.apps.reader.data.ChapterVO;
import com.sylanix.apps.reader.engines.ChapterProcessingEngine;
import com.sylanix.apps.reader.handler.BookMLHandler;

import java.io.FileNotFoundException;
import java.io.IOException;

public class BookMLReader {
	private String bookURI;
	
	public void init(String _bookURI){
		bookURI = _bookURI;
	}
	
	public ChapterVO loadChapter(int chapterID, AssetManager assetManager, Paint paint, 
			float contentWidth, float contentHeight, 
			float fontSizeTitle, float fontSizeHeader, float fontSizePara, float fontSizePageHeader, 
			float lineSpace, String rootPath, boolean convertToTTF) throws FileNotFoundException, IOException{
		
		BookMLParser parser = new BookMLParser(bookURI, assetManager);
		
		BookMLHandler handler = new BookMLHandler(chapterID);
		
		parser.parse(handler, chapterID);
		
		ChapterProcessingEngine engine = new ChapterProcessingEngine(paint, 
				contentWidth, contentHeight, 
				fontSizeTitle, fontSizeHeader, fontSizePara, 
				fontSizePageHeader, lineSpace);
		
		if(convertToTTF){
			// Applied to the same chapter object before processChapter, so processing sees the
			// updated contents.
			engine.updateChapterForTTFConversion(handler.bmlChapter);
		}
		
		return engine.processChapter(handler.bmlChapter, rootPath);
	}

}
