/*
 * Holds one search result as a section and chapter title paired with their indices.
 */
package com.sylanix.apps.tamil.kalki.s13.data;

/**
 * This class encapsulates the information of a search result.
 *
 */
public class SearchFragment
{
  public String sectionTitle;
  public int sectionIndex;
  public String chapterTitle;
  public int chapterIndex;

  /**
   * Arguments come as both titles and then both indices. Each pair shares a type, so swapping
   * section and chapter compiles without error.
   */
  public SearchFragment(String sectionTitle, String chapterTitle,
      int sectionIndex, int chapterIndex)
  {
    this.sectionTitle = sectionTitle;
    this.sectionIndex = sectionIndex;
    this.chapterTitle = chapterTitle;
    this.chapterIndex = chapterIndex;
  }
}
