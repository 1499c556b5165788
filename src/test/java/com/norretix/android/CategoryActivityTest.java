/*
 * Robolectric test of the category screen. It checks the three groups of four boxes and the
 * allowed count, and that unchecking a box bans its category while checking it unbans it. It also
 * checks the ban limit of four and that bans persist when the screen is opened again. Finally it
 * checks that the home screen never shows a banned category across several shuffles. Each test
 * starts from TestSupport.startApp and the loaded test data.
 */
package com.norretix.android;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norretix.android.utils.CategoryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
        TestSupport.loadServerData();
    }

    /** Opens the screen, checks its three groups and returns the boxes by label. */
    private static Map<String, CheckBox> open(CategoryActivity[] screen) {
        CategoryActivity a = screen[0] = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        LinearLayout list = a.categoryLinearLayout;
        // 3 groups, each a header plus 4 boxes, make 15 rows. Group g has its header at 5*g and
        // its boxes at 5*g+1 to 5*g+4.
        assertEquals(15, list.getChildCount());
        String[][] groups = {{a.getString(R.string.boys), "Fire Truck", "Dinosaurs", "Robots", "Trains"},
                {a.getString(R.string.girls), "Princesses", "Dolls", "Ballet", "Unicorns"},
                {a.getString(R.string.both), "Cartoons", "Animals", "Songs", "Puzzles"}};
        Map<String, CheckBox> boxes = new HashMap<>();
        for (int g = 0; g < 3; g++) {
            assertEquals(groups[g][0], ((TextView) list.getChildAt(5 * g)).getText().toString());
            HashSet<String> names = new HashSet<>();
            for (int i = 1; i <= 4; i++) {
                CheckBox box = (CheckBox) list.getChildAt(5 * g + i);
                names.add(box.getText().toString());
                boxes.put(box.getText().toString(), box);
            }
            // Compared as sets, so the order of boxes inside a group is not checked.
            assertEquals(new HashSet<>(Arrays.asList(groups[g]).subList(1, 5)), names);
        }
        return boxes;
    }

    private static void assertCount(CategoryActivity a, String count) {
        assertEquals(count, a.availableCategoryCountTextView.getText().toString());
    }

    @Test
    public void uncheckBansUpToFour_checkUnbans_bannedLeaveHome() throws Exception {
        CategoryActivity[] a = new CategoryActivity[1];
        Map<String, CheckBox> boxes = open(a);
        for (CheckBox box : boxes.values()) {
            assertTrue(box.isChecked());
        }
        // Allowed over total: all 12 categories start checked.
        assertCount(a[0], "12/12");
        boxes.get("Dolls").setChecked(false);
        assertCount(a[0], "11/12");
        // Checked in lower case, because CategoryManager normalizes names.
        assertTrue(CategoryManager.getInstance().isBanned("dolls"));
        boxes.get("Dolls").setChecked(true);
        assertCount(a[0], "12/12");
        assertFalse(CategoryManager.getInstance().isBanned("dolls"));

        String[] banned = {"Fire Truck", "Robots", "Trains", "Cartoons"};
        for (String name : banned) {
            boxes.get(name).setChecked(false);
        }
        assertCount(a[0], "8/12");
        // A fifth ban is refused. The box snaps back to checked, nothing is stored and the limit
        // toast appears.
        boxes.get("Dolls").setChecked(false);
        assertTrue(boxes.get("Dolls").isChecked());
        assertFalse(CategoryManager.getInstance().isBanned("dolls"));
        assertCount(a[0], "8/12");
        assertEquals(a[0].getString(R.string.max_category_ban_reached), ShadowToast.getTextOfLatestToast());

        // The screen is opened afresh and must still show the same four bans.
        TestSupport.startApp();
        boxes = open(a);
        assertCount(a[0], "8/12");
        for (String name : banned) {
            assertFalse(boxes.get(name).isChecked());
        }

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Eight shuffles make it more likely that a banned category would have turned up if it
        // were allowed.
        for (int shuffle = 0; shuffle < 8; shuffle++) {
            for (TextView tile : new TextView[]{home.textView1, home.textView2, home.textView3, home.textView4}) {
                assertFalse(Arrays.asList(banned).contains(tile.getText().toString()));
            }
            home.actionImageButton.performClick();
        }
    }
}
