/*
 * Robolectric tests of ChecklistDatabaseHandler on the fresh database each test gets. They check
 * the predefined items seeded at app start, the counts the sample data yields, and that counting
 * and removal match link rows whether their values were stored as numbers or strings. They also
 * check how the next default item number is chosen. The handler comes from getInstance on the test
 * application, and Host.reset() clears state after each test.
 */
package com.cyrorel.checklist;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import com.mt.airad.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChecklistDatabaseHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ChecklistDatabaseHandler db = ChecklistDatabaseHandler.getInstance(app);

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    private int count(String table) {
        Cursor c = db.getCursor(table);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void appStartCreatesTablesAndSeedsPredefinedItemsOnce() {
        // App start seeds 15 predefined items, 10 of them marked favourite, and leaves the other
        // three tables empty.
        assertEquals(15, count("item"));
        Cursor items = db.getCursor("item");
        int favourites = 0;
        while (items.moveToNext()) {
            favourites += items.getInt(items.getColumnIndex("favourite")) == 1 ? 1 : 0;
        }
        items.close();
        assertEquals(10, favourites);
        assertEquals(0, count("checkLists") + count("groups") + count("itemGroupCheckList"));

        // Running onCreate again must not seed a second time, so the count stays 15.
        app.onCreate();
        assertEquals(15, count("item"));
    }

    @Test
    public void sampleDataGivesThreeOfEachAndItsCounts() {
        new DummyDataToBeRemoved().populateDatabase(db);
        assertEquals(3, count("checkLists"));
        assertEquals(3, count("groups"));
        // The sample data adds 3 items on top of the 15 predefined ones.
        assertEquals(15 + 3, count("item"));
        assertEquals(3, count("itemGroupCheckList"));
        assertEquals(2, db.getCheckedItemNum("1"));
        assertEquals(2, db.getTotalItemNum("1"));
        assertEquals(0, db.getTotalItemNum("2"));
    }

    @Test
    public void countsAndRemovalFindRowsStoredAsNumbersOrStrings() {
        long trip = db.addRow(DBC.CheckListsTable.CHECKLIST_COLUMNS, "checkLists", new Object[] { "Trip" });
        long other = db.addRow(DBC.CheckListsTable.CHECKLIST_COLUMNS, "checkLists", new Object[] { "Other" });
        db.addRow(DBC.ItemGroupCheckListTable.ITEMS_COLUMNS, "itemGroupCheckList",
                new Object[] { (int) trip, 1, 1, 1 });
        // This link stores the checklist id, the item and the checked flag as strings, so the
        // count of 1 ticked out of 2 for Trip shows that both storage forms are matched.
        db.addRow(DBC.ItemGroupCheckListTable.ITEMS_COLUMNS, "itemGroupCheckList",
                new Object[] { String.valueOf(trip), "2", 1, "0" });
        db.addRow(DBC.ItemGroupCheckListTable.ITEMS_COLUMNS, "itemGroupCheckList",
                new Object[] { (int) other, 1, 1, 1 });
        assertEquals(1, db.getCheckedItemNum(String.valueOf(trip)));
        assertEquals(2, db.getTotalItemNum(String.valueOf(trip)));

        db.removeChecklist(String.valueOf(trip));
        assertEquals(0, db.getTotalItemNum(String.valueOf(trip)));
        assertEquals(1, count("checkLists"));
        // Removing Trip leaves the other checklist and its single link in place.
        assertEquals(1, db.getTotalItemNum(String.valueOf(other)));
    }

    @Test
    public void defaultItemNumberIsOneMoreThanTheHighestInUse() {
        assertEquals(1, db.getNewNumberForDefaultItem("New item"));
        // Only names of the form prefix plus digits count: 2 and 10 give 10 + 1 = 11, while New
        // itemX and Old New item30 are ignored.
        for (String name : new String[] { "New item2", "New item10", "New itemX", "Old New item30" }) {
            db.addRow(DBC.ItemTable.ITEMSLIST_COLUMNS, "item", new Object[] { name, -1 });
        }
        assertEquals(11, db.getNewNumberForDefaultItem("New item"));
    }
}
