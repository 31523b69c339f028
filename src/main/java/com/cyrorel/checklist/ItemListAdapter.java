/*
 * Lists rows of the item table and builds each row view by hand in getView from the shared base
 * cursor. In MODE_ADD_TO_CHECKLIST, each row's checkbox inserts an itemGroupCheckList row for
 * mCheckListId and mGroupId, so the id setters and setExistingItems should be called before the
 * rows are shown. In edit mode, the delete button and the name each open a dialog that changes the
 * database and then swaps in a fresh cursor sorted by name. After a rename, the item's new
 * position is passed to OnItemNameChangedListener.
 */
package com.cyrorel.checklist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the item table, with the edit mode and cursor handling of CheckListCursorAdapter. In
 * edit mode each row can be deleted or renamed; in MODE_ADD_TO_CHECKLIST each row has a checkbox
 * that adds the item to the checklist group.
 */
public class ItemListAdapter extends CheckListCursorAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private String mMode;
    /**
     * Ids of items already in the checklist. Their boxes are drawn checked and disabled, and ids
     * added here block a second insert.
     */
    private ArrayList<Integer> mExistingItems = new ArrayList<Integer>();
    private int mCheckListId;
    private int mGroupId;
    private ChecklistDatabaseHandler mDatabaseHandler;
    private OnItemNameChangedListener mItemNameListener;
    /**
     * Set to true once an item is added to the checklist; nothing in this class resets it.
     */
    public boolean mNeedScrollToTop = false;

    /**
     * Receives the row index of a renamed item in the re-sorted cursor.
     */
    interface OnItemNameChangedListener {
        void onItemNameChanged(int position);
    }

    public ItemListAdapter(Context context, Cursor c, String mode) {
        super((Activity) context, R.layout.item_row, c, null);
        mContext = context;
        mMode = mode;
        mInflater = LayoutInflater.from(context);
        mDatabaseHandler = ChecklistDatabaseHandler.getInstance(context);
    }

    public void setExistingItems(ArrayList<Integer> existingItems) {
        // A null argument keeps the current list, which starts out empty.
        if (existingItems != null) {
            mExistingItems = existingItems;
        }
    }

    public void setmCheckListId(int checkListId) {
        mCheckListId = checkListId;
    }

    public void setmGroupId(int groupId) {
        mGroupId = groupId;
    }

    public void setOnItemNameChangedListener(OnItemNameChangedListener l) {
        mItemNameListener = l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // cursor is the base class's field and every call moves it, so this row's values must be
        // read right away.
        cursor.moveToPosition(position);
        // A new row is inflated on every call and convertView is never reused, so no listener from
        // an earlier row can carry over.
        View row = mInflater.inflate(R.layout.item_row, null);
        final int itemId = cursor.getInt(cursor.getColumnIndex("_id"));
        final String itemName = cursor.getString(cursor.getColumnIndex("name"));
        TextView name = (TextView) row.findViewById(R.id.ItemList_item_name);
        name.setText(itemName);

        CheckBox checkbox = (CheckBox) row.findViewById(R.id.ItemList_add_item_checkbox);
        if (ItemListActivity.MODE_ADD_TO_CHECKLIST.equals(mMode)) {
            // The int is autoboxed, and contains compares with Integer.equals, so the match is by
            // value.
            boolean existing = mExistingItems.contains(itemId);
            checkbox.setChecked(existing);
            checkbox.setEnabled(!existing);
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // Checks mExistingItems again so that a repeated check event cannot insert the
                    // same item twice.
                    if (isChecked && !mExistingItems.contains(itemId)) {
                        // The values follow ITEMS_COLUMNS: checklist id, item id, group id, and
                        // is_checked 0, so the new entry starts out unchecked.
                        mDatabaseHandler.addRow(DBC.ItemGroupCheckListTable.ITEMS_COLUMNS,
                                "itemGroupCheckList", new Object[] { mCheckListId, itemId,
                                        mGroupId, 0 });
                        mExistingItems.add(itemId);
                        mNeedScrollToTop = true;
                        // Disabled after the insert, matching how rows for items already in the
                        // checklist are drawn.
                        button.setEnabled(false);
                    }
                }
            });
        } else {
            checkbox.setVisibility(View.GONE);
        }

        View delete = row.findViewById(R.id.ItemList_delete_item);
        if (getEditMode()) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(String.valueOf(itemId), itemName);
                }
            });
            // In edit mode, the name is drawn like an edit box and a tap opens the rename dialog.
            name.setBackgroundResource(R.drawable.editbox);
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rename(itemId, itemName);
                }
            });
        } else {
            delete.setVisibility(View.GONE);
            name.setClickable(false);
        }
        return row;
    }

    private void confirmDelete(final String itemId, String itemName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(R.string.CheckListView_DELETE_CONFIRM)
                + "\n" + itemName);
        builder.setPositiveButton(mContext.getString(R.string.Generic_DELETE),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mDatabaseHandler.removeItem(itemId);
                        // Reloads the items sorted by name so the deleted row disappears from the
                        // list.
                        changeCursor(mDatabaseHandler.getCursor("item", "name"));
                    }
                });
        builder.setNegativeButton(mContext.getString(R.string.Generic_CANCEL), null);
        builder.show();
    }

    /**
     * After the rename the list re-sorts, and the listener gets the item's new position.
     */
    private void rename(final int itemId, String itemName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(R.string.CheckListView_CHANGE_ITEM_TEXT));
        LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.input_box, null);
        builder.setView(view);
        final EditText editbox = (EditText) view.findViewById(R.id.input);
        editbox.setText(itemName);
        // Puts the text cursor after the current name.
        editbox.setSelection(itemName.length());
        builder.setPositiveButton(mContext.getString(R.string.Generic_EDIT),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The text is saved as typed, including when it is empty.
                        mDatabaseHandler.changeTitle("item", "name", String.valueOf(itemId),
                                editbox.getEditableText().toString());
                        changeCursor(mDatabaseHandler.getCursor("item", "name"));
                        // Counts rows until it reaches the renamed id. With rows A, B, C and the
                        // item now sorted as C, the loop stops with position 2. If the id is not
                        // found, position ends at the row count.
                        int position = 0;
                        while (cursor.moveToNext()
                                && cursor.getInt(cursor.getColumnIndex("_id")) != itemId) {
                            position++;
                        }
                        if (mItemNameListener != null) {
                            mItemNameListener.onItemNameChanged(position);
                        }
                    }
                });
        builder.setNegativeButton(mContext.getString(R.string.Generic_CANCEL), null);
        builder.show();
    }
}
