/*
 * Tests the reading screen, opened either from a chapter tapped in LaunchActivity's drawer or from
 * a hand-built Intent, by reading the page's TextViews. It also holds helpers that
 * LaunchActivityTest imports: prefs for the app's preferences and clickDialogButton for the latest
 * dialog. Page turns, the last-read button and bookmarks are checked through the text shown and
 * the chapter and page values saved to the preferences.
 */
package com.sylanix.apps.tamil.kalki.s13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

    static ReaderActivity openReader(Intent intent) {
        return Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
    }

    /**
     * Joins the text of each direct TextView child of the page with newlines and skips other
     * views. A title shown twice therefore appears as two lines.
     */
    static String pageText(ReaderActivity reader) {
        StringBuilder text = new StringBuilder();
        LinearLayout page = reader.findViewById(R.id.layout_reader_page);
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof TextView) {
                text.append(((TextView) page.getChildAt(i)).getText()).append('\n');
            }
        }
        return text.toString();
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SYLANIX_READER_APP", Context.MODE_PRIVATE);
    }

    /**
     * Idles the main looper after the click, so work the button posts has run before the caller
     * asserts.
     */
    static void clickDialogButton(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Section and chapter are one-based. For section 2 chapter 3, the flat position is 1 + 2 + 3 -
     * 1 = 5.
     */
    static Intent tapChapter(LaunchActivity launch, int section, int chapter) {
        ExpandableListView drawer = launch.findViewById(R.id.exp_list_view);
        drawer.expandGroup(section - 1);
        // the header view stands first, then each group before the expanded one
        drawer.performItemClick(null, 1 + section + chapter - 1, 0);
        return shadowOf(launch).getNextStartedActivity();
    }

    /**
     * The page opens with the chapter name on two lines, then its description, then the first
     * paragraph.
     */
    @Test
    public void chapterTappedInDrawerShowsItsTitleAndOpeningText() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent intent = tapChapter(launch, 2, 3);
        assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
        String text = pageText(openReader(intent));
        assertTrue(text, text.startsWith("தேவகியின் கணவன்\nதேவகியின் கணவன்\nஒரு கடிதத்தின் கதை\nதேவகி ஒவ்வொரு நாளும்"));
    }

    /**
     * Pressing previous on chapter 1's first page stays there. Paging forward crosses into chapter
     * 2 at page 0, and pressing previous returns to chapter 1's last page. Thirty more presses of
     * next end on chapter 5 and stop.
     */
    @Test
    public void pagesTurnAcrossChaptersAndStopAtTheSectionsEnds() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ReaderActivity reader = openReader(tapChapter(launch, 1, 1));
        View next = reader.findViewById(R.id.btn_next_page);
        View previous = reader.findViewById(R.id.btn_previous_page);
        previous.performClick();
        assertTrue(pageText(reader).contains("அந்தக் கிராமத்தில்"));
        int pages = 1;
        // The limit of 20 stops the loop if chapter 2's opening never shows.
        while (pages < 20 && !pageText(reader).contains("இது என்ன சொர்க்கம்\nஒரு கனவின் கதை")) {
            next.performClick();
            pages++;
        }
        assertTrue("chapter 1 spans several pages", pages > 2 && pages < 20);
        assertEquals(2, prefs().getInt("chapter", 0));
        assertEquals(0, prefs().getInt("page", -1));
        previous.performClick();
        assertTrue(pageText(reader).contains("ஆலமரத்தடியில்"));
        // pages is one more than the number of presses. If chapter 1 has 4 pages, the loop ends at
        // 5 and the last page index is 3, which is pages - 2.
        assertEquals(pages - 2, prefs().getInt("page", -1));
        for (int i = 0; i < 30; i++) {
            next.performClick();
        }
        assertTrue(pageText(reader).contains("சினிமாப் படப்பிடிப்பு"));
        assertEquals(5, prefs().getInt("chapter", 0));
    }

    /**
     * The drawer's last-read button and the title image must both reopen the page the reader
     * saved.
     */
    @Test
    public void lastReadButtonReopensTheSamePage() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ReaderActivity reader = openReader(tapChapter(launch, 1, 1));
        reader.findViewById(R.id.btn_next_page).performClick();
        String page = pageText(reader);
        launch.findViewById(R.id.btn_menu_navigation_last_read).performClick();
        assertEquals(page, pageText(openReader(shadowOf(launch).getNextStartedActivity())));
        launch.findViewById(R.id.title_image).performClick();
        assertEquals(page, pageText(openReader(shadowOf(launch).getNextStartedActivity())));
    }

    /**
     * One press of next puts the reader on page index 1, which the bookmark cell shows as page 2.
     * Pressing the dialog's positive button opens that page again.
     */
    @Test
    public void bookmarkAddedInReaderIsListedAndOpensTheSamePage() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ReaderActivity reader = openReader(tapChapter(launch, 1, 1));
        reader.findViewById(R.id.btn_next_page).performClick();
        String page = pageText(reader);
        reader.findViewById(R.id.btn_add_bookmark).performClick();
        assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());

        launch.findViewById(R.id.btn_menu_navigation_bookmark).performClick();
        GridView grid = launch.findViewById(R.id.gridView_home);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("தொகுப்பு - 1", ((TextView) cell.findViewById(R.id.sectionTitle)).getText().toString());
        assertEquals("எஜமான் விசுவாசம்", ((TextView) cell.findViewById(R.id.chapterTitle)).getText().toString());
        assertEquals("2", ((TextView) cell.findViewById(R.id.pageNo)).getText().toString());
        // Only the first word of the cell's page content is checked against the page text.
        assertTrue(page.contains(((TextView) cell.findViewById(R.id.pageContent)).getText().toString().split(" ")[0]));
        grid.performItemClick(cell, 0, 0);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(page, pageText(openReader(shadowOf(launch).getNextStartedActivity())));
    }

    /**
     * Extras alone set the look: readingMode 1 gives a black background with white text, fontSize
     * 4 gives 26sp, and screenOrientation true asks for landscape.
     */
    @Test
    public void nightModeLargerFontAndLandscapeShow() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)
                .putExtra("currentSection", 1).putExtra("currentChapter", 1).putExtra("totalChapters", 5)
                .putExtra("fontSize", 4).putExtra("readingMode", 1).putExtra("screenOrientation", true);
        ReaderActivity reader = openReader(intent);
        assertEquals(Color.BLACK, ((ColorDrawable) reader.findViewById(R.id.layout_reader).getBackground()).getColor());
        TextView line = (TextView) ((LinearLayout) reader.findViewById(R.id.layout_reader_page)).getChildAt(4);
        assertEquals(Color.WHITE, line.getCurrentTextColor());
        float largest = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 26, reader.getResources().getDisplayMetrics());
        assertEquals(largest, line.getTextSize(), 0.01f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
    }

    @Test
    public void facebookIntentCarriesTheUrl() {
        String url = "https://www.facebook.com/examplereader";
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(url, ReaderActivity.newFacebookIntent(context.getPackageManager(), url).getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new android.content.pm.ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        facebook.applicationInfo.enabled = true;
        shadowOf(context.getPackageManager()).installPackage(facebook);
        Intent intent = ReaderActivity.newFacebookIntent(context.getPackageManager(), url);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("fb://facewebmodal/f?href=" + url, intent.getDataString());
    }
}
