/*
 * Shows a book chapter page by page. onCreate reads the reading position and display settings from
 * the launching intent, then picks the typeface and paragraph size. It then waits for the page
 * area to be laid out before loadChapter builds pages sized to that area. showPage turns the
 * current page's commands into text and image views and saves the place as last read, and onClick
 * moves within a chapter or reloads when it crosses into another. The typeface and fontSizePara
 * must be set before loadChapter, which measures lines with them.
 */
package com.sylanix.apps.tamil.kalki.s13;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylanix.apps.reader.data.ChapterVO;
import com.sylanix.apps.reader.data.CommandVO;
import com.sylanix.apps.reader.utils.BookMLReader;

import java.io.InputStream;
import java.util.List;

/**
 * The reading screen: lays a chapter of a section out into pages and shows them one at a time.
 */
public class ReaderActivity extends AppCompatActivity {
    // Paragraph font sizes in sp for the five font size steps..
    private static final float[] FONT_SIZES = {14, 16, 18, 22, 26};
    private ReaderApplication readerApplication;
    private LinearLayout pageLayout;
    private ChapterVO chapterVO;
    private int currentSection;
    private int currentChapter;
    private int totalChapters;
    /**
     * 0-based index into chapterVO's pages; loadChapter clamps it to the chapter's page range.
     */
    private int currentPageIndex;
    /**
     * Index into FONT_SIZES, so it must lie in 0 to 4.
     */
    private int fontSize;
    private int fontFace;
    private int readingMode;
    private boolean screenOrientation;
    private Typeface typeface;
    private boolean convertToTTF;
    private int fontColor;
    /**
     * Paragraph size in pixels; every other text size is derived from it in getFontSize.
     */
    private float fontSizePara;
    /**
     * Kept after loadChapter so showPage can size image views to half of it.
     */
    private float contentHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_reader);
        readerApplication = (ReaderApplication) getApplication();
        Intent intent = getIntent();
        // Section and chapter numbers are 1-based, as the bounds checked in onClick assume.
        currentSection = intent.getIntExtra("currentSection", 1);
        currentChapter = intent.getIntExtra("currentChapter", 1);
        totalChapters = intent.getIntExtra("totalChapters", 1);
        currentPageIndex = intent.getIntExtra("currentPageIndex", 0);
        fontSize = intent.getIntExtra("fontSize", AppConstants.DEFAULT_FONT_SIZE_INDEX);
        fontFace = intent.getIntExtra("fontFace", AppConstants.DEFAULT_FONT_FACE_INDEX);
        readingMode = intent.getIntExtra("readingMode", AppConstants.DEFAULT_READ_MODE_INDEX);
        screenOrientation = intent.getBooleanExtra("screenOrientation", AppConstants.DEFAULT_SCREEN_ORIENTAION);
        // True means landscape; the same flag is written into bookmarks.
        setRequestedOrientation(screenOrientation ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initializeFontFace();
        fontColor = LaunchActivity.setReadModeColors(findViewById(R.id.layout_reader), readingMode);
        // Converts the step's sp size to pixels: step 2 is 18 sp, which on a display with a scaled
        // density of 2 gives 36 px.
        fontSizePara = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, FONT_SIZES[fontSize],
                getResources().getDisplayMetrics());
        pageLayout = findViewById(R.id.layout_reader_page);
        // The page area's size is known once it is laid out..
        pageLayout.post(new Runnable() {
            @Override
            public void run() {
                // The page index from the intent still goes through loadChapter's clamp, so an
                // index beyond the chapter lands on its last page.
                loadChapter(currentPageIndex);
            }
        });
    }

    // Index 0 is the system font on current Android; the TSC faces get the text in TSCII..
    private void initializeFontFace() {
        if (fontFace == 0 && !readerApplication.isOlderAndroidVersion) {
            typeface = Typeface.DEFAULT;
            convertToTTF = false;
        } else {
            String[] fontTypes = getResources().getStringArray(R.array.font_type);
            typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url)
                    + fontTypes[fontFace == 0 ? 1 : fontFace] + ".ttf");
            // Text is turned to TSCII only for sections the application reports as being in Tamil
            // format.
            convertToTTF = readerApplication.isSectionInTamilFormat(currentSection);
        }
    }

    // Loads the current chapter into pages; a negative page index opens its last page..
    private void loadChapter(int pageIndex) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        // Lines must fit inside the padding, so the padding is subtracted from both dimensions.
        float contentWidth = pageLayout.getWidth() - pageLayout.getPaddingLeft() - pageLayout.getPaddingRight();
        contentHeight = pageLayout.getHeight() - pageLayout.getPaddingTop() - pageLayout.getPaddingBottom();
        BookMLReader bookMLReader = new BookMLReader();
        // Section 3, for example, reads the asset bml/part3.bml.
        bookMLReader.init("bml/part" + currentSection + ".bml");
        try {
            // The line space passed is half the paragraph size; the sizes given here must be the
            // same ones showPage draws with, or measured lines would wrap differently on screen.
            chapterVO = bookMLReader.loadChapter(currentChapter, getAssets(), paint, contentWidth, contentHeight,
                    getFontSize(CommandVO.COMMAND_TYPE.CHAPTER_TITLE), getFontSize(CommandVO.COMMAND_TYPE.HEADER1),
                    fontSizePara, getFontSize(CommandVO.COMMAND_TYPE.CHAPTER_PAGE_HEADING),
                    fontSizePara / 2, "bml/", convertToTTF);
        } catch (Exception e) {
            // On failure the method returns before touching currentPageIndex or the shown views.
            Log.e("SYLANIX LOG", "Exception While Loading Chapter...", e);
            return;
        }
        int lastPageIndex = chapterVO.getPages().size() - 1;
        // A negative index picks the last page and any other is capped at it: with 5 pages, -1 and
        // 9 both give 4, while 2 stays 2.
        currentPageIndex = pageIndex < 0 ? lastPageIndex : Math.min(pageIndex, lastPageIndex);
        showPage();
    }

    /**
     * Scales the paragraph size by kind: 1.4 for the chapter title, 1.2 for description and
     * headers, 0.8 for page heading and image credit. With 36 px paragraphs that gives 50.4, 43.2
     * and 28.8 px.
     */
    private float getFontSize(CommandVO.COMMAND_TYPE commandType) {
        switch (commandType) {
            case CHAPTER_TITLE :
                return fontSizePara * 1.4f;
            case CHAPTER_DESC :
            case HEADER1 :
            case HEADER2 :
            case HEADER3 :
                return fontSizePara * 1.2f;
            case CHAPTER_PAGE_HEADING :
            case IMAGE_CR :
                return fontSizePara * 0.8f;
            default:
                return fontSizePara;
        }
    }

    // Draws the current page and saves it as the last read place..
    private void showPage() {
        pageLayout.removeAllViews();
        for (CommandVO command : chapterVO.getPages().get(currentPageIndex).getCommands()) {
            if (command.commandType == CommandVO.COMMAND_TYPE.IMAGE) {
                ImageView imageView = new ImageView(this);
                try (InputStream inputStream = getAssets().open(command.script)) {
                    imageView.setImageBitmap(BitmapFactory.decodeStream(inputStream));
                } catch (Exception e) {
                    // The ImageView is still added after a failed load, so the page keeps the
                    // space the layout gave the image.
                    Log.e("SYLANIX LOG", "Exception While Loading Image...", e);
                }
                pageLayout.addView(imageView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) (contentHeight / 2)));
            } else {
                TextView textView = new TextView(this);
                textView.setText(command.script);
                // Pixel units, because getFontSize returns the pixel sizes the lines were measured
                // with.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFontSize(command.commandType));
                textView.setTypeface(typeface);
                textView.setTextColor(fontColor);
                pageLayout.addView(textView);
            }
        }
        // Written on every shown page, so the stored place follows each page turn.
        SharedPreferences.Editor editor = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE).edit();
        editor.putInt(AppConstants.LAST_READ_SECTION, currentSection);
        editor.putInt(AppConstants.LAST_READ_CHAPTER, currentChapter);
        editor.putInt(AppConstants.LAST_READ_PAGE, currentPageIndex);
        editor.apply();
    }

    // Handles the page turning and bookmark buttons
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next_page :
                // Past the last page, the next chapter opens at its first page; on the last page
                // of the last chapter nothing happens.
                if (currentPageIndex < chapterVO.getPages().size() - 1) {
                    currentPageIndex++;
                    showPage();
                } else if (currentChapter < totalChapters) {
                    currentChapter++;
                    loadChapter(0);
                }
                break;
            case R.id.btn_previous_page :
                // Before the first page, the previous chapter opens at its last page through
                // loadChapter's negative index.
                if (currentPageIndex > 0) {
                    currentPageIndex--;
                    showPage();
                } else if (currentChapter > 1) {
                    currentChapter--;
                    loadChapter(-1);
                }
                break;
            case R.id.btn_add_bookmark :
                addBookmark();
                break;
            default:
                break;
        }
    }

    // Appends the shown page to the bookmarks, with its opening words as the content..
    private void addBookmark() {
        StringBuilder pageContent = new StringBuilder();
        List<CommandVO> commands = chapterVO.getPages().get(currentPageIndex).getCommands();
        // The 60-char check comes before each append, so the text can pass 60: two 35-char lines
        // give 72 chars, one trailing space each included, and stop the loop.
        for (int i = 0; i < commands.size() && pageContent.length() < 60; i++) {
            CommandVO command = commands.get(i);
            if (command.commandType != CommandVO.COMMAND_TYPE.CHAPTER_PAGE_HEADING
                    && command.commandType != CommandVO.COMMAND_TYPE.IMAGE) {
                // Tildes are stripped because they separate the bookmark's fields.
                pageContent.append(command.script.replace("~", "")).append(" ");
            }
        }
        SharedPreferences pref = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        // Section 2, chapter 5, page 3, size 2, face 1, mode 0, content abc and portrait give
        // ~~2~5~3~2~1~0~abc~false; the leading ~~ starts each entry.
        String bookmark = "~~" + currentSection + "~" + currentChapter + "~" + currentPageIndex + "~" + fontSize
                + "~" + fontFace + "~" + readingMode + "~" + pageContent.toString().trim() + "~" + screenOrientation;
        SharedPreferences.Editor editor = pref.edit();
        // Entries are appended to one preference string, so bookmarks keep the order they were
        // added in.
        editor.putString(AppConstants.APP_PREF_FAVORITE_PAGE, pref.getString(AppConstants.APP_PREF_FAVORITE_PAGE, "") + bookmark);
        editor.apply();
        Toast.makeText(this, "Bookmark added", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the url in the Facebook app when it is installed, else in the browser.
     */
    public static Intent newFacebookIntent(PackageManager packageManager, String url) {
        Uri uri = Uri.parse(url);
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent; an
            // installed but disabled app leaves the plain url.
            if (packageManager.getApplicationInfo("com.facebook.katana", 0).enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("SYLANIX LOG", "Facebook app is not installed..");
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
