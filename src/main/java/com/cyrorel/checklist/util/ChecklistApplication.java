/*
 * Makes sure the four checklist tables exist through the shared database handler when the
 * application starts, and fills in predefined items only when the item table has no rows. It also
 * keeps a last-shown time in memory for other code to read and set.
 */
package com.cyrorel.checklist.util;

import android.app.Application;
import android.database.Cursor;

import com.cyrorel.checklist.ChecklistDatabaseHandler;
import com.cyrorel.checklist.DBC;

/**
 * This class provides the application class for CheckList app, we are doing
 * database initialisation
 * 
 */
public class ChecklistApplication extends Application {

	private static final String LOG_TAG = ChecklistApplication.class
			.getSimpleName();
	/**
	 * Kept only in memory, so it starts at 0 again each time the process starts.
	 */
	private long mLastShowedTime = 0;

	public long getmLastShowedTime() {
		return mLastShowedTime;
	}

	public void setmLastShowedTime(long mLastShowedTime) {
		this.mLastShowedTime = mLastShowedTime;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		checkCheckListDatabase();
	}

	private void checkCheckListDatabase() {
		ChecklistDatabaseHandler checkListDatabase = ChecklistDatabaseHandler
				.getInstance(this);
		// The tables are created before the item table is queried below.
		checkListDatabase.createTable(
				DBC.CheckListsTable.CHECKLIST_COLUMNS, "checkLists");
		checkListDatabase.createTable(DBC.ItemTable.ITEMSLIST_COLUMNS, "item");
		checkListDatabase.createTable(DBC.GroupTable.GROUP_COLUMNS, "groups");
		checkListDatabase.createTable(DBC.ItemGroupCheckListTable.ITEMS_COLUMNS, "itemGroupCheckList");
		
		// Fill in the predefined items when the item table is empty
		Cursor c = checkListDatabase
				.getCursor("item");
		// A null cursor counts as an empty table, so predefined items are filled in for it too;
		// the cursor is closed in both branches.
		if (c != null && c.getCount() != 0) {
			c.close();
		} else {
			if (c != null) {
				c.close();
			}
			checkListDatabase.populatePredefinedItems();
		}

	}

}
