/*
 * Drives LaunchActivity and ConnectionUtilService together under Robolectric, with PromotionServer
 * started on the loopback port only in the tests that need it. start() marks the app as already
 * opened and builds the activity, which asks for a service; the tests read that intent back and
 * pass it to runService, which handles it on the test thread and idles the main looper so the
 * reply reaches the activity. The checks cover books being fetched, stored, shown and opened, the
 * grid returning after back navigation, and failed requests leaving nothing stored.
 */
package com.sylanix.apps.tamil.kalki.s13.util;

import static com.sylanix.apps.tamil.kalki.s13.ReaderActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylanix.apps.tamil.kalki.s13.LaunchActivity;
import com.sylanix.apps.tamil.kalki.s13.R;
import com.sylanix.apps.tamil.kalki.s13.view.AppPromotionGridViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PromotionServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectionUtilServiceTest {

    /**
     * The preference is committed synchronously before the activity is built, so LaunchActivity
     * already sees it during setup.
     */
    private static LaunchActivity start() {
        prefs().edit().putBoolean("hasAppOpenedOnce", true).commit();
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    // Runs the service the launch screen asked for, as the host would, and delivers its broadcast
    private static void runService(Intent intent) {
        // create() alone does not handle the intent, so onHandleIntent is called directly and the
        // request finishes before idle() lets queued main-thread work run.
        Robolectric.buildService(ConnectionUtilService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.view.View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void recommendedBooksAreFetchedStoredShownAndOpened() throws Exception {
        PromotionServer server = new PromotionServer();
        try {
            LaunchActivity activity = start();
            // Takes the intent LaunchActivity passed to startService during setup; a null here
            // means the activity asked for no request.
            Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // The request body holds only the app's package name, which PromotionServer uses to
            // drop that app from its reply.
            assertEquals("{\"appId\":\"" + activity.getPackageName() + "\"}", request.getStringExtra("jsonDocument"));
            runService(request);
            GridView grid = activity.findViewById(R.id.gridView_home);
            assertEquals(2, grid.getAdapter().getCount());
            // A null convertView and a throwaway parent make the adapter inflate a fresh cell for
            // position 1.
            android.view.View cell = grid.getAdapter().getView(1, null, new FrameLayout(activity));
            assertEquals("சிறுவர் பாடல்கள்", text(cell, R.id.txt_app_promotion_name));
            assertEquals("Rating: 4.2", text(cell, R.id.txt_app_promotion_rating));
            assertEquals("Downloads: 5,000+", text(cell, R.id.txt_app_promotion_downloads));
            ImageView picture = cell.findViewById(R.id.img_app_promotion);
            // The picture arrives asynchronously, so this polls up to 100 times at 50 ms, about
            // five seconds, idling the looper and rebuilding the cell each time so that a picture
            // bound after loading is seen.
            for (int i = 0; i < 100 && !(picture.getDrawable() instanceof BitmapDrawable); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                picture = grid.getAdapter().getView(1, null, new FrameLayout(activity)).findViewById(R.id.img_app_promotion);
            }
            assertEquals(48, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
            // Clicking position 1 should start an activity whose data is a market URI built from
            // that book's id.
            grid.performItemClick(cell, 1, 1);
            assertEquals("market://details?id=com.example.tamil.rhymes",
                    shadowOf(activity).getNextStartedActivity().getDataString());
        } finally {
            // Stopping in finally frees port 8765 for the other tests even when an assertion above
            // fails.
            server.stop();
        }
        // With the server stopped, a second launch can only show two books if the first reply was
        // stored in preferences.
        GridView stored = start().findViewById(R.id.gridView_home);
        assertEquals(2, stored.getAdapter().getCount());
    }

    @Test
    public void backFromBookmarksOrSearchReturnsToTheRecommendedBooks() {
        // Seeds one bookmark and a stored one-book promotion list, so the grid fills without any
        // server.
        prefs().edit().putString("favoritePage", "~~1~2~0~2~0~1~பக்கம்")
                .putString("app_promotion_data", "[{\"promotionAppNames\":[\"a\"],\"promotionAppIds\":[\"b\"],"
                        + "\"promotionImageURLs\":[\"\"],\"promotionAppRating\":[\"4\"],\"promotionAppDownloads\":[\"9\"]}]").commit();
        LaunchActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        TextView header = activity.findViewById(R.id.txt_gridview_header_title);
        assertEquals("Bookmarks", header.getText().toString());
        // Back must leave the bookmarks view, not finish the activity, and restore the header and
        // the promotion adapter.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("பரிந்துரைக்கப்பட்ட புத்தகங்கள்", header.getText().toString());
        assertTrue(((GridView) activity.findViewById(R.id.gridView_home)).getAdapter() instanceof AppPromotionGridViewAdapter);
    }

    @Test
    public void unreachableOrFailingServerSendsNoReply() throws Exception {
        LaunchActivity activity = start();
        // No server is listening yet, so this request fails and the grid never gets an adapter.
        runService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertNull(((GridView) activity.findViewById(R.id.gridView_home)).getAdapter());
        PromotionServer server = new PromotionServer();
        try {
            // The server is up, but no handler is registered for /missing, so it answers with an
            // error status instead of a promotion list.
            Intent missing = new Intent().putExtra("urlString", "http://localhost:8765/missing")
                    .putExtra("method", "POST").putExtra("jsonDocument", "{}").putExtra("action", "ACTION_APP_PROMOTION");
            runService(missing);
        } finally {
            server.stop();
        }
        // Neither failure may broadcast a reply or store anything under app_promotion_data.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertFalse(prefs().contains("app_promotion_data"));
    }
}
