/*
 * Starts LaunchActivity while PromotionServer runs, then runs ConnectionUtilService from the
 * Intent the activity queued. It waits for the home grid to fill and prints the app name, the
 * home-as-up flag, the drawer state, every section and chapter title, the grid header and each
 * grid item. It makes no assertions.
 */
package com.sylanix.apps.tamil.kalki.s13;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.sylanix.apps.tamil.kalki.s13.util.ConnectionUtilService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.PromotionServer;

/**
 * Starts the app as the Android host would, with the stand-in server running, and prints what the
 * launch screen shows. Run by the README's start command; not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreenStart {

    @Test
    public void start() throws Exception {
        PromotionServer server = new PromotionServer();
        try {
            LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            // Robolectric only queues the started service, so the test builds it from that Intent
            // and calls startCommand itself.
            Intent serviceIntent = shadowOf(activity.getApplication()).getNextStartedService();
            Robolectric.buildService(ConnectionUtilService.class, serviceIntent).create().startCommand(0, 1);
            GridView grid = activity.findViewById(R.id.gridView_home);
            // Waits up to 100 rounds of 50 ms, idling the main looper each round, so posted
            // results can set the grid adapter. If none arrives, the loop below prints no items.
            for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("== Launch screen of " + activity.getString(R.string.app_name));
            System.out.println("Action bar home icon shown: "
                    + ((activity.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0));
            System.out.println("Drawer open: " + ((DrawerLayout) activity.findViewById(R.id.drawer)).isDrawerOpen(Gravity.LEFT));
            ExpandableListAdapter drawer = ((ExpandableListView) activity.findViewById(R.id.exp_list_view)).getExpandableListAdapter();
            for (int s = 0; s < drawer.getGroupCount(); s++) {
                System.out.println("  " + drawer.getGroup(s));
                for (int c = 0; c < drawer.getChildrenCount(s); c++) {
                    System.out.println("    " + drawer.getChild(s, c));
                }
            }
            System.out.println(((TextView) activity.findViewById(R.id.txt_gridview_header_title)).getText());
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                System.out.println("  " + grid.getAdapter().getItem(i));
            }
        } finally {
            // Runs in finally, so the server stops even when start-up or printing throws.
            server.stop();
        }
    }
}
