/*
 * Names the private preference file and the keys under which reading position, font, orientation,
 * layout, first-open state and a favorite page are stored, along with default index values used
 * when a key has not been saved yet.
 */
package com.sylanix.apps.tamil.kalki.s13;

public class AppConstants
{
    public static final String APP_PREF_KEY = "SYLANIX_READER_APP";
    public static final String LAST_READ_PAGE = "page";
    public static final String LAST_READ_SECTION = "section";
    public static final String LAST_READ_CHAPTER = "chapter";
    public static final String LAST_READ_FONT_SIZE = "fontSize";
    public static final String LAST_READ_FONT_FACE = "fontFace";
    public static final String LAST_READ_ORIENTATION = "orientation";
    public static final String LAST_READ_LAYOUT = "layout";
    public static final String APP_OPENED_FIRST_TIME = "hasAppOpenedOnce";
    public static final String APP_PREF_FAVORITE_PAGE = "favoritePage";
    /**
     * The name keeps its spelling as is, so any reference must use DEFAULT_SCREEN_ORIENTAION.
     */
    public static final boolean DEFAULT_SCREEN_ORIENTAION = false;
    public static final int DEFAULT_READ_MODE_INDEX = 1;
    public static final int DEFAULT_FONT_SIZE_INDEX = 2;
    /**
     * Index 0 is the default face. ReaderApplication.getFontFaceName maps it to entry 1 of the
     * font_type array on older Android and to null otherwise.
     */
    public static final int DEFAULT_FONT_FACE_INDEX = 0;
    public static final String APP_PROMOTION_DATA = "app_promotion_data";
}
