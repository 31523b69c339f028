/*
 * Shows the rows of the checkLists table in a ListView through CheckListCursorAdapter, and lets
 * the user create, copy and edit checklists. onCreate gets the shared database handler, gives the
 * adapter a cursor over all checklists, and wires up the long-press copy dialog and the add and
 * edit buttons. After the add dialog inserts a row, refreshDataWithoutAutoFloat hands the adapter
 * a fresh cursor so the list reads the table again. onDestroy releases the adapter's cursor, and
 * the options menu opens ItemListActivity in manage mode.
 */
package com.cyrorel.checklist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyrorel.checklist.util.AbstractActivity;

/**
 * The main screen: the checklists with their checked and total counts, and the ad banner.
 */
public class CheckListActivity extends AbstractActivity implements
        View.OnClickListener {

    /**
     * Created in onCreate and used until onDestroy, where its cursor is released.
     */
    private CheckListCursorAdapter checkListAdapter;
    private ChecklistDatabaseHandler dbHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: the base class inflates the title bar and getContentLayout(), and
        // checkListView can only be found after that.
        super.onCreate(savedInstanceState);
        dbHandler = ChecklistDatabaseHandler.getInstance(this);
        ListView checkListView = (ListView) findViewById(R.id.checkListView);
        checkListAdapter = new CheckListCursorAdapter(this,
                R.layout.checklist_layout, dbHandler.getTodoListCursor(),
                checkListView);
        checkListView.setAdapter(checkListAdapter);
        checkListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view,
                    int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CheckListActivity.this);
                builder.setMessage(getString(R.string.CheckListView_COPY_LIST));
                builder.setPositiveButton(getString(R.string.Generic_COPY),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The long-pressed row's tag, read as a String, tells
                                // duplicateCheckList which list to copy.
                                checkListAdapter.duplicateCheckList((String) view.getTag());
                            }
                        });
                builder.setNegativeButton(getString(R.string.Generic_CANCEL), null);
                builder.show();
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
        findViewById(R.id.btn_add_item).setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy so the cursor from getTodoListCursor does not stay open
        // after the screen is gone.
        checkListAdapter.releaseCursor();
        super.onDestroy();
    }

    @Override
    public int getContentLayout() {
        return R.layout.checklists_layout;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.CheckListView_TITLE);
    }

    public void refreshDataWithoutAutoFloat() {
        // A new query is needed because a cursor already handed out does not pick up rows inserted
        // after it was made.
        checkListAdapter.changeCursor(dbHandler.getTodoListCursor());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The string resource id also serves as the menu item id, and onOptionsItemSelected
        // compares against that value.
        menu.add(Menu.NONE, R.string.menu_manage_items, Menu.NONE,
                R.string.menu_manage_items);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.menu_manage_items) {
            Intent intent = new Intent(this, ItemListActivity.class);
            intent.putExtra(ItemListActivity.REQUEST_MODE, ItemListActivity.MODE_MANAGE);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_add_item: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.CheckListView_CREATE_LIST));
            final EditText et = new EditText(this);
            builder.setView(et);
            builder.setPositiveButton(getString(R.string.Generic_ADD),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String name = et.getText().toString();
                            // An empty name is replaced by a generated name built from the
                            // default-name string, so no checklist is saved with an empty title.
                            if (name.length() == 0) {
                                name = checkListAdapter.getNewChecklistName(
                                        getString(R.string.CheckListView_CREATE_LIST_DEFAULT_NAME));
                            }
                            // Adds one row with only the title column; the database assigns _id.
                            dbHandler.addRow(DBC.CheckListsTable.CHECKLIST_COLUMNS,
                                    "checkLists", new Object[] { name });
                            refreshDataWithoutAutoFloat();
                        }
                    });
            builder.setNegativeButton(getString(R.string.Generic_CANCEL), null);
            builder.show();
            break;
        }
        case R.id.btn_edit: {
            // notifyDataSetChanged makes the list rebuild its rows so they reflect the edit mode
            // now set on the adapter.
            checkListAdapter.setEditMode();
            checkListAdapter.notifyDataSetChanged();
            break;
        }
        default:
            break;
        }
    }
}
