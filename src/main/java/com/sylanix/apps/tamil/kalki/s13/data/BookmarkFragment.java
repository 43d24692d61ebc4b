/*
 * Holds one bookmarked page for display and reopening: its section and chapter titles, its opening
 * text, and the position and display settings that ReaderActivity also writes into a bookmark
 * entry. Every field is set once in the constructor and only read afterwards.
 */
package com.sylanix.apps.tamil.kalki.s13.data;

/**
 * This class encapsulates the information of a bookmarked page.
 *
 */
public class BookmarkFragment
{
  private String sectionTitle;
  private String chapterTitle;
  private String pageContent;
  private int pageNo;
  private int fontSize;
  private int fontFace;
  private int readMode;
  private int chapterId;
  private int sectionId;
  /**
   * True stands for landscape, the sense ReaderActivity gives its screenOrientation flag.
   */
  private boolean landscapeMode;

  /**
   * Arguments come in a different order from a bookmark entry's fields: section and chapter ids
   * follow the display settings.
   */
  public BookmarkFragment(String sectionTitle, String chapterTitle, String pageContent,
      int pageNo, int fontSize, int fontFace, int readMode, int chapterId, int sectionId,
      boolean landscapeMode)
  {
    this.sectionTitle = sectionTitle;
    this.chapterTitle = chapterTitle;
    this.pageContent = pageContent;
    this.pageNo = pageNo;
    this.fontSize = fontSize;
    this.fontFace = fontFace;
    this.readMode = readMode;
    this.chapterId = chapterId;
    this.sectionId = sectionId;
    this.landscapeMode = landscapeMode;
  }

  public String getSectionTitle()
  {
    return sectionTitle;
  }

  public String getChapterTitle()
  {
    return chapterTitle;
  }

  public String getPageContent()
  {
    return pageContent;
  }

  public int getPageNo()
  {
    return pageNo;
  }

  public int getFontSize()
  {
    return fontSize;
  }

  public int getFontFace()
  {
    return fontFace;
  }

  public int getReadMode()
  {
    return readMode;
  }

  public int getChapterId()
  {
    return chapterId;
  }

  public int getSectionId()
  {
    return sectionId;
  }

  public boolean isLandscapeMode()
  {
    return landscapeMode;
  }
}
