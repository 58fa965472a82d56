/*
 * Checks SelectSecondCategoryActivity, which lists the children of the category given by the `id`
 * extra. Picking a child broadcasts it with `what` 2, its name and its id, then closes the screen.
 */
package vip.mingjianghui.huiwen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SelectSecondCategoryActivityTest extends ScreenTestBase {
    @Test
    public void pickingASubCategoryBroadcastsItAndFinishes() {
        // Category "1" has two children; the second is picked.
        SelectSecondCategoryActivity screen = open(SelectSecondCategoryActivity.class, "id", "1");
        waitFor(() -> screen.secondcategory_list.getChildCount() == 2);
        assertEquals("数学", ((TextView) screen.secondcategory_list.getChildAt(1)).getText().toString());
        screen.secondcategory_list.getChildAt(1).performClick();
        waitFor(screen::isFinishing);
        // The first broadcast sent is the one from the pick, as nothing else is sent in this test.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.electric.fcategory.change", sent.getAction());
        assertEquals(2, sent.getIntExtra("what", 0));
        assertEquals("数学", sent.getStringExtra("category_content"));
        assertEquals("11", sent.getStringExtra("id"));
    }

    @Test
    public void aCategoryWithoutChildrenLeavesTheListEmpty() {
        // Category "20" has no children, so no adapter is ever set on the list.
        SelectSecondCategoryActivity screen = open(SelectSecondCategoryActivity.class, "id", "20");
        settle();
        assertNull(screen.secondcategory_list.getAdapter());
    }
}
