/*
 * Robolectric tests of ItemListActivity in two modes. Manage mode adds, renames and deletes items.
 * Add-to-checklist mode ticks items onto a checklist and reports through the result code whether
 * anything was added. start builds the activity from an intent carrying the mode and, for the add
 * mode, the checklist context. Rows are located by their displayed name, and the back key goes
 * through onKeyDown.
 */
package com.cyrorel.checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mt.airad.Host;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ItemListActivityTest {
    private ChecklistDatabaseHandler db;
    private ItemListActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        db = ChecklistDatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    private ActivityController<ItemListActivity> start(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemListActivity.class)
                .putExtra(ItemListActivity.REQUEST_MODE, mode);
        // The add mode marks item 1 as already on checklist "7" in group "2"; item 1 is the one
        // shown as Toothbrush.
        if (mode.equals(ItemListActivity.MODE_ADD_TO_CHECKLIST)) {
            intent.putIntegerArrayListExtra(ItemListActivity.EXISTING_ITEM, new ArrayList<>(Arrays.asList(1)))
                    .putExtra(ItemListActivity.CHECKLIST_ID, "7")
                    .putExtra(ItemListActivity.GROUP_ID, "2");
        }
        ActivityController<ItemListActivity> controller = Robolectric.buildActivity(ItemListActivity.class, intent).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.itemList);
        return controller;
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Builds each row in turn and returns the first position whose name matches, or -1 when none
     * does.
     */
    private int positionOf(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TextView) row(i).findViewById(R.id.ItemList_item_name)).getText().toString().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns whether the activity consumed the back key.
     */
    private boolean back() {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void itemListIsSortedByNameAndAddsNamedOrDefaultItems() {
        start(ItemListActivity.MODE_MANAGE);
        assertEquals("Items", ((TextView) activity.findViewById(R.id.title_text)).getText());
        assertEquals(15, list.getAdapter().getCount());
        // The 15 seeded items are sorted by name, with Book first, and the tick boxes are hidden
        // in manage mode.
        assertEquals(0, positionOf("Book"));
        assertEquals(View.GONE, row(0).findViewById(R.id.ItemList_add_item_checkbox).getVisibility());

        activity.findViewById(R.id.btn_add_item).performClick();
        Host.confirm("Apples");
        // Apples sorts before Book, so it takes position 0.
        assertEquals(0, positionOf("Apples"));
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.btn_add_item).performClick();
            Host.confirm("");
        }
        // 15 + 1 + 2 = 18; the two empty entries become New item1 and New item2, and the newest
        // one is left selected.
        assertEquals(18, list.getAdapter().getCount());
        assertTrue(positionOf("New item1") >= 0);
        assertEquals(positionOf("New item2"), list.getSelectedItemPosition());
    }

    @Test
    public void editModeRenamesAndDeletesItemsAndBackLeavesItFirst() {
        start(ItemListActivity.MODE_MANAGE);
        // A link from checklist 1 to item 1, so deleting that item can be seen to remove its
        // links.
        db.addRow(DBC.ItemGroupCheckListTable.ITEMS_COLUMNS, "itemGroupCheckList", new Object[] { 1, 1, 1, 0 });
        activity.findViewById(R.id.btn_edit).performClick();

        row(positionOf("Umbrella")).findViewById(R.id.ItemList_item_name).performClick();
        Host.confirm("Anchor");
        // The renamed item re-sorts to the top and becomes the selection.
        assertEquals(0, positionOf("Anchor"));
        assertEquals(0, list.getSelectedItemPosition());

        View delete = row(positionOf("Toothbrush")).findViewById(R.id.ItemList_delete_item);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        Host.confirm(null);
        assertEquals(-1, positionOf("Toothbrush"));
        // One deletion leaves 15 - 1 = 14 items.
        assertEquals(14, list.getAdapter().getCount());
        assertEquals(0, db.getTotalItemNum("1"));

        // In edit mode, back only leaves edit mode; it is consumed and the activity keeps running.
        assertTrue(back());
        assertEquals(View.GONE, row(0).findViewById(R.id.ItemList_delete_item).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void addToChecklistModeAddsTickedItemsAndBackReportsIt() {
        start(ItemListActivity.MODE_ADD_TO_CHECKLIST);
        CheckBox existing = row(positionOf("Toothbrush")).findViewById(R.id.ItemList_add_item_checkbox);
        assertTrue(existing.isChecked());
        assertFalse(existing.isEnabled());
        // Leaving without ticking anything reports RESULT_CANCELED.
        back();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        start(ItemListActivity.MODE_ADD_TO_CHECKLIST);
        // A tick writes one unticked link to checklist 7 at once, and back afterwards reports
        // RESULT_OK.
        row(positionOf("Towel")).findViewById(R.id.ItemList_add_item_checkbox).performClick();
        assertEquals(1, db.getTotalItemNum("7"));
        assertEquals(0, db.getCheckedItemNum("7"));
        assertTrue(((CheckBox) row(positionOf("Towel")).findViewById(R.id.ItemList_add_item_checkbox)).isChecked());
        back();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void resumeAndPauseReachTheAnalyticsAgent() {
        ActivityController<ItemListActivity> controller = start(ItemListActivity.MODE_MANAGE);
        controller.pause();
        // The log lines under the analytics tag must show resume, then pause, both naming this
        // activity class.
        assertEquals(Arrays.asList("onResume " + ItemListActivity.class.getName(),
                "onPause " + ItemListActivity.class.getName()),
                ShadowLog.getLogsForTag("MobclickAgent").stream().map(l -> l.msg).toList());
    }
}
