/*
 * Launches MainActivity once and checks that the tab strip holds exactly Search and then Listen,
 * with Search selected. It also checks that the toolbar's search item has a SearchView as its
 * action view, which Host.search depends on.
 */
package com.alnora.free.myt.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.alnora.free.myt.music.activiteler.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test so that launch finds cleared statics and the media provider
        // installed.
        Host.setUp();
    }

    @Test
    public void launchShowsBothTabsAndTheSearchAction() {
        MainActivity activity = Host.launch();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Search", tabs.getTabAt(0).getText());
        assertEquals("Listen", tabs.getTabAt(1).getText());
        assertTrue(tabs.getTabAt(0).isSelected());
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // Host.search casts this same action view to SearchView, so it must be one.
        assertTrue(MenuItemCompat.getActionView(search) instanceof SearchView);
    }
}
