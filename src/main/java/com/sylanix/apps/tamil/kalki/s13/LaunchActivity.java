/*
 * Runs the app's home screen: a navigation drawer listing sections and chapters, an action bar, a
 * banner ad, and one shared grid that shows promoted apps, saved bookmarks or search results by
 * turns, with pageShown recording which. Each way into reading (drawer chapter, last-read entry,
 * bookmark, search hit) starts ReaderActivity with section, chapter, chapter-count and display
 * extras, taken from stored settings, a bookmark or a hit. Bookmarks, settings and a cached copy
 * of the promotion data all live in the APP_PREF_KEY preferences; fresh promotion data is
 * requested through ConnectionUtilService and applied by HomeBroadcastReceiver while the activity
 * is resumed. Search scans the bundled section files in an AsyncTask that fills searchResults off
 * the main thread and rebinds the grid when done.
 */
package com.sylanix.apps.tamil.kalki.s13;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sylanix.apps.reader.utils.UnicodeUtil;
import com.sylanix.apps.tamil.kalki.s13.data.BookmarkFragment;
import com.sylanix.apps.tamil.kalki.s13.data.MenuData;
import com.sylanix.apps.tamil.kalki.s13.data.SearchFragment;
import com.sylanix.apps.tamil.kalki.s13.util.ConnectionUtilService;
import com.sylanix.apps.tamil.kalki.s13.util.ExpandableListAdapter;
import com.sylanix.apps.tamil.kalki.s13.view.AppPromotionGridViewAdapter;
import com.sylanix.apps.tamil.kalki.s13.view.SearchResultGridViewAdapter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemClickListener only for the bookmark grid: refreshBookmarksListView registers
 * this activity as that grid's listener, while the promotion and search grids install their own
 * anonymous listeners.
 */
