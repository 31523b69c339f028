/*
 * Supplies the rows of a checklist list view from a database cursor, showing each checklist's
 * title and two item counts taken from ChecklistDatabaseHandler. The adapter holds one cursor at a
 * time. changeCursor and releaseCursor close the cursor being let go, so each caller hands over
 * ownership of the cursor it passes in. A toggled edit mode decides how getView builds each row.
 * In that mode, rows offer delete and rename dialogs that write through the database handler and
 * then ask the owning CheckListActivity to refresh. duplicateCheckList copies a checklist and its
 * item links between the handler's beginTransaction and endTransaction, then swaps in a fresh list
 * cursor.
 */
package com.cyrorel.checklist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class CheckListCursorAdapter extends BaseAdapter {

    public static final String TAG = "CheckListCursorAdaptor";

    /**
     * Layout resource inflated for every row in getView.
     */
    private int mLayout = 0;

    private Activity mBoundActivity = null;
    private LayoutInflater mInflater = null;
    private ListView mListView;
    /**
     * Public and replaced through changeCursor; getCount and getView read it directly, so it must
     * be set whenever the list is drawn.
     */
    public Cursor cursor;
    /**
     * Flipped by setEditMode and read for each row in getView, so rows already on screen only
     * change after notifyDataSetChanged.
     */
    private boolean mInEditMode = false;

    private OnEditModeChangedListener mEditModeListener;
    private ChecklistDatabaseHandler mDatabaseHandler = null;

    /**
     * Told after each setEditMode toggle which state is now active.
     */
    interface OnEditModeChangedListener {
        void onEditModeEnabled();

        void onEditModeDisabled();
    }

    public CheckListCursorAdapter(Activity activity, int layout, Cursor c,
            ListView lv) {

        mLayout = layout;
        mBoundActivity = activity;
        mListView = lv;
        cursor = c;

        mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDatabaseHandler = ChecklistDatabaseHandler.getInstance(activity);
    }

    /**
     * Builds a title for a copy of copyedName by scanning every checklist title for
     * "<copyedName>-<n>" and returning one past the highest n, or "-1" when none exists. Example:
     * with titles "Trip", "Trip-1", "Trip-3" and "Trip-x", n reaches 3 and the result is "Trip-4".
     * Copying "Trip-4" itself yields "Trip-4-1", because the suffix test uses the full given name.
     */
    public String getNewChecklistName(String copyedName) {
        String titleName;
        // -1 means no numbered copy was found; a title "Trip-0" raises it to 0, which still yields
        // "Trip-1".
        int maxSequence = -1;
        Cursor cur_checklist = mDatabaseHandler
                .getCursor("checkLists");
        while (cur_checklist.moveToNext()) {
            titleName = cur_checklist.getString(cur_checklist
                    .getColumnIndex("title"));
            // Only a title that starts with "<name>-" counts toward the sequence.
            if (titleName.startsWith(copyedName + "-")) {

                // the whole number after "<name>-" is read as the copy number
                try {
                    int sequence = Integer.parseInt(titleName
                            .substring((copyedName + "-").length()));
                    if (sequence > maxSequence) {
                        maxSequence = sequence;
                    }
                } catch (NumberFormatException e) {
                    // not a numbered copy
                }
            }
        }
        // The method opened this cursor, so it closes it before returning.
        cur_checklist.close();
        if (maxSequence == -1) {
            return copyedName + "-" + 1;
        } else {
            return copyedName + "-" + (maxSequence + 1);
        }
    }

    /**
     * Copies the checklist with the given id. It inserts a new checklist row titled by
     * getNewChecklistName, then re-inserts each of the original's relation rows under the new id
     * with the same item, group and checked values. The inserts run between the handler's
     * beginTransaction and endTransaction. The list cursor is fetched before the transaction ends
     * and is then passed to changeCursor, which closes the old one.
     */
    public void duplicateCheckList(String checklistId) {

        String new_checklist_id = "";
        mDatabaseHandler.beginTransaction();
        Cursor cur_checklist = mDatabaseHandler.getCheckListByID(checklistId);

        if (cur_checklist != null) {
            if (cur_checklist.moveToNext()) {
                // Only the first row found for the id is copied; the array holds the single value
                // for the checklist columns.
                Object inputObjArray[] = { getNewChecklistName(cur_checklist
                        .getString(cur_checklist
                                .getColumnIndex("title"))) };
                // The row id returned by addRow becomes the checklist id written into every copied
                // relation row.
                new_checklist_id = Long.toString(mDatabaseHandler.addRow(
                        DBC.CheckListsTable.CHECKLIST_COLUMNS,
                        "checkLists", inputObjArray));
            }

        }

        if (cur_checklist != null) {
            cur_checklist.close();
        }

        Cursor cur_relation = mDatabaseHandler
                .getRelationshipByID(checklistId);
        while (cur_relation != null && cur_relation.moveToNext()) {

            // Values are given in the order of the column array passed to addRow below: new
            // checklist id, item id, group id, checked flag.
            Object inputObjArray[] = {
                    new_checklist_id,
                    cur_relation.getString(cur_relation
                            .getColumnIndex("item_id")),
                    cur_relation.getInt(cur_relation
                            .getColumnIndex("group_id")),
                    cur_relation.getString(cur_relation
                            .getColumnIndex("is_checked")) };
            mDatabaseHandler.addRow(DBC.ItemGroupCheckListTable.ITEMS_COLUMNS,
                    "itemGroupCheckList", inputObjArray);
        }

        if (cur_relation != null) {
            cur_relation.close();
        }

        Cursor checkListsCursor = mDatabaseHandler.getTodoListCursor();
        mDatabaseHandler.endTransaction();
        changeCursor(checkListsCursor);
        notifyDataSetChanged();

    }

    /**
     * Takes ownership of c; the previous cursor is closed before being replaced, so callers must
     * not keep using it.
     */
    public void changeCursor(Cursor c) {

        if (cursor != null) {
            cursor.close();
        }
        cursor = c;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Moves the one shared cursor to this row; values are read right away because drawing
        // other rows moves the same cursor.
        cursor.moveToPosition(position);
        View thumbView = mInflater.inflate(mLayout, null);

        // Title and id are copied into final locals so the click handlers keep this row's values
        // after the cursor has moved on.
        final String checklistName = cursor.getString(cursor
                .getColumnIndex("title"));

        final String checklistId = cursor.getString(cursor
                .getColumnIndex("_id"));
        if (mInEditMode) {
            thumbView.findViewById(R.id.delete_checklist).setVisibility(
                    View.VISIBLE);
            thumbView.findViewById(R.id.delete_checklist).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            // Delete asks for confirmation first; only the positive button removes
                            // the checklist.
                            AlertDialog.Builder builder = new AlertDialog.Builder(mBoundActivity);
                            builder.setMessage(v.getContext().getString(
                                    R.string.CheckListView_DELETE_CONFIRM)
                                    + "\n" + checklistName);
                            builder.setPositiveButton(v.getContext().getString(
                                    R.string.Generic_DELETE),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {

                                            ChecklistDatabaseHandler dbHandler = ChecklistDatabaseHandler
                                                    .getInstance(v.getContext());
                                            // After removeChecklist, the bound activity reloads
                                            // its list; it must be a CheckListActivity for the
                                            // cast to succeed.
                                            dbHandler.removeChecklist(checklistId);

                                            ((CheckListActivity) mBoundActivity)
                                                    .refreshDataWithoutAutoFloat();
                                        }
                                    });
                            builder.setNegativeButton(v.getContext().getString(
                                    R.string.Generic_CANCEL), null);
                            builder.create();
                            builder.show();
                        }
                    });

            final TextView checkList_title = (TextView) thumbView
                    .findViewById(R.id.checklist_title);
            checkList_title.setClickable(true);
            checkList_title.setBackgroundResource(R.drawable.editbox);
            checkList_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Rename dialog: the EditText from the input_box layout starts with the
                    // current title, with the caret placed at its end.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mBoundActivity);
                    builder.setMessage(mBoundActivity
                            .getString(R.string.CheckListView_CHANGE_ITEM_TEXT));

                    LinearLayout view = (LinearLayout) mInflater.inflate(
                            R.layout.input_box, null);
                    builder.setView(view);
                    final EditText editbox = (EditText) view
                            .findViewById(R.id.input);
                    editbox.setText(checklistName);
                    editbox.setSelection(checklistName.length());

                    builder.setPositiveButton(v.getContext().getString(
                            R.string.Generic_EDIT),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                    // Whatever text is entered is saved as the new title,
                                    // including an empty string.
                                    String newTitle = editbox.getEditableText()
                                            .toString();
                                    ChecklistDatabaseHandler dbHandler = ChecklistDatabaseHandler
                                            .getInstance(v.getContext());
                                    dbHandler.changeTitle(
                                            "checkLists",
                                            "title", checklistId,
                                            newTitle);
                                    ((CheckListActivity) mBoundActivity)
                                            .refreshDataWithoutAutoFloat();
                                }
                            });
                    builder.setNegativeButton(v.getContext().getString(
                            R.string.Generic_CANCEL), null);
                    builder.create();
                    builder.show();
                    // The keyboard is toggled after show, on the short delay built into
                    // openKeyboard.
                    openKeyboard();
                }

            });

        } else {
            thumbView.findViewById(R.id.delete_checklist).setVisibility(
                    View.GONE);
            final TextView checkList_title = (TextView) thumbView
                    .findViewById(R.id.checklist_title);
            checkList_title.setClickable(false);
            checkList_title.setBackgroundDrawable(null);
        }

        TextView title = (TextView) thumbView.findViewById(R.id.checklist_title);
        title.setText(cursor.getString(cursor
                .getColumnIndex("title")));

        TextView todo_quantity_text = (TextView) thumbView
                .findViewById(R.id.todo_quantity);
        // Both counts are queried from the database each time the row is drawn: checked items
        // here, all items in the next view.
        todo_quantity_text.setText(String.valueOf(mDatabaseHandler
                .getCheckedItemNum(checklistId)));

        TextView total_quantity_text = (TextView) thumbView
                .findViewById(R.id.total_quantity);
        total_quantity_text.setText(String.valueOf(mDatabaseHandler
                .getTotalItemNum(checklistId)));

        // The row's tag holds the checklist _id as a string, so code handling a tapped row can
        // identify it.
        thumbView.setTag(cursor.getString(cursor.getColumnIndex("_id")));
        return thumbView;
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Toggles edit mode rather than setting it, and tells the listener, if one is set, which state
     * is now active; it does not redraw rows.
     */
    public void setEditMode() {
        mInEditMode = !mInEditMode;

        if (mInEditMode && mEditModeListener != null) {
            mEditModeListener.onEditModeEnabled();
        } else if (!mInEditMode && mEditModeListener != null) {
            mEditModeListener.onEditModeDisabled();
        }
    }

    public boolean getEditMode() {
        return mInEditMode;
    }

    public void setOnEditModeEnabledListener(OnEditModeChangedListener l) {
        this.mEditModeListener = l;
    }

    /**
     * Closes the current cursor but leaves the reference in the cursor field.
     */
    public void releaseCursor() {
        Log.d(TAG, "releaseCursor()");
        if (null != cursor) {
            cursor.close();
        }
    }

    /**
     * Toggles the soft keyboard 200 ms later on a Timer thread, after the dialog shown just before
     * has had time to appear; cancelling the timer inside run ends its thread after this single
     * task.
     */
    private void openKeyboard() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) mBoundActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 200);
    }
}
