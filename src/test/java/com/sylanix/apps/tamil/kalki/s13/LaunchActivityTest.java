/*
 * Drives LaunchActivity under Robolectric through its launch paths, menus and dialogs. Each test
 * checks what is written to the shared preferences and which activity is started next. Tests seed
 * values through ReaderActivityTest.prefs before starting, press dialog buttons with
 * clickDialogButton, and read the values back. Most tests begin with startAgain, which marks the
 * app as opened before, while start alone also takes a launch Intent carrying extras.
 */
package com.sylanix.apps.tamil.kalki.s13;

import static com.sylanix.apps.tamil.kalki.s13.ReaderActivityTest.clickDialogButton;
import static com.sylanix.apps.tamil.kalki.s13.ReaderActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylanix.apps.reader.utils.UnicodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    /**
     * Holds two bookmark records in the stored string form. Each record is led by ~~ and its
     * fields are joined by ~. The assertions below show the second record listed under section 3
     * with page number 5. After the first record is deleted, the stored string equals the second
     * record exactly.
     */
    private static final String BOOKMARKS = "~~1~2~0~2~0~1~முதல் பக்கம்~~3~1~4~3~1~0~ஐந்தாம் பக்கம்~true";

    /**
     * setup runs the whole create, start and resume sequence, so the drawer and any start-up
     * dialog exist when this returns.
     */
    private static LaunchActivity start(Intent intent) {
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    /**
     * Stores hasAppOpenedOnce first, so the launch counts as a repeat start rather than the first
     * run.
     */
    private static LaunchActivity startAgain() {
        prefs().edit().putBoolean("hasAppOpenedOnce", true).commit();
        return start(null);
    }

    /**
     * A Boolean value is put as a boolean extra. Anything else is cast to String, so only these
     * two kinds of value work.
     */
    private static Intent launchIntent(String extra, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        return value instanceof Boolean ? intent.putExtra(extra, (Boolean) value) : intent.putExtra(extra, (String) value);
    }

    /**
     * Reads the most recently shown dialog, so it must be called before any newer dialog appears.
     */
    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Each call takes the next queued started activity off Robolectric's queue, so repeated clicks
     * are each read once, in order.
     */
    private static String nextUrl(LaunchActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private static String header(LaunchActivity activity) {
        return ((TextView) activity.findViewById(R.id.txt_gridview_header_title)).getText().toString();
    }

    /**
     * Assumes the background is a ColorDrawable, which the drawer rows in these tests use.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Builds one cell through the adapter with a throwaway parent, so a position can be checked
     * without laying out the grid.
     */
    private static TextView cellText(GridView grid, int position, int id) {
        return grid.getAdapter().getView(position, null, new FrameLayout(grid.getContext())).findViewById(id);
    }

    /**
     * Only the very first start opens the drawer. The second start, with a chapter stored, marks
     * that chapter's row and its group in one shared colour and leaves the rest transparent.
     */
    @Test
    public void firstStartOpensTheDrawerOnceWithTheSectionsAndTheLastReadChapterMarked() {
        LaunchActivity first = start(null);
        assertTrue(((DrawerLayout) first.findViewById(R.id.drawer)).isDrawerOpen(Gravity.LEFT));
        // Stored section and chapter are one-based while adapter indices are zero-based, so
        // section 2 chapter 3 is getChildView(1, 2) and its group is getGroupView(1).
        prefs().edit().putInt("section", 2).putInt("chapter", 3).commit();
        LaunchActivity next = start(null);
        assertFalse(((DrawerLayout) next.findViewById(R.id.drawer)).isDrawerOpen(Gravity.LEFT));
        ExpandableListView list = next.findViewById(R.id.exp_list_view);
        ExpandableListAdapter drawer = list.getExpandableListAdapter();
        assertEquals(5, drawer.getGroupCount());
        for (int i = 0; i < 5; i++) {
            assertEquals("தொகுப்பு - " + (i + 1), drawer.getGroup(i));
            assertEquals(5, drawer.getChildrenCount(i));
        }
        assertEquals("ரங்கூன் மாப்பிள்ளை", drawer.getChild(1, 1));
        int marked = background(drawer.getChildView(1, 2, false, null, list));
        assertTrue(marked != Color.TRANSPARENT);
        assertEquals(Color.TRANSPARENT, background(drawer.getChildView(1, 1, false, null, list)));
        assertEquals(Color.TRANSPARENT, background(drawer.getChildView(0, 2, false, null, list)));
        assertEquals(marked, background(drawer.getGroupView(1, false, null, list)));
        assertEquals(Color.TRANSPARENT, background(drawer.getGroupView(0, false, null, list)));
    }

    /**
     * Each spinner position is saved as an int, except the orientation, where position 1 is saved
     * as true. After saving, the open drawer already shows its titles through unicode2tsc, without
     * a restart.
     */
    @Test
    public void settingsDialogSavesTheChoicesAndRefreshesTheDrawerInTSCII() {
        LaunchActivity activity = startAgain();
        shadowOf(activity).clickMenuItem(R.id.action_setting);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.dialog_spinner_fontface)).setSelection(3);
        ((Spinner) dialog.findViewById(R.id.dialog_spinner_font)).setSelection(4);
        ((Spinner) dialog.findViewById(R.id.dialog_spinner_mode)).setSelection(2);
        ((Spinner) dialog.findViewById(R.id.dialog_spinner_orientation)).setSelection(1);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, prefs().getInt("fontFace", 0));
        assertEquals(4, prefs().getInt("fontSize", 0));
        assertEquals(2, prefs().getInt("layout", 0));
        assertTrue(prefs().getBoolean("orientation", false));
        ExpandableListAdapter drawer = ((ExpandableListView) activity.findViewById(R.id.exp_list_view)).getExpandableListAdapter();
        assertEquals(UnicodeUtil.unicode2tsc("தொகுப்பு - 1"), drawer.getGroup(0));
        assertEquals(UnicodeUtil.unicode2tsc("புலி ராஜா"), drawer.getChild(4, 3));
    }

    @Test
    public void resetSettingsAsksThenResets() {
        // Seeds values away from the defaults so that the reset can be seen.
        prefs().edit().putInt("fontSize", 4).putInt("fontFace", 2).putInt("layout", 3).putInt("page", 7).commit();
        LaunchActivity activity = startAgain();
        activity.findViewById(R.id.btn_menu_reset_setting).performClick();
        assertEquals("Do you want to reset the settings to default?", dialogMessage());
        // Nothing changes until the positive button is pressed.
        assertEquals(4, prefs().getInt("fontSize", 0));
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // The defaults are fontSize 2, fontFace 0, layout 1 and page 0. The -1 fallbacks prove
        // those keys were written as 0 rather than removed.
        assertEquals(2, prefs().getInt("fontSize", 0));
        assertEquals(0, prefs().getInt("fontFace", -1));
        assertEquals(1, prefs().getInt("layout", 0));
        assertEquals(0, prefs().getInt("page", -1));
        assertEquals("Setting has been successfully reseted to default.", dialogMessage());
    }

    /**
     * The neutral button sets the open count to 0, the positive button records a rating and opens
     * the store page, and the negative button records a refusal.
     */
    @Test
    public void ratingPromptShowsWhenDueAndRecordsEachAnswer() {
        prefs().edit().putInt("GAME_CURRENT_VERSION_NO", 1).putInt("RATEUS_TOTAL_TIMES_OPENED", 1).commit();
        startAgain();
        // After seeding one open, the next start shows no dialog, while the start after that shows
        // the prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        LaunchActivity activity = startAgain();
        assertTrue(dialogMessage().startsWith("Like the App?"));
        clickDialogButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, prefs().getInt("RATEUS_TOTAL_TIMES_OPENED", -1));
        prefs().edit().putInt("RATEUS_TOTAL_TIMES_OPENED", 2).commit();
        activity = startAgain();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("RATEUS_HAS_USER_RATED", false));
        assertEquals("market://details?id=" + activity.getPackageName(), nextUrl(activity));
        // Both the rated flag and the count are seeded again so the third start shows the prompt
        // once more.
        prefs().edit().putBoolean("RATEUS_HAS_USER_RATED", false).putInt("RATEUS_TOTAL_TIMES_OPENED", 2).commit();
        startAgain();
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs().getBoolean("RATEUS_HAS_USER_DENIED", false));
    }

    /**
     * The help dialog is reopened for each answer, and each button's link is read from the
     * activity it starts.
     */
    @Test
    public void helpDialogAndDrawerLinksFireTheirIntents() {
        LaunchActivity activity = startAgain();
        String market = "market://details?id=" + activity.getPackageName();
        String moreApps = "market://search?q=pub:Example+Publisher";
        // Button ids are kept as strings beside their URLs and parsed back with parseInt. The mail
        // address arrives percent-encoded, with %40 in place of the at sign.
        String[][] helpAnswers = {{"" + AlertDialog.BUTTON_POSITIVE, market},
                {"" + AlertDialog.BUTTON_NEUTRAL, "mailto:developer%40mail.example"},
                {"" + AlertDialog.BUTTON_NEGATIVE, moreApps}};
        for (String[] answer : helpAnswers) {
            activity.findViewById(R.id.btn_menu_help).performClick();
            clickDialogButton(Integer.parseInt(answer[0]));
            assertEquals(answer[1], nextUrl(activity));
        }
        activity.findViewById(R.id.btn_menu_navigation_rate).performClick();
        assertEquals(market, nextUrl(activity));
        activity.findViewById(R.id.btn_menu_navigation_more_apps).performClick();
        assertEquals(moreApps, nextUrl(activity));
        activity.findViewById(R.id.btn_menu_navigation_facebook).performClick();
        assertEquals("https://www.facebook.com/examplereader", nextUrl(activity));
        // The mail button sends ACTION_SENDTO with a subject built from the app name, so the test
        // reads the Intent itself rather than a URL.
        activity.findViewById(R.id.btn_menu_navigation_mail).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Reg: " + activity.getString(R.string.app_name) + " - Suggestions", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * app_url is turned into a store details URL, and http_url is opened as given. A file: URL in
     * http_url starts no activity at all.
     */
    @Test
    public void launchExtrasOpenTheirLinks() {
        LaunchActivity activity = start(launchIntent("app_url", "com.example.tamil.rhymes"));
        assertEquals("market://details?id=com.example.tamil.rhymes", nextUrl(activity));
        activity = start(launchIntent("http_url", "https://example.com/book"));
        assertEquals("https://example.com/book", nextUrl(activity));
        activity = start(launchIntent("http_url", "file:///etc/passwd"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * With nothing stored, the bookmark menu shows a message. Once records are stored, the list
     * opens from the launch extra, from the drawer and from the menu.
     */
    @Test
    public void bookmarksAreListedFromMenuDrawerAndExtraAndDeleted() {
        LaunchActivity empty = startAgain();
        shadowOf(empty).clickMenuItem(R.id.action_bookmark);
        assertEquals("Currently you don't have any bookmarks.", dialogMessage());
        prefs().edit().putString("favoritePage", BOOKMARKS).commit();

        LaunchActivity fromExtra = start(launchIntent("SHOW_BOOKMARK", true));
        assertEquals("Bookmarks", header(fromExtra));
        LaunchActivity fromDrawer = startAgain();
        fromDrawer.findViewById(R.id.btn_menu_navigation_bookmark).performClick();
        assertEquals("Bookmarks", header(fromDrawer));
        LaunchActivity activity = startAgain();
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        GridView grid = activity.findViewById(R.id.gridView_home);
        // Cells follow the stored order, so cell 0 is the first record and cell 1 the second.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("தொகுப்பு - 3", cellText(grid, 1, R.id.sectionTitle).getText().toString());
        assertEquals("காதறாக் கள்ளன்", cellText(grid, 1, R.id.chapterTitle).getText().toString());
        assertEquals("ஐந்தாம் பக்கம்", cellText(grid, 1, R.id.pageContent).getText().toString());
        assertEquals("5", cellText(grid, 1, R.id.pageNo).getText().toString());
        assertEquals("இது என்ன சொர்க்கம்", cellText(grid, 0, R.id.chapterTitle).getText().toString());

        // Tapping a cell opens a dialog, and its negative button deletes that record. The grid
        // shrinks to one cell with no restart.
        grid.performItemClick(null, 0, 0);
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("~~3~1~4~3~1~0~ஐந்தாம் பக்கம்~true", prefs().getString("favoritePage", ""));
        assertEquals(1, grid.getAdapter().getCount());
    }

    /**
     * Types the word and presses search. It then waits up to 100 rounds of 50 ms, idling the main
     * looper each round, until the latest dialog is no longer a showing ProgressDialog. It returns
     * even if the wait runs out.
     */
    private static void search(LaunchActivity activity, String word) throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_search_text)).setText(word);
        dialog.findViewById(R.id.btn_perform_search).performClick();
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A word found in three chapters lists three cells, with the section in text1 and the chapter
     * title in text2. Tapping a cell starts the reader with one-based section and chapter extras.
     */
    @Test
    public void searchListsEachPartHoldingTheWordAndOpensTheReaderThere() throws Exception {
        LaunchActivity activity = startAgain();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        search(activity, "கிராமத்தில்");
        assertEquals("Search results for \"கிராமத்தில்\"", header(activity));
        GridView grid = activity.findViewById(R.id.gridView_home);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("தொகுப்பு - 3", cellText(grid, 1, android.R.id.text1).getText().toString());
        assertEquals("மாலதியின் தந்தை", cellText(grid, 1, android.R.id.text2).getText().toString());
        assertEquals("புலி ராஜா", cellText(grid, 2, android.R.id.text2).getText().toString());
        grid.performItemClick(null, 1, 0);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        // Cell 1 lists section 3 and மாலதியின் தந்தை, so the extras are 3 and 2.
        assertEquals(3, reader.getIntExtra("currentSection", 0));
        assertEquals(2, reader.getIntExtra("currentChapter", 0));

    }

    /**
     * SHOW_SEARCH opens the search dialog at launch. A short word gets the minimum-length message,
     * and a word found nowhere gets the try-another message.
     */
    @Test
    public void shortOrMissingSearchWordsGetTheirMessages() throws Exception {
        LaunchActivity activity = start(launchIntent("SHOW_SEARCH", true));
        search(activity, "ஊர்");
        assertEquals("Please Search With Words Having Atleast 4 Tamil characters...", dialogMessage());
        shadowOf(activity).clickMenuItem(R.id.action_search);
        search(activity, "இல்லாதசொல்");
        assertEquals("Please search with another Tamil word...", dialogMessage());
    }
}