public class LaunchActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Kept only for the promotion grid; the bookmark and search adapters are created as locals.
     */
    private AppPromotionGridViewAdapter adapter;
    private DrawerLayout drawer;
    /**
     * Typeface loaded from the font name held by ReaderApplication, or null when none is chosen;
     * handed to the drawer's list adapter together with applyTTFFont.
     */
    private Typeface fontFace = null;
    private GridView gridView;
    /**
     * Rebuilt from preferences by loadBookmarksFromPreferences on each use; its positions must
     * match the bookmark grid and the stored order, because openBookmark and deleteBookmark both
     * index by the clicked position.
     */
    private List<BookmarkFragment> bookmarks;
    /**
     * A fresh receiver is registered in each onResume and unregistered in onPause, so the two
     * calls must stay paired.
     */
    private HomeBroadcastReceiver broadcastReceiver;
    /**
     * These four spinners are assigned by showSetting and read by savePageSettings when the
     * dialog's Ok is pressed, so they stay null until the settings dialog has been shown once.
     */
    private Spinner screenModeSpinner;
    private Spinner fontFaceSpinner;
    private Spinner fontSizeSpinner;
    private Spinner readModeSpinner;
    private MenuData menuData;
    /**
     * Decides which content the shared grid holds, whether promotion replies may be applied, and
     * what the back button does.
     */
    private PageShown pageShown;
    private ReaderApplication readerApplication;
    /**
     * Replaced with an empty list by performSearch before each search task starts, appended to on
     * the background thread, then read on the main thread by onPostExecute and the result click
     * handler.
     */
    private List<SearchFragment> searchResults;
    /**
     * Query of the latest search as typed; the background task converts it per section where
     * needed and onPostExecute shows it in the header.
     */
    private String searchString;
    private ProgressDialog progressDialog;
    /**
     * Result codes returned by SearchDataTask.doInBackground and compared with equals in
     * onPostExecute.
     */
    private static final String SUCCESS = "SUCCESS";
    private static final String FAIL = "FAIL";
    /**
     * Grid position of the bookmark last clicked; stays -1 until onItemClick sets it.
     */
    private int selectedBookmarkIndex = -1;
    /**
     * True only while fontFace holds a loaded typeface; also tells setChapters to convert the
     * drawer titles with unicode2tsc before binding them.
     */
    private boolean applyTTFFont = false;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Tag put in the request intent's action extra and matched in HomeBroadcastReceiver, so
     * promotion replies can be told apart from other serverResponse broadcasts.
     */
    private final String ACTION_APP_PROMOTION = "ACTION_APP_PROMOTION";
    /**
     * Guards the drawer's header and footer views so they are added once, even though setChapters
     * runs again after every settings change.
     */
    private boolean isHeaderCreated = false;

    /**
     * Order matters in this method: the launch intent's extras choose the first view only after
     * the drawer, grid and action bar are ready, so the bookmark or search branches can rebind the
     * grid straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_launch);
        initializeAds();
        pageShown = PageShown.LAUNCH;
        // Must be set before refreshTitleAndMenus, which reads the chosen font name from the
        // application object.
        readerApplication = (ReaderApplication) getApplication();
        menuData = new MenuData();
        refreshTitleAndMenus();
        // Runs before any sendFirebaseEvent call can happen; it may also start another activity at
        // once when the launch intent carries a link extra.
        initializeFirebaseAnalytics();
        drawer = findViewById(R.id.drawer);
        gridView = findViewById(R.id.gridView_home);
        // Each grid cell animates in with a 0.2 delay fraction per column and per row, so cells
        // appear in a staggered sweep whenever the grid lays out its children.
        Animation gridAnimation = AnimationUtils.loadAnimation(this, R.anim.grid_animation);
        GridLayoutAnimationController controller = new GridLayoutAnimationController(gridAnimation, 0.2f, 0.2f);
        gridView.setLayoutAnimation(controller);
        // set drawer icon
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.navigation);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setShowHideAnimationEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        // Called before the bookmark branch below; when that branch switches to BOOKMARKS,
        // refreshBookmarksListView replaces whatever promotion adapter was bound here.
        initializeAppPromotion();
        // SHOW_BOOKMARK is checked before SHOW_SEARCH; when both are absent or false, the plain
        // launch path runs.
        if (getIntent().getBooleanExtra("SHOW_BOOKMARK", false)) {
            loadBookmarksFromPreferences();
            if (bookmarks.size() > 0) {
                pageShown = PageShown.BOOKMARKS;
                refreshBookmarksListView();
            } else {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle("Bookmarks");
                alertBuilder.setMessage("Currently you don't have any bookmarks.");
                alertBuilder.setPositiveButton("Ok", null);
                AlertDialog dialog = alertBuilder.create();
                dialog.show();
            }
        } else if (getIntent().getBooleanExtra("SHOW_SEARCH", false)) {
            showSearchPopup();
        } else {
            // First-run check: the drawer is opened once and the flag stored, so later launches
            // start with it closed.
            if (!readerApplication.hasAppOpenedOnce()) {
                drawer.openDrawer(Gravity.LEFT);
                readerApplication.markAppOpenedOnce();
            }
            // The rating prompt is shown only on the plain launch path, never when the intent
            // asked for bookmarks or search.
            if (readerApplication.canRatingNowShown()) {
                showRateNowPopup();
            }
        }
    }

    /**
     * Requests fresh promotion data by handing ConnectionUtilService a POST whose JSON body holds
     * only this package name under appId. Nothing is returned here; the reply is handled by
     * HomeBroadcastReceiver when its action extra equals ACTION_APP_PROMOTION.
     */
    private void refreshAppPromotion() {
        JSONObject jsonObject = new JSONObject();
        try {
            Intent intent = new Intent(this, ConnectionUtilService.class);
            intent.putExtra("urlString", getString(R.string.app_promotion_URL));
            intent.putExtra("method", "POST");
            intent.putExtra("jsonDocument", jsonObject.put("appId", this.getPackageName()).toString());
            intent.putExtra("action", ACTION_APP_PROMOTION);
            startService(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated reading-tool items visible in the action bar.
        getMenuInflater().inflate(R.menu.menu_reading_tools, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled custom items return true; home and unknown ids return whatever the superclass
        // reports.
        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Toggle: the same icon closes an open drawer or opens a closed one.
                if(drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawers();
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
                returnValue = super.onOptionsItemSelected(item);
                break;
            case R.id.action_setting:
                showSetting();
                break;
            case R.id.action_bookmark:
                // Bookmarks are reloaded from preferences each time, so the emptiness check sees
                // the latest stored string.
                loadBookmarksFromPreferences();
                if (bookmarks.size() > 0) {
                    if (drawer.isDrawerOpen(Gravity.LEFT)) {
                        drawer.closeDrawers();
                    }
                    pageShown = PageShown.BOOKMARKS;
                    refreshBookmarksListView();
                } else {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setTitle("Bookmarks");
                    alertBuilder.setMessage("Currently you don't have any bookmarks.");
                    alertBuilder.setPositiveButton("Ok", null);
                    AlertDialog dialog = alertBuilder.create();
                    dialog.show();
                }
                break;
            case R.id.action_search:
                showSearchPopup();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    // Refresh font face and navigation menu from preferences
    private void refreshTitleAndMenus() {
        // Font first: setChapters reads fontFace and applyTTFFont, which initializeFontFace sets.
        initializeFontFace();
        setChapters();
    }

    // Initialize font face from preferences
    private void initializeFontFace() {
        // A null name means no custom font; otherwise the asset path is the font_face_url resource
        // followed by the name and ".ttf", so a name N loads font_face_url + N + ".ttf".
        String fontFaceName = readerApplication.getFontFaceName();
        if (fontFaceName != null) {
            fontFace = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + fontFaceName + ".ttf");
            applyTTFFont = true;
        } else {
            fontFace = null;
            applyTTFFont = false;
        }
    }

    // Binds sections and their chapters to the navigation menu
    private void setChapters() {
        // The last-read section and chapter default to 1 when nothing is stored and are handed to
        // the list adapter along with the titles.
        SharedPreferences pref = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        int currentSection = pref.getInt(AppConstants.LAST_READ_SECTION, 1);
        int currentChapter = pref.getInt(AppConstants.LAST_READ_CHAPTER, 1);
        List<String> sectionTitles = menuData.getMenuTitles();
        HashMap<Integer, List<String>> sectionChapterList = menuData.getSubmenuTitles();
        // For applying Unicode before binding checking TTF is selected
        if (applyTTFFont) {
            // Titles are rewritten in place. The loop fetches keys 0 to size-1, so the chapter map
            // must be keyed by zero-based section index, the same indexing used by the get(section
            // - 1) lookups elsewhere in this class.
            setUnicodeToList(sectionTitles);
            for (int i = 0; i < sectionChapterList.size(); i++) {
                setUnicodeToList(sectionChapterList.get(i));
            }
        }
        ExpandableListView expListView = findViewById(R.id.exp_list_view);
        // creating adapter for binding section and chapter data
        ExpandableListAdapter listAdapter = new ExpandableListAdapter(this,
                sectionTitles, sectionChapterList, fontFace, applyTTFFont, currentSection, currentChapter);
        // Bind adapter to expandable list view
        expListView.setAdapter(listAdapter);
        // Adding child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Positions are zero-based while ReaderActivity takes one-based numbers, so the
                // first chapter of the second group opens as section 2, chapter 1. Returning false
                // leaves the click to the list's default handling.
                openReaderActivity(groupPosition + 1, childPosition + 1);
                return false;
            }
        });

        // Header and footer are added only on the first call; later calls keep them, so repeated
        // setChapters runs do not stack duplicates. The header's home button is hidden on this
        // screen.
        if (!isHeaderCreated) {
            View layoutNavigationHeader = getLayoutInflater().inflate(R.layout.layout_navigation_header, null);
            View layoutNavigationFooter = getLayoutInflater().inflate(R.layout.layout_navigation_footer, null);
            layoutNavigationHeader.findViewById(R.id.btn_menu_navigation_home).setVisibility(View.GONE);
            expListView.addHeaderView(layoutNavigationHeader);
            expListView.addFooterView(layoutNavigationFooter);
            isHeaderCreated = true;
        }
    }

    // Handles clicks on the navigation menu items
    public void navigationMenuOnClick(View view) {
        // Dispatches on the clicked view's id; ids not listed fall through the switch and do
        // nothing. The intent variable is shared by the cases that build a plain view or mail
        // intent.
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_menu_navigation_bookmark :
                // Same bookmark flow as the action-bar item: reload, close the drawer if open,
                // switch the grid to BOOKMARKS, or show an alert when nothing is stored.
                loadBookmarksFromPreferences();
                if (bookmarks.size() > 0) {
                    if(drawer.isDrawerOpen(Gravity.LEFT)) {
                        Log.d("WHILOGS", "Drawer Menu Opened..");
                        drawer.closeDrawers();
                    }
                    pageShown = PageShown.BOOKMARKS;
                    refreshBookmarksListView();
                } else {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setTitle("Bookmarks");
                    alertBuilder.setMessage("Currently you don't have any bookmarks.");
                    alertBuilder.setPositiveButton("Ok", null);
                    AlertDialog dialog = alertBuilder.create();
                    dialog.show();
                }
                break;
            case R.id.btn_menu_help :
                // Help dialog with three buttons plus cancel; each path logs its own analytics
                // event before acting, so every choice, including dismissal, is counted.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle("Please help me to improve!");
                alertBuilder.setMessage("Can you please help me by rating the app, or mail me your suggestions or download my other apps & games?");
                alertBuilder.setPositiveButton("Rate The App", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFirebaseEvent("helpus_app_rating");
                        Intent appRateIntent = new Intent(Intent.ACTION_VIEW);
                        appRateIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(appRateIntent);
                    }
                });
                alertBuilder.setNeutralButton("Mail Me", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFirebaseEvent("helpus_mail");
                        // ACTION_SENDTO with a mailto Uri targets mail apps only; the subject
                        // carries the app name from resources.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", "developer@mail.example", null));
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Reg: " + getResources().getString(R.string.app_name) + " - Suggestions");
                        intent.putExtra(Intent.EXTRA_TEXT, "Hi Developer, \n");
                        startActivity(intent);
                    }
                });
                alertBuilder.setNegativeButton("More Apps", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFirebaseEvent("helpus_more");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://search?q=pub:Example+Publisher"));
                        startActivity(intent);
                    }
                });
                alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        sendFirebaseEvent("helpus_cancel");
                    }
                });
                AlertDialog dialog = alertBuilder.create();
                dialog.show();
                break;
            case R.id.btn_menu_navigation_more_apps :
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=pub:Example+Publisher"));
                startActivity(intent);
                break;
            case R.id.btn_menu_navigation_rate :
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
                break;
            case R.id.btn_menu_navigation_facebook :
                startActivity(ReaderActivity.newFacebookIntent(getPackageManager(), "https://www.facebook.com/examplereader"));
                break;
            case R.id.btn_menu_navigation_mail :
                intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "developer@mail.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Reg: " + getResources().getString(R.string.app_name) + " - Suggestions");
                intent.putExtra(Intent.EXTRA_TEXT, "Hi Developer, \n");
                startActivity(intent);
                break;
            case R.id.btn_menu_navigation_last_read :
            // The drawer's last-read entry and the title banner image share this case. Every extra
            // comes from the stored last-read values, with section 1, chapter 1 and page 0 as
            // defaults when nothing is saved yet.
            case R.id.title_banner_img :
                intent = new Intent(this, ReaderActivity.class);
                SharedPreferences pref = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
                int currentSection = pref.getInt(AppConstants.LAST_READ_SECTION, 1);
                intent.putExtra("currentSection", currentSection);
                // totalChapters is the size of the stored section's chapter list, so a stored
                // section 3 looks up list index 2.
                intent.putExtra("totalChapters", new MenuData().getSubmenuTitles().get(currentSection - 1).size());
                intent.putExtra("currentChapter", pref.getInt(AppConstants.LAST_READ_CHAPTER, 1));
                intent.putExtra("currentPageIndex", pref.getInt(AppConstants.LAST_READ_PAGE, 0));
                intent.putExtra("fontSize", pref.getInt(AppConstants.LAST_READ_FONT_SIZE, AppConstants.DEFAULT_FONT_SIZE_INDEX));
                intent.putExtra("fontFace", pref.getInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX));
                intent.putExtra("readingMode", pref.getInt(AppConstants.LAST_READ_LAYOUT, AppConstants.DEFAULT_READ_MODE_INDEX));
                intent.putExtra("screenOrientation", pref.getBoolean(AppConstants.LAST_READ_ORIENTATION, AppConstants.DEFAULT_SCREEN_ORIENTAION));
                startActivity(intent);
                sendFirebaseEvent("title_image");
                break;
            case R.id.btn_menu_reset_setting :
                // Asks first; preferences change only if the user confirms in the dialog.
                resetPreferences();
                break;
        }
    }

    // Reset preferences to default settings
    private void resetPreferences() {
        // On YES the reading position and every display setting return to defaults: chapter 1,
        // page 0 and the default font size, face, layout and orientation. The stored section is
        // not written, so a later last-read resume opens chapter 1 of the same section.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Reset Page Settings");
        alertDialogBuilder.setMessage("Do you want to reset the settings to default?");
        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences pref = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt(AppConstants.LAST_READ_CHAPTER, 1);
                editor.putInt(AppConstants.LAST_READ_PAGE, 0);
                editor.putInt(AppConstants.LAST_READ_FONT_SIZE, AppConstants.DEFAULT_FONT_SIZE_INDEX);
                editor.putInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX);
                editor.putInt(AppConstants.LAST_READ_LAYOUT, AppConstants.DEFAULT_READ_MODE_INDEX);
                editor.putBoolean(AppConstants.LAST_READ_ORIENTATION, AppConstants.DEFAULT_SCREEN_ORIENTAION);
                // commit writes synchronously, so the reset is stored before the confirmation
                // dialog appears.
                editor.commit();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LaunchActivity.this);
                alertDialogBuilder.setMessage("Setting has been successfully reseted to default.");
                alertDialogBuilder.setPositiveButton("OK", null);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
        alertDialogBuilder.setNegativeButton("NO", null);
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    /**
     * Builds the settings dialog with every spinner preselected from stored values, so it opens
     * showing what is saved. Ok saves the spinner choices and then refreshes font and drawer
     * titles; closing the dialog any other way saves nothing.
     */
    private void showSetting() {
        SharedPreferences pref = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        int fontFace = pref.getInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX);
        int fontSize = pref.getInt(AppConstants.LAST_READ_FONT_SIZE, AppConstants.DEFAULT_FONT_SIZE_INDEX);
        int mode = pref.getInt(AppConstants.LAST_READ_LAYOUT, AppConstants.DEFAULT_READ_MODE_INDEX);
        boolean orientation = pref.getBoolean(AppConstants.LAST_READ_ORIENTATION, AppConstants.DEFAULT_SCREEN_ORIENTAION);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Reader Settings!");
        View alertView = getLayoutInflater().inflate(R.layout.layout_dialog, null);
        fontFaceSpinner = alertView.findViewById(R.id.dialog_spinner_fontface);
        fontFaceSpinner.setSelection(fontFace);
        fontSizeSpinner = alertView.findViewById(R.id.dialog_spinner_font);
        fontSizeSpinner.setSelection(fontSize);
        readModeSpinner = alertView.findViewById(R.id.dialog_spinner_mode);
        readModeSpinner.setSelection(mode);
        screenModeSpinner = alertView.findViewById(R.id.dialog_spinner_orientation);
        // Orientation is stored as a boolean but shown as a spinner position: true maps to 1 and
        // false to 0, and savePageSettings maps it back the same way.
        screenModeSpinner.setSelection(orientation ? 1 : 0);
        alertBuilder.setView(alertView);
        alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                savePageSettings();
                refreshTitleAndMenus();
            }
        });
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    // Initialize firebase analytics and open any URL passed in the launch intent
    private void initializeFirebaseAnalytics() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, hence the guard before reading
        // the link extras.
        if(extras != null) {
            // An app_url extra is treated as a store id and appended to play_store_direct_url;
            // only when it is absent is http_url checked.
            String appURL = getIntent().getStringExtra("app_url");
            if (appURL != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_direct_url) + appURL)));
            } else {
                appURL = getIntent().getStringExtra("http_url");
                if (appURL != null) {
                    Uri httpUri = Uri.parse(appURL);
                    String scheme = httpUri.getScheme();
                    // The scheme test ignores letter case, so HTTP and https both pass while any
                    // other scheme, or none, is ignored and nothing is opened.
                    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, httpUri));
                    }
                }
            }
        }
    }

    /*
    * Loads the banner ad shown on the launch screen.
    * */
    private void initializeAds() {
        // The SDK is initialised before the banner's request is built and loaded; the ad view
        // lives in layout_launch, which setContentView has already inflated.
        MobileAds.initialize(getApplicationContext(),"ca-app-pub-0000000000000000~0000000000");
        AdView adView = findViewById(R.id.ad_banner_launch);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /*
    Sends event to firebase..
     */
    private void sendFirebaseEvent(String eventName) {
        // Every custom name is sent as the CONTENT_TYPE parameter of the standard SELECT_CONTENT
        // event, so reports show the names as values of one event rather than as separate events.
        // firebaseAnalytics must already be set by initializeFirebaseAnalytics.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, eventName);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * For loading bookmarks to list from preferences
     */
    private void loadBookmarksFromPreferences() {
        SharedPreferences pref = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        // Stored format: bookmarks joined by "~~", fields within one bookmark joined by "~".
        // Splitting a value such as "~~1~2~..." on "~~" yields an empty first piece, which has one
        // field and is skipped, as is the empty default string.
        String favoritePages = pref.getString(AppConstants.APP_PREF_FAVORITE_PAGE, "");
        String[] favPagesArr = favoritePages.split("~~");
        bookmarks = new ArrayList<>();
        MenuData menuData = new MenuData();
        for (int i = 0; i < favPagesArr.length; i++) {
            // Field 0 is the one-based section, field 1 the one-based chapter, fields 2 to 5 are
            // parsed as ints in order and field 6 is passed as text. Seven fields give false for
            // the last flag, eight parse it from field 7; any other count is dropped silently,
            // while a non-numeric field throws.
            String[] bookmarkValues = favPagesArr[i].split("~");
            if (bookmarkValues.length == 7) {
                int sectionNo = Integer.parseInt(bookmarkValues[0]);
                // Titles come from MenuData by the one-based numbers minus one: section 2, chapter
                // 5 reads menu title 1 and entry 4 of submenu list 1.
                bookmarks.add(new BookmarkFragment(menuData.getMenuTitles().get(sectionNo - 1),
                        menuData.getSubmenuTitles().get(sectionNo - 1).get(Integer.parseInt(bookmarkValues[1]) - 1),
                        bookmarkValues[6],
                        Integer.parseInt(bookmarkValues[2]),
                        Integer.parseInt(bookmarkValues[3]),
                        Integer.parseInt(bookmarkValues[4]),
                        Integer.parseInt(bookmarkValues[5]),
                        Integer.parseInt(bookmarkValues[1]),
                        sectionNo,
                        false));
            } else if (bookmarkValues.length == 8) {
                int sectionNo = Integer.parseInt(bookmarkValues[0]);
                bookmarks.add(new BookmarkFragment(menuData.getMenuTitles().get(sectionNo - 1),
                        menuData.getSubmenuTitles().get(sectionNo - 1).get(Integer.parseInt(bookmarkValues[1]) - 1),
                        bookmarkValues[6],
                        Integer.parseInt(bookmarkValues[2]),
                        Integer.parseInt(bookmarkValues[3]),
                        Integer.parseInt(bookmarkValues[4]),
                        Integer.parseInt(bookmarkValues[5]),
                        Integer.parseInt(bookmarkValues[1]),
                        sectionNo,
                        Boolean.parseBoolean(bookmarkValues[7])));
            }
        }
    }

    /**
     * Asks the user whether to open or delete the clicked bookmark..
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the bookmark grid routes here; the position is kept because the open and delete
        // choices act later, from the dialog's buttons.
        Log.d("WHILOGS", "Bookmark item is clicked..");
        selectedBookmarkIndex = position;
        askUserForBookmark();
    }

    /**
     * On selecting a bookmark from BookmarkGridView, Asks User for Opening the page or Deleting..
     */
    private void askUserForBookmark() {
        // Open and Delete both act on selectedBookmarkIndex set just before; dismissing the dialog
        // changes nothing.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Bookmarks!");
        alertBuilder.setMessage("Would you like to open the bookmark or delete it?");
        alertBuilder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendFirebaseEvent("bookmark_open");
                openBookmark();
            }
        });
        alertBuilder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendFirebaseEvent("bookmark_delete");
                deleteBookmark();
            }
        });
        AlertDialog dialog = alertBuilder.create();
        dialog.show();
    }

    private void openBookmark() {
        // Unlike the last-read path, every display setting and the page come from the bookmark
        // itself; only totalChapters is derived from MenuData for the bookmark's section.
        Intent intent = new Intent(this, ReaderActivity.class);
        BookmarkFragment bookmark = bookmarks.get(selectedBookmarkIndex);
        int currentSection = bookmark.getSectionId();
        intent.putExtra("currentSection", currentSection);
        intent.putExtra("totalChapters", new MenuData().getSubmenuTitles().get(currentSection - 1).size());
        intent.putExtra("currentChapter", bookmark.getChapterId());
        intent.putExtra("currentPageIndex", bookmark.getPageNo());
        intent.putExtra("fontSize", bookmark.getFontSize());
        intent.putExtra("fontFace", bookmark.getFontFace());
        intent.putExtra("readingMode", bookmark.getReadMode());
        intent.putExtra("screenOrientation", bookmark.isLandscapeMode());
        startActivity(intent);
    }

    private void deleteBookmark() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        String favoriteStr = sharedPreferences.getString(AppConstants.APP_PREF_FAVORITE_PAGE, "");
        // Rebuilds the stored string without the clicked entry. Index 0 of the split is the empty
        // piece before the leading "~~", so stored entry k sits at array index k+1: with
        // "~~A~~B~~C" and selectedBookmarkIndex 1, B at index 2 is skipped and "~~A~~C" is
        // written.
        String[] favoriteArr = favoriteStr.split("~~");
        String finalFavoriteStr = "";
        for (int i = 1; i < favoriteArr.length; i++) {
            // This mapping assumes grid positions and stored entries line up one to one, as they
            // do when every stored entry parsed into the bookmarks list.
            if (i != selectedBookmarkIndex + 1) {
                finalFavoriteStr += "~~" + favoriteArr[i];
            }
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(AppConstants.APP_PREF_FAVORITE_PAGE, finalFavoriteStr);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the reload inside refreshBookmarksListView already sees the shortened string.
        editor.apply();
        refreshBookmarksListView();
    }

    /**
     * Shows the RateNow Popup when the application allows it..
     */
    private void showRateNowPopup() {
        // Each button logs an event and then tells ReaderApplication the outcome: Rate Now opens
        // the store listing and calls setUserRated, Remind Later calls resetTotalTimesPlayed, Not
        // Interested calls setUserDenied. Cancelling only logs.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Please help us to improve!");
        dialogBuilder.setMessage("Like the App? Please take a moment to rate the app and leave your valuable comments!");
        dialogBuilder.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendFirebaseEvent("ratenow_app");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
                readerApplication.setUserRated();
            }
        });
        dialogBuilder.setNeutralButton("Remind Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendFirebaseEvent("ratenow_remind_later");
                readerApplication.resetTotalTimesPlayed();
            }
        });
        dialogBuilder.setNegativeButton("Not Interested", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendFirebaseEvent("ratenow_not_interested");
                readerApplication.setUserDenied();
            }
        });
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sendFirebaseEvent("ratenow_canceled");
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private void openReaderActivity(int sectionIndex, int chapterIndex) {
        // Section and chapter are one-based; totalChapters is the chapter count of that section,
        // e.g. section 1 reads list 0. No currentPageIndex extra is set here, unlike the last-read
        // and bookmark paths, and the display extras come from stored settings.
        Intent intent = new Intent(this, ReaderActivity.class);
        intent.putExtra("currentSection", sectionIndex);
        intent.putExtra("currentChapter", chapterIndex);
        intent.putExtra("totalChapters", new MenuData().getSubmenuTitles().get(sectionIndex - 1).size());
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        intent.putExtra("fontSize", sharedPreferences.getInt(AppConstants.LAST_READ_FONT_SIZE, AppConstants.DEFAULT_FONT_SIZE_INDEX));
        intent.putExtra("fontFace", sharedPreferences.getInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX));
        intent.putExtra("readingMode", sharedPreferences.getInt(AppConstants.LAST_READ_LAYOUT, AppConstants.DEFAULT_READ_MODE_INDEX));
        intent.putExtra("screenOrientation", sharedPreferences.getBoolean(AppConstants.LAST_READ_ORIENTATION, AppConstants.DEFAULT_SCREEN_ORIENTAION));
        startActivity(intent);
    }

    // Convert all Strings from Unicode to TSC encoding..
    private void setUnicodeToList(List<String> sectionTitles) {
        // Replaces each element in place with its unicode2tsc form, so the caller's own list
        // changes and it must support set.
        for(int i = 0; i < sectionTitles.size(); i++) {
            sectionTitles.set(i, UnicodeUtil.unicode2tsc(sectionTitles.get(i)));
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.d("WHILOGS", "Post Resume called..");
    }

    // Sets the read mode's background on the view and returns its font colour..
    static int setReadModeColors(View rltBookmarkView, int readMode) {
        // Modes 0 to 3 each set a background and return a matching text colour: white on black
        // text, black with white text, a fixed RGB pair, and the wood_layout drawable with white
        // text. Any other value leaves the background untouched and returns 0, which as an ARGB
        // colour is fully transparent.
        int fontColor = 0;
        switch(readMode) {
            case 0 :
                rltBookmarkView.setBackgroundColor(Color.WHITE);
                fontColor = Color.BLACK;
                break;
            case 1 :
                rltBookmarkView.setBackgroundColor(Color.BLACK);
                fontColor = Color.WHITE;
                break;
            case 2 :
                rltBookmarkView.setBackgroundColor(Color.argb(255, 233, 216, 188));
                fontColor = Color.argb(255, 68, 31, 3);
                break;
            case 3 :
                rltBookmarkView.setBackgroundResource(R.drawable.wood_layout);
                fontColor = Color.WHITE;
                break;
            default:
                break;
        }
        return fontColor;
    }

    // Adapter for the bookmark grid items
    class BookmarkAdapter extends ArrayAdapter<BookmarkFragment> {
        private final Context mContext;
        private final List<BookmarkFragment> bookmarks;
        private final List<Typeface> fontFaces;

        /**
         * fontFaces is indexed by each bookmark's font-face number, so it needs an entry for every
         * value that can be stored; refreshBookmarksListView supplies six, for 0 to 5.
         */
        public BookmarkAdapter(Context context, List<BookmarkFragment> objects, List<Typeface> fontFaces) {
            super(context, R.layout.fragment_bookmark, objects);
            mContext = context;
            bookmarks = objects;
            this.fontFaces = fontFaces;
        }

        @Override
        public int getCount() {
            // Counts the list given to the constructor, the same list getView indexes into.
            return bookmarks.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated for every position; its colours come from the bookmark's
            // own read mode, not from the current settings.
            BookmarkFragment bookmark = bookmarks.get(position);

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.fragment_bookmark, parent, false);

            RelativeLayout rltBookmarkView = view.findViewById(R.id.layout_bookmark_holder);
            int fontColor = setReadModeColors(rltBookmarkView, bookmark.getReadMode());

            // An index outside the supplied list throws IndexOutOfBoundsException from List.get.
            Typeface fontFace = fontFaces.get(bookmark.getFontFace());
            TextView textView = rltBookmarkView.findViewById(R.id.sectionTitle);
            // Titles are converted and given the typeface only on older Android versions, since
            // both flags come from isOlderAndroidVersion; on newer versions they are shown as
            // stored with the view's default typeface.
            setTextProperties(textView, fontColor, bookmark.getSectionTitle(), fontFace,
                    readerApplication.isOlderAndroidVersion, readerApplication.isOlderAndroidVersion);

            textView = rltBookmarkView.findViewById(R.id.chapterTitle);
            setTextProperties(textView, fontColor, bookmark.getChapterTitle(), fontFace,
                    readerApplication.isOlderAndroidVersion, readerApplication.isOlderAndroidVersion);

            // Page text follows a small table: a Tamil-format section on an older Android version
            // is converted and styled; on a newer version it is shown as stored and styled only
            // when the font-face number is not 0; a section not in Tamil format is shown as stored
            // and always styled.
            boolean isInTamilFormat = readerApplication.isSectionInTamilFormat(bookmark.getSectionId());
            textView = rltBookmarkView.findViewById(R.id.pageContent);
            if(isInTamilFormat) {
                if (readerApplication.isOlderAndroidVersion) {
                    setTextProperties(textView, fontColor, bookmark.getPageContent(), fontFace, true, true);
                } else {
                    if(bookmark.getFontFace() == 0) {
                        setTextProperties(textView, fontColor, bookmark.getPageContent(), fontFace, false, false);
                    } else {
                        setTextProperties(textView, fontColor, bookmark.getPageContent(), fontFace, false, true);
                    }
                }
            } else {
                setTextProperties(textView, fontColor, bookmark.getPageContent(), fontFace, false, true);
            }

            textView = rltBookmarkView.findViewById(R.id.pageNo);
            // Pages are stored zero-based, so stored page 0 is displayed as "1".
            setTextProperties(textView, fontColor, "" + (bookmark.getPageNo() + 1), fontFace, false, false);
            return view;
        }

        private void setTextProperties(TextView textView, int fontColor, String text, Typeface fontFace,
                                       boolean convertToTTF, boolean setFontFace) {
            // convertToTTF takes precedence over setFontFace: converted text always gets the
            // typeface, unconverted text gets it only when setFontFace is true, and the colour is
            // set in every case.
            textView.setTextColor(fontColor);
            if(convertToTTF) {
                textView.setText(UnicodeUtil.unicode2tsc(text));
                textView.setTypeface(fontFace);
            } else {
                textView.setText(text);
                if(setFontFace) {
                    textView.setTypeface(fontFace);
                }
            }
        }
    }

    // We will override on back button press behavior only for Search & Bookmark View..
    @Override
    public void onBackPressed() {
        // Back from the bookmark or search grid returns to the launch state instead of leaving;
        // the grid is rebound only when cached promotion data exists. pageShown flips to LAUNCH
        // after the request is sent, which is fine because the reply is delivered later on the
        // main thread and is applied only while pageShown is LAUNCH.
        switch(pageShown) {
            case BOOKMARKS :
                initializeAppPromotion();
                pageShown = PageShown.LAUNCH;
                break;
            case SEARCH :
                initializeAppPromotion();
                pageShown = PageShown.LAUNCH;
                break;
            case LAUNCH :
                super.onBackPressed();
                break;
            default:
                break;
        }
    }

    // Show the cached app promotion data and request fresh data from the server..
    private void initializeAppPromotion() {
        // Shows the cached copy at once when one is stored, then always requests a fresh copy; an
        // empty cache leaves the grid as it was until a reply is applied.
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        String appPromotionData = sharedPreferences.getString(AppConstants.APP_PROMOTION_DATA, "");
        if(appPromotionData.length() > 0) {
            setAppPromotionGridView(sharedPreferences.getString(AppConstants.APP_PROMOTION_DATA, ""));
        }
        refreshAppPromotion();
    }

    // Used for opening this app reading content after clicking title image..
    public void onClick(View view) {
        // Same resume-reading intent as the drawer's last-read entry, for the title_image id;
        // other ids do nothing.
        switch (view.getId()) {
            case R.id.title_image :
                Intent intent = new Intent(this, ReaderActivity.class);
                SharedPreferences pref = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
                int currentSection = pref.getInt(AppConstants.LAST_READ_SECTION, 1);
                intent.putExtra("currentSection", currentSection);
                intent.putExtra("totalChapters", new MenuData().getSubmenuTitles().get(currentSection - 1).size());
                intent.putExtra("currentChapter", pref.getInt(AppConstants.LAST_READ_CHAPTER, 1));
                intent.putExtra("currentPageIndex", pref.getInt(AppConstants.LAST_READ_PAGE, 0));
                intent.putExtra("fontSize", pref.getInt(AppConstants.LAST_READ_FONT_SIZE, AppConstants.DEFAULT_FONT_SIZE_INDEX));
                intent.putExtra("fontFace", pref.getInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX));
                intent.putExtra("readingMode", pref.getInt(AppConstants.LAST_READ_LAYOUT, AppConstants.DEFAULT_READ_MODE_INDEX));
                intent.putExtra("screenOrientation", pref.getBoolean(AppConstants.LAST_READ_ORIENTATION, AppConstants.DEFAULT_SCREEN_ORIENTAION));
                startActivity(intent);
                sendFirebaseEvent("title_image");
                break;
            default:
                break;
        }
    }

    /**
     * Saves the page settings chosen in the dialog.
     */
    private void savePageSettings() {
        boolean orientation;
        // Reads the four spinners from the last settings dialog, logs one analytics event per
        // choice, then stores all four. Positions without a listed case send no event for that
        // setting but are still saved.
        SharedPreferences pref = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        int fontFace = fontFaceSpinner.getSelectedItemPosition();
        int fontSize = fontSizeSpinner.getSelectedItemPosition();
        int mode = readModeSpinner.getSelectedItemPosition();
        // Position 1 means true, matching how showSetting preselected it.
        orientation = screenModeSpinner.getSelectedItemPosition() == 1;
        switch (fontFace) {
            case 0 :
                sendFirebaseEvent("font_face_system_launch");
                break;
            case 1 :
                sendFirebaseEvent("font_face_mylai_launch");
                break;
            case 2:
                sendFirebaseEvent("font_face_comic_launch");
                break;
            case 3:
                sendFirebaseEvent("font_face_aparanar_launch");
                break;
            case 4:
                sendFirebaseEvent("font_face_indira_launch");
                break;
            case 5:
                sendFirebaseEvent("font_face_sai_launch");
                break;
            default:
                break;
        }
        switch (fontSize) {
            case 0 :
                sendFirebaseEvent("font_size_vsmall_launch");
                break;
            case 1 :
                sendFirebaseEvent("font_size_small_launch");
                break;
            case 2 :
                sendFirebaseEvent("font_size_medium_launch");
                break;
            case 3:
                sendFirebaseEvent("font_size_large_launch");
                break;
            case 4 :
                sendFirebaseEvent("font_xlarge_launch");
                break;
            default:
                break;
        }

        switch (mode) {
            case 0 :
                sendFirebaseEvent("mode_day_launch");
                break;
            case 1 :
                sendFirebaseEvent("mode_night_launch");
                break;
            case 2 :
                sendFirebaseEvent("mode_sepia_launch");
                break;
            case 3 :
                sendFirebaseEvent("mode_modern_launch");
            default:
                break;
        }
        // Orientation always sends exactly one of two events, unlike the other settings.
        sendFirebaseEvent(orientation ? "screen_landscape" : "screen_portrait");
        editor.putBoolean(AppConstants.LAST_READ_ORIENTATION, orientation);
        editor.putInt(AppConstants.LAST_READ_FONT_FACE, fontFace);
        editor.putInt(AppConstants.LAST_READ_FONT_SIZE, fontSize);
        editor.putInt(AppConstants.LAST_READ_LAYOUT, mode);
        // The stored last-read page is reset to 0 together with the new settings, so the next
        // last-read resume passes page 0 of the stored chapter.
        editor.putInt(AppConstants.LAST_READ_PAGE, 0);
        editor.apply();
    }

    /**
     * Always reloads bookmarks and builds the six typefaces, but rebinds the grid only while
     * pageShown is BOOKMARKS, so calls from onResume on other pages leave the grid alone.
     */
    private void refreshBookmarksListView() {
        loadBookmarksFromPreferences();
        List<Typeface> fontFaces = new ArrayList<>();
        // Entries 0 and 1 load the same asset, which keeps list positions aligned with font-face
        // numbers 0 to 5.
        fontFaces.add(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + "Mylai.ttf"));
        fontFaces.add(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + "Mylai.ttf"));
        fontFaces.add(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + "Comic.ttf"));
        fontFaces.add(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + "Aparanar.ttf"));
        fontFaces.add(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + "Indira.ttf"));
        fontFaces.add(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + "Sai.ttf"));
        if(pageShown == PageShown.BOOKMARKS) {
            ((TextView)findViewById(R.id.txt_gridview_header_title)).setText("Bookmarks");
            findViewById(R.id.title_image).setVisibility(View.GONE);
            // One column so each bookmark card spans the grid; clicks go to this activity's
            // onItemClick.
            gridView.setNumColumns(1);
            BookmarkAdapter bookmarkAdapter = new BookmarkAdapter(this, bookmarks, fontFaces);
            gridView.setAdapter(bookmarkAdapter);
            gridView.setOnItemClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for serverResponse broadcasts only while the activity is visible; the bookmark
        // reload keeps the grid current when this screen returns to the foreground.
        broadcastReceiver = new HomeBroadcastReceiver();
        registerReceiver(broadcastReceiver, new IntentFilter("serverResponse"));
        refreshBookmarksListView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver created in the matching onResume.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * What the shared grid currently shows: LAUNCH for promotions, BOOKMARKS for the saved list,
     * SEARCH for results. The broadcast receiver and onBackPressed both branch on it.
     */
    private enum PageShown {
        LAUNCH,
        BOOKMARKS,
        SEARCH
    }

    private class HomeBroadcastReceiver extends BroadcastReceiver {
        // For Receiving server responses..
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies for other actions are ignored; a promotion reply is applied only when
            // non-empty and while the launch page shows, so it does not replace a bookmark or
            // search grid.
            String action = intent.getStringExtra("action");
            if (action != null && action.equals(ACTION_APP_PROMOTION)) {
                String response = intent.getStringExtra("response");
                if(response != null && response.length() > 0 && pageShown == PageShown.LAUNCH) {
                    setAppPromotionData(response);
                }
            }
        }
    }

    private void setAppPromotionData(String resonseData) {
        // Caches the reply only when it parses as a non-empty JSON array, then shows it; a reply
        // that fails to parse is logged and the cached copy stays as it was. commit writes
        // synchronously.
        try {
            JSONArray jsonArray = new JSONArray(resonseData);
            if(jsonArray.length() > 0) {
                SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(AppConstants.APP_PROMOTION_DATA, resonseData);
                editor.commit();
                setAppPromotionGridView(resonseData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setAppPromotionGridView(String resonseData) {
        ((TextView)findViewById(R.id.txt_gridview_header_title)).setText("பரிந்துரைக்கப்பட்ட புத்தகங்கள்");
        findViewById(R.id.title_image).setVisibility(View.VISIBLE);
        final JSONArray appIdJsonArray;
        try {
            // The first array element must be an object whose five fields are strings that each
            // hold a JSON array in text form, parsed a second time; for example promotionAppNames
            // holding the text ["A","B"]. Any parse failure is logged and leaves the grid adapter
            // as it was, though the header and title image were already set above.
            JSONObject jsonObject = (JSONObject) new JSONArray(resonseData).get(0);
            JSONArray appNamesJsonArray = new JSONArray(jsonObject.getString("promotionAppNames"));
            appIdJsonArray = new JSONArray(jsonObject.getString("promotionAppIds"));
            JSONArray appImageURLJsonArray = new JSONArray(jsonObject.getString("promotionImageURLs"));
            JSONArray appRatingJsonArray = new JSONArray(jsonObject.getString("promotionAppRating"));
            JSONArray appDownloadJsonArray = new JSONArray(jsonObject.getString("promotionAppDownloads"));
            // An empty name list binds nothing, leaving the previous adapter and click listener in
            // place.
            if (appNamesJsonArray.length() > 0) {
                adapter = new AppPromotionGridViewAdapter(this, appNamesJsonArray, appImageURLJsonArray, appRatingJsonArray, appDownloadJsonArray);
                gridView.setAdapter(adapter);
                gridView.setNumColumns(2);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        try {
                            // The clicked position indexes the id array directly, so it must be at
                            // least as long as the name array. An empty id relaunches this app
                            // through its own launch intent; a value starting with http in any
                            // letter case opens as a web link; anything else is treated as a store
                            // id appended to play_store_direct_url.
                            String googlePlayLink = appIdJsonArray.get(position).toString();
                            if(googlePlayLink == null || googlePlayLink.length() == 0) {
                                startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
                            } else {
                                if (googlePlayLink.toLowerCase().startsWith("http")) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayLink)));
                                } else {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_direct_url) + googlePlayLink)));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    // Shows the search popup and asks the user for a word to search in all content..
    private void showSearchPopup() {
        // Uses its own Search and Cancel text views instead of dialog buttons; both dismiss the
        // dialog, and Search first passes the typed text to performSearch.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Search");
        View searchView = getLayoutInflater().inflate(R.layout.layout_search_dialog, null);
        EditText edtSearch = searchView.findViewById(R.id.edt_search_text);
        alertBuilder.setView(searchView);
        AlertDialog dialog = alertBuilder.create();
        dialog.show();
        TextView btnSearch = searchView.findViewById(R.id.btn_perform_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // edtSearch and dialog are effectively final locals,
                                            // which is what lets these anonymous listeners capture
                                            // them.
                                            performSearch(edtSearch.getText().toString());
                                            dialog.dismiss();
                                        }
                                    }
        );
        TextView btnCancel = searchView.findViewById(R.id.btn_cancel_search);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
    }

    // loading search results in background..
    private void performSearch(String comingSearchStr) {
        // Queries shorter than 4 are refused; length counts UTF-16 units, so a Tamil letter
        // written as a consonant plus a vowel sign counts as 2.
        if (comingSearchStr.length() >= 4) {
            searchString = comingSearchStr;
            // A fresh result list and progress dialog are made before the task starts, since the
            // task appends to searchResults and its callbacks update and dismiss progressDialog.
            searchResults = new ArrayList<>();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Searching...");
            progressDialog.show();
            SearchDataTask searchDataTask = new SearchDataTask();
            searchDataTask.execute();
        } else {
            // Asks the user to search with a longer word if it has fewer than 4 characters..
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage("Please Search With Words Having Atleast 4 Tamil characters...");
            alertBuilder.setTitle("Search!");
            alertBuilder.setPositiveButton("Ok", null);
            AlertDialog dialog = alertBuilder.create();
            dialog.show();

        }
    }

    // Async Task for loading list of SearchFragment and publishing progress message..
    private class SearchDataTask extends AsyncTask<String, Void, String> {
        /**
         * Zero-based index of the file being searched, written on the background thread and read
         * in onProgressUpdate to name that section in the progress message.
         */
        int fileCount = 0;

        @Override
        protected String doInBackground(String... params) {
            // Section files are bml/part1.bml to bml/partN.bml, with N parsed from the
            // total_bmls_count string resource. Section i+1 is searched with the query as typed
            // when ReaderApplication reports it in Tamil format, and with its unicode2tsc form
            // otherwise.
            int totalFilesCount = Integer.parseInt(getResources().getString(R.string.total_bmls_count));
            MenuData menuData = new MenuData();
            for (int i = 0; i < totalFilesCount; i++) {
                fileCount = i;
                String filePath = "bml/part" + String.valueOf(i + 1) + ".bml";
                if(readerApplication.isSectionInTamilFormat(i + 1)) {
                    searchFile(filePath, i + 1, searchString, menuData);
                } else {
                    searchFile(filePath, i + 1, UnicodeUtil.unicode2tsc(searchString), menuData);
                }
                publishProgress();
            }
            // SUCCESS when at least one section produced a hit.
            return searchResults.size() > 0 ? SUCCESS : FAIL;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // fileCount is zero-based like the menu title list, so 0 names the first section.
            progressDialog.setMessage("Searching - " + menuData.getMenuTitles().get(fileCount));
        }

        // For searching keyword in a single file..
        private void searchFile(String filePath, int fileIndex, String searchStr, MenuData menuData) {
            InputStream inputStream = null;
            BufferedReader bufferedReader = null;
            try {
                inputStream = getAssets().open(filePath);
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                int chapterIndex = 0;
                // Reads UTF-8 line by line. A line containing ~~chapter~~ sets the current chapter
                // from its third "~~" piece, e.g. "~~chapter~~3" splits into "", "chapter", "3"
                // and sets 3; other lines starting with ~~ are skipped and empty lines ignored.
                while((line = bufferedReader.readLine()) != null) {
                    if(line.contains("~~chapter~~")) {
                        chapterIndex = Integer.parseInt(line.split("~~")[2]);
                    } else if(line.startsWith("~~")) {
                        continue;
                    } else if(line.length() > 0) {
                        // A plain case-sensitive substring test on the raw line.
                        if(line.contains(searchStr)) {
                            searchResults.add(new SearchFragment(menuData.getMenuTitles().get(fileIndex - 1),
                                    menuData.getSubmenuTitles().get(fileIndex - 1).get(chapterIndex - 1), fileIndex, chapterIndex));
                            // The first matching line adds one result and ends the loop, so each
                            // section yields at most one hit, in its first matching chapter.
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while reading or parsing is logged and ends this file's search only;
                // the loop in doInBackground moves on to the next file.
                Log.e("SYLANIX LOG", "Exception While Reading Content...", e);
            } finally {
                // Errors while closing are swallowed, so cleanup never throws out of searchFile.
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if(inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after every file has been searched.
            if(progressDialog != null) { progressDialog.dismiss(); }
            if(result.equals(SUCCESS)) {
                pageShown = PageShown.SEARCH;
                // Hide the keyboard after clicking the search button..
                View view = LaunchActivity.this.getCurrentFocus();
                // getCurrentFocus returns null when no view holds focus; the keyboard is then left
                // as it is.
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                findViewById(R.id.title_image).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.txt_gridview_header_title)).setText("Search results for \"" + searchString + "\"");
                SearchResultGridViewAdapter adapter = new SearchResultGridViewAdapter(LaunchActivity.this, searchResults);
                gridView.setNumColumns(2);
                gridView.setAdapter(adapter);
                //Click listener for opening selected search result item..
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions map straight to searchResults, the list the adapter was built
                        // from; each hit opens at its one-based section and chapter as read from
                        // the file.
                        SearchFragment frag = searchResults.get(position);
                        openReaderActivity(frag.sectionIndex, frag.chapterIndex);
                    }
                });
            } else {
                // FAIL leaves pageShown and the grid unchanged and only shows this alert.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(LaunchActivity.this);
                alertBuilder.setMessage("Please search with another Tamil word...");
                alertBuilder.setTitle("Results not found!");
                alertBuilder.setPositiveButton("OK", null);
                AlertDialog dialog = alertBuilder.create();
                dialog.show();
            }
        }
    }
}
