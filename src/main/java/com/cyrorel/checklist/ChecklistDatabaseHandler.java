/*
 * Wraps one SQLiteDatabase, checklist.db, which is opened once per process through the
 * synchronized getInstance, and gives the screens small helpers over the checkLists, item and
 * itemGroupCheckList tables. Rows that link an item to a checklist live in itemGroupCheckList. For
 * that reason the remove methods delete the link rows before the row itself, and the count methods
 * count link rows. Callers own the cursors they get back and must close them. Each
 * beginTransaction must be paired with endTransaction, which always commits.
 */
package com.cyrorel.checklist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

/**
 * The app's single SQLite database. Name and title columns hold text; every other column has
 * INTEGER affinity, so an id stored or looked up as "5" matches 5.
 */
public class ChecklistDatabaseHandler {

    /**
     * Prefix of the R.string field names that populatePredefinedItems turns into item rows.
     */
    private static final String PREDEFINED_ITEM = "CheckListView_PREDEFINED_ITEM_";
    private static ChecklistDatabaseHandler instance = null;
    private final Context mContext;
    private final SQLiteDatabase mDatabase;

    private ChecklistDatabaseHandler(Context context) {
        // Keeps the application context rather than the caller's, because the singleton outlives
        // any one activity.
        mContext = context.getApplicationContext();
        mDatabase = mContext.openOrCreateDatabase("checklist.db",
                Context.MODE_PRIVATE, null);
    }

    /**
     * Synchronized so that two threads cannot each create an instance; only the first caller's
     * context is ever used.
     */
    public static synchronized ChecklistDatabaseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new ChecklistDatabaseHandler(context);
        }
        return instance;
    }

    public void createTable(String[] columns, String table) {
        // Each table gets an autoincrement _id, which cursor adapters need. For example, columns
        // {"name", "favourite"} on item give CREATE TABLE IF NOT EXISTS item (_id INTEGER PRIMARY
        // KEY AUTOINCREMENT, name TEXT, favourite INTEGER).
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : columns) {
            boolean text = column.equals("name") || column.equals("title");
            sql.append(", ").append(column).append(text ? " TEXT" : " INTEGER");
        }
        mDatabase.execSQL(sql.append(")").toString());
    }

    public Cursor getCursor(String table) {
        return getCursor(table, null);
    }

    public Cursor getCursor(String table, String orderBy) {
        // A null projection returns every column, and a null orderBy leaves the row order to
        // SQLite.
        return mDatabase.query(table, null, null, null, null, null, orderBy);
    }

    /**
     * Values are String, Integer or null, in the order of columns. Returns the new row id.
     */
    public long addRow(String[] columns, String table, Object[] values) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            // values must be at least as long as columns, or indexing fails. A value that is
            // neither null nor an Integer is stored as its toString text.
            if (values[i] == null) {
                row.putNull(columns[i]);
            } else if (values[i] instanceof Integer) {
                row.put(columns[i], (Integer) values[i]);
            } else {
                row.put(columns[i], values[i].toString());
            }
        }
        // insert returns -1 instead of throwing when the row cannot be written.
        return mDatabase.insert(table, null, row);
    }

    /**
     * Adds one item per CheckListView_PREDEFINED_ITEM_* string: favourite 1 for the _Favourite
     * ones, -1 for the rest.
     */
    public void populatePredefinedItems() {
        // Each matching field of R.string is a static int holding a resource id, so
        // field.getInt(null) reads the id and getString turns it into the localized text. Items
        // are added in the order getFields returns the fields, and that order is not fixed.
        for (Field field : R.string.class.getFields()) {
            if (field.getName().startsWith(PREDEFINED_ITEM)) {
                try {
                    addRow(DBC.ItemTable.ITEMSLIST_COLUMNS, "item", new Object[] {
                            mContext.getString(field.getInt(null)),
                            field.getName().endsWith("_Favourite") ? 1 : -1 });
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * One more than the highest N of the items named defaultName + N, or 1 when there is none.
     */
    public int getNewNumberForDefaultItem(String defaultName) {
        // substr is 1-based. For defaultName "List " (length 5), rows must match substr(name, 1,
        // 5) = "List ", and the suffix is substr(name, 6). Names "List 2" and "List 7" give 8. A
        // name equal to defaultName, or one like "List x", fails to parse and is skipped.
        int max = 0;
        Cursor cur = mDatabase.rawQuery(
                "SELECT substr(name, ?) FROM item WHERE substr(name, 1, ?) = ?",
                new String[] { String.valueOf(defaultName.length() + 1),
                        String.valueOf(defaultName.length()), defaultName });
        while (cur.moveToNext()) {
            try {
                max = Math.max(max, Integer.parseInt(cur.getString(0)));
            } catch (NumberFormatException e) {
                // not a numbered default name
            }
        }
        // Closed here because the cursor never leaves this method.
        cur.close();
        return max + 1;
    }

    public Cursor getCheckListByID(String id) {
        return mDatabase.query("checkLists", null, "_id = ?", new String[] { id },
                null, null, null);
    }

    public Cursor getRelationshipByID(String checklistId) {
        return mDatabase.query("itemGroupCheckList", null, "checklist_id = ?",
                new String[] { checklistId }, null, null, null);
    }

    public Cursor getTodoListCursor() {
        return getCursor("checkLists");
    }

    public void beginTransaction() {
        mDatabase.beginTransaction();
    }

    /**
     * Marks the transaction successful first, so what it wrote is kept.
     */
    public void endTransaction() {
        // Every transaction that was begun is committed; this class offers no way to roll one
        // back.
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    public void removeChecklist(String id) {
        // Link rows are deleted first so that no itemGroupCheckList row is left pointing at a
        // checklist that no longer exists.
        mDatabase.delete("itemGroupCheckList", "checklist_id = ?", new String[] { id });
        mDatabase.delete("checkLists", "_id = ?", new String[] { id });
    }

    public void removeItem(String id) {
        mDatabase.delete("itemGroupCheckList", "item_id = ?", new String[] { id });
        mDatabase.delete("item", "_id = ?", new String[] { id });
    }

    public void changeTitle(String table, String column, String id, String value) {
        ContentValues row = new ContentValues();
        row.put(column, value);
        // table and column go into the SQL text as given; only the value and the id are bound as
        // arguments.
        mDatabase.update(table, row, "_id = ?", new String[] { id });
    }

    public int getCheckedItemNum(String checklistId) {
        // queryNumEntries runs a COUNT over the matching link rows, and the long result is cast to
        // int.
        return (int) DatabaseUtils.queryNumEntries(mDatabase, "itemGroupCheckList",
                "checklist_id = ? AND is_checked = 1", new String[] { checklistId });
    }

    public int getTotalItemNum(String checklistId) {
        return (int) DatabaseUtils.queryNumEntries(mDatabase, "itemGroupCheckList",
                "checklist_id = ?", new String[] { checklistId });
    }
}
