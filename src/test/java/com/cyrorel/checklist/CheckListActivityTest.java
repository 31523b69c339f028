/*
 * Robolectric tests of the main checklist screen. Each test seeds rows through
 * ChecklistDatabaseHandler, then builds CheckListActivity with start. It drives the add and edit
 * buttons, long press and the menu, and answers each dialog with Host.confirm, where null accepts
 * without typing. The rendered rows are then read back by adapter position. Host.server() runs
 * before every test and Host.reset() after it, so the database and SDK state do not carry over.
 */
package com.cyrorel.checklist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mt.airad.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckListActivityTest {
    private ChecklistDatabaseHandler db;
    private CheckListActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Host.server();
        db = ChecklistDatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    /**
     * Every test seeds its rows before calling this, so the first render already shows them.
     */
    private void start() {
        activity = Robolectric.buildActivity(CheckListActivity.class).setup().get();
        list = activity.findViewById(R.id.checkListView);
    }

    /**
     * Each link is {item id, group id, checked flag}, stored after the checklist id cast to int;
     * {2, 3, 0} becomes item 2 in group 3, unticked.
     */
    private long addChecklist(String title, Object[]... links) {
        long id = db.addRow(DBC.CheckListsTable.CHECKLIST_COLUMNS, "checkLists", new Object[] { title });
        for (Object[] link : links) {
            db.addRow(DBC.ItemGroupCheckListTable.ITEMS_COLUMNS, "itemGroupCheckList",
                    new Object[] { (int) id, link[0], link[1], link[2] });
        }
        return id;
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenListsChecklistsWithCheckedAndTotalCounts() {
        // The sample data gives three checklists: the first with 2 of 2 ticked, the second empty
        // and the third with one item.
        new DummyDataToBeRemoved().populateDatabase(db);
        start();
        assertEquals("Checklists", ((TextView) activity.findViewById(R.id.title_text)).getText());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("dummyChecklist1", text(0, R.id.checklist_title));
        assertEquals("2", text(0, R.id.todo_quantity));
        assertEquals("2", text(0, R.id.total_quantity));
        assertEquals("0", text(1, R.id.total_quantity));
        assertEquals("1", text(2, R.id.total_quantity));
        // The delete control stays hidden until edit mode is switched on.
        assertEquals(View.GONE, row(0).findViewById(R.id.delete_checklist).getVisibility());
    }

    @Test
    public void addButtonCreatesNamedOrNumberedDefaultChecklists() {
        start();
        // A typed name is used as it stands; each empty entry takes the next default number, here
        // New list-1 and then New list-2.
        for (String typed : new String[] { "Trip", "", "" }) {
            activity.findViewById(R.id.btn_add_item).performClick();
            Host.confirm(typed);
        }
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Trip", text(0, R.id.checklist_title));
        assertEquals("New list-1", text(1, R.id.checklist_title));
        assertEquals("New list-2", text(2, R.id.checklist_title));
    }

    @Test
    public void newNamesReadTheWholeCopyNumberAndSkipOtherTitles() {
        addChecklist("Trip");
        // Trip-9 and Trip-10 are both taken, so a copy of Trip must read the whole number 10 and
        // become Trip-11; New list-x has no number and does not count.
        addChecklist("Trip-9");
        addChecklist("Trip-10");
        addChecklist("New list-x");
        start();
        // Calls the long-press listener directly; the copy is appended after the four seeded rows,
        // at position 4.
        list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0);
        Host.confirm(null);
        assertEquals("Trip-11", text(4, R.id.checklist_title));
        activity.findViewById(R.id.btn_add_item).performClick();
        Host.confirm("");
        assertEquals("New list-1", text(5, R.id.checklist_title));
    }

    @Test
    public void editModeRenamesByTappingTheTitle() {
        addChecklist("Trip");
        start();
        activity.findViewById(R.id.btn_edit).performClick();
        row(0).findViewById(R.id.checklist_title).performClick();
        Host.confirm("Camping");
        assertEquals("Camping", text(0, R.id.checklist_title));
    }

    @Test
    public void editModeDeletesAChecklistWithItsRows() {
        // Trip gets one ticked link, so the delete can be seen to remove link rows as well as the
        // title.
        long trip = addChecklist("Trip", new Object[] { 1, 1, 1 });
        addChecklist("Home");
        start();
        activity.findViewById(R.id.btn_edit).performClick();
        View delete = row(0).findViewById(R.id.delete_checklist);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        Host.confirm(null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Home", text(0, R.id.checklist_title));
        assertEquals(0, db.getTotalItemNum(String.valueOf(trip)));
    }

    @Test
    public void longPressCopiesAChecklistWithItsItemsGroupsAndTicks() {
        // Two links, one ticked, so the copy must show 1 of 2.
        addChecklist("Trip", new Object[] { 1, 1, 1 }, new Object[] { 2, 3, 0 });
        start();
        View first = row(0);
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
        Host.confirm(null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Trip-1", text(1, R.id.checklist_title));
        assertEquals("1", text(1, R.id.todo_quantity));
        assertEquals("2", text(1, R.id.total_quantity));
        // The row tag holds the checklist id as a String; the copy's last link must keep item 2,
        // group 3 and the unticked flag.
        Cursor copy = db.getRelationshipByID((String) row(1).getTag());
        copy.moveToLast();
        assertEquals(2, copy.getInt(copy.getColumnIndex("item_id")));
        assertEquals(3, copy.getInt(copy.getColumnIndex("group_id")));
        assertEquals(0, copy.getInt(copy.getColumnIndex("is_checked")));
        copy.close();
    }

    @Test
    public void menuOpensTheItemListToManageItems() {
        start();
        // The menu entry must start ItemListActivity in manage mode.
        shadowOf(activity).clickMenuItem(R.string.menu_manage_items);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ItemListActivity.MODE_MANAGE, next.getStringExtra(ItemListActivity.REQUEST_MODE));
    }
}
