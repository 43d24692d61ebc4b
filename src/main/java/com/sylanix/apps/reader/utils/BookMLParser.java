/*
 * Reads a book markup asset line by line and forwards to a handler only the lines that belong to
 * one requested chapter. Lines starting with the marker are tags; other lines are content.
 * Reporting starts at the chapter tag whose id matches and stops at the next chapter tag. A
 * paragraph tag marks only the next content line as the start of a paragraph. The streams are
 * closed in a finally block, and endDocument is called only after a normal finish.
 */
package com.sylanix.apps.reader.utils;

import android.content.res.AssetManager;

import com.sylanix.apps.reader.constants.ReaderConstants;
import com.sylanix.apps.reader.handler.IBookMLHandler;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BookMLParser {
	private String filePath;
	private AssetManager assetManager;
	
	public BookMLParser(String _filePath, AssetManager _assetManager){
		filePath = _filePath;
		assetManager = _assetManager;
	}
	
	/**
	 * Throws ArrayIndexOutOfBoundsException on a valuable tag lacking the second "~~".
	 */
	public void parse(IBookMLHandler handler, int chapterId) throws FileNotFoundException, IOException{
		
		// Opened outside the try, so if open throws there is nothing yet to close.
		InputStream stream = assetManager.open(filePath);
	    
		InputStreamReader streamReader = new InputStreamReader(stream);
		BufferedReader bReader = new BufferedReader(streamReader);
		String line = null;
		boolean inChapter = false;
		boolean inPara = false;
		
		try{
			// Lines starting with "~~" are tags; all other lines are content of the requested chapter
			while((line = bReader.readLine()) != null){
				if(line.startsWith(ReaderConstants.MARKER)){
					// The line starts with the marker, so piece 0 is empty, piece 1 is the tag
					// name and piece 2 its value: "~~name~~value" gives "", "name", "value". Limit
					// -1 keeps trailing empty pieces, so "~~name~~" still yields an empty piece 2.
					String[] particles = line.split(ReaderConstants.MARKER, -1);
					if(particles[1].equals(ReaderConstants.BOOK_TAG_NAME)){
						if(inChapter){
							handler.startDocument(particles[2]);
						}
					} else if(particles[1].equals(ReaderConstants.CHAPTER_TAG_NAME)){
						// The value is compared with the decimal text of chapterId, so chapter 3
						// matches "3" but not "03".
						if(particles[2].equals(""+chapterId)){
							inChapter = true;
							handler.startChapter(particles[2]);
						} else{
							// A chapter tag with another id ends the scan once the requested
							// chapter has begun, so the rest of the file is never read. Before
							// that, other chapters are skipped.
							if(inChapter){
								handler.endChapter();
								break;
							}
						}
					} else if(particles[1].equals(ReaderConstants.HEADER1_TAG_NAME)){
						if(inChapter){
							handler.onHeader1(particles[2]);
						}
					} else if(particles[1].equals(ReaderConstants.HEADER2_TAG_NAME)){
						if(inChapter){
							handler.onHeader2(particles[2]);
						}
					} else if(particles[1].equals(ReaderConstants.HEADER3_TAG_NAME)){
						if(inChapter){
							handler.onHeader3(particles[2]);
						}
					} else if(particles[1].equals(ReaderConstants.CHAPTER_TITLE_TAG_NAME)){
						if(inChapter){
							handler.onTitle(particles[2]);
						}
					} else if(particles[1].equals(ReaderConstants.CHAPTER_DESC_TAG_NAME)){
						if(inChapter){
							handler.onDesc(particles[2]);
						}
					} else if(particles[1].equals(ReaderConstants.CHAPTER_PAGEHEAD_TAG_NAME)){
						if(inChapter){
							handler.onPageHeading(particles[2]);
						}
					} else if(particles[1].equals(ReaderConstants.IMAGE_TAG_NAME)){
						if(inChapter){
							handler.onImg(particles[2]);
						}
					} else if(particles[1].equals(ReaderConstants.IMAGE_CR_TAG_NAME)){
						if(inChapter){
							handler.onImgCr(particles[2]);
						}
					} else if(particles[1].equals(ReaderConstants.PARA_TAG_NAME)){
						// The flag is set even outside the chapter and is cleared only by a
						// content line inside it.
						inPara = true;
					}
				} else{
					if(inChapter){
						// The first content line after a paragraph tag starts a paragraph; every
						// later line up to the next paragraph tag is reported as a separate
						// paragraph line.
						if(inPara){
							handler.onPara(line);		
							inPara = false;
						} else{
							handler.onParaLine(line);
						}
					}
				}
			}
		} finally{
			bReader.close();
			streamReader.close();
			stream.close();
		}
		
		// Reached after both normal end of file and the break, but skipped if any exception
		// escapes the loop.
		handler.endDocument();
	}
}
