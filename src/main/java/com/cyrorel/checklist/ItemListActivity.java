/*
 * Shows all items in a list through ItemListAdapter and lets the user add items and toggle edit
 * mode. The REQUEST_MODE extra must be present. In MODE_ADD_TO_CHECKLIST, the intent must also
 * carry the existing item ids and the checklist and group ids as numeric strings, and the adapter
 * receives these before the list is attached. Adding an item inserts a row, swaps a fresh cursor
 * into the adapter and scrolls to the new name. Back first leaves edit mode; otherwise it sets a
 * result that reports whether the adapter set mNeedScrollToTop.
 */
package com.cyrorel.checklist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.mobclick.android.MobclickAgent;
import com.cyrorel.checklist.util.AbstractActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ItemListActivity extends AbstractActivity implements
        View.OnClickListener {

    protected static final String TAG = "ItemListActivity";
    /**
     * Intent extra keys, followed by the two REQUEST_MODE values this activity handles.
     */
    public static final String REQUEST_MODE = "request_mode";
    public static final String SELECTED_ITEM = "selected_item";
    public static final String EXISTING_ITEM = "existing_item";
    public static final String GROUP_ID = "group_id";
    public static final String CHECKLIST_ID = "checklist_id";
    public static final String MODE_MANAGE = "manage_item";
    public static final String MODE_ADD_TO_CHECKLIST = "add_to_checklist";
    private ItemListAdapter itemListAdapter;
    ChecklistDatabaseHandler dbHandler;
    ListView itemList;

    /**
     * Cursor opened in onCreate and given to the adapter; it is kept here so onDestroy can close
     * it.
     */
    private Cursor mCur_ItemList;

    /**
     * Closes the cursor opened in onCreate and the adapter's current one. Cursors the adapter
     * replaced through changeCursor were closed by the adapter.
     */
    @Override
    protected void onDestroy() {
        if (null != mCur_ItemList) {
            mCur_ItemList.close();
        }
        itemListAdapter.releaseCursor();
        super.onDestroy();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // mode is dereferenced below, so a missing REQUEST_MODE extra throws NullPointerException.
        String mode = intent.getStringExtra(REQUEST_MODE);
        dbHandler = ChecklistDatabaseHandler.getInstance(this);
        mCur_ItemList = dbHandler.getCursor("item",
                "name");
        itemListAdapter = new ItemListAdapter(this, mCur_ItemList, mode);
        itemList = (ListView) findViewById(R.id.itemList);
        if (mode.equals(MODE_ADD_TO_CHECKLIST)) {
            ArrayList<Integer> existingItems = intent.getIntegerArrayListExtra(EXISTING_ITEM);
            itemListAdapter.setExistingItems(existingItems);
            // Integer.parseInt throws NumberFormatException if the CHECKLIST_ID or GROUP_ID extra
            // is missing or is not a whole number.
            itemListAdapter.setmCheckListId(Integer.parseInt(intent
                    .getStringExtra(CHECKLIST_ID)));
            itemListAdapter.setmGroupId(Integer.parseInt(intent
                    .getStringExtra(GROUP_ID)));
            itemList.setAdapter(itemListAdapter);
        } else {
            itemList.setAdapter(itemListAdapter);
        }

        ItemListAdapter.OnEditModeChangedListener listener = new ItemListAdapter.OnEditModeChangedListener() {
            @Override
            public void onEditModeEnabled() {

            }

            @Override
            public void onEditModeDisabled() {

            }

        };

        // Scrolls the list to the position the adapter reports after an item is renamed.
        ItemListAdapter.OnItemNameChangedListener itemChangedlistener = new ItemListAdapter.OnItemNameChangedListener() {
            @Override
            public void onItemNameChanged(int itemPosition) {
                itemList.setSelection(itemPosition);
            }
        };

        itemListAdapter.setOnEditModeEnabledListener(listener);
        itemListAdapter.setOnItemNameChangedListener(itemChangedlistener);

        findViewById(R.id.btn_add_item).setOnClickListener(this);
        ((ImageView)findViewById(R.id.btn_add_item)).setImageResource(R.drawable.add_new_item);
        findViewById(R.id.btn_edit).setOnClickListener(this);
    }
	protected void onResume() {
		super.onResume();
		// Session resume and pause are reported to the MobclickAgent library alongside the
		// activity lifecycle.
		MobclickAgent.onResume(this);	
	}		
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}			


    /**
     * Toggles the soft keyboard 200 ms after the add dialog is shown, from a one-shot Timer that
     * cancels itself once it has run.
     */
    private void openKeyboard() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) ItemListActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 200);
    }

    /**
     * Walks cur forward from its current position and returns the index of the first row whose
     * name equals item_name. A freshly fetched cursor starts before the first row, so the whole
     * list is scanned. If no row matches, it returns the last index (count minus one), which is -1
     * for an empty cursor.
     */
    private int getPosition(Cursor cur, String item_name) {
        while (cur.moveToNext()) {
            if (cur.getString(cur.getColumnIndex("name")).equals(item_name)) {
                return cur.getPosition();
            }
        }
        return cur.getCount() - 1;
    }

    @Override
    public int getContentLayout() {
        return R.layout.item_list;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.CheckListView_ITEM_LIST_TITLE);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back while editing only leaves edit mode and redraws the rows; returning true keeps
            // the activity open.
            if (itemListAdapter.getEditMode()) {
                itemListAdapter.setEditMode();
                itemListAdapter.notifyDataSetChanged();
                return true;
            }
            Intent data = new Intent();
            // RESULT_OK when the adapter asked for a scroll to top, RESULT_CANCELED otherwise;
            // both carry an empty Intent.
            if (itemListAdapter.mNeedScrollToTop) {
                setResult(RESULT_OK, data);
            } else {
                setResult(RESULT_CANCELED, data);
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_add_item: {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.CheckListView_ADD_ITEM));

            final EditText et = new EditText(this);
            builder.setView(et);

            builder.setPositiveButton(getString(R.string.Generic_ADD),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            Cursor cur_item;
                            String newName;

                            // A blank entry gets the default name with a number appended from
                            // getNewNumberForDefaultItem.
                            if ((et.getText() == null) || (et.getText().length() == 0)) {
                                String defaultName = getString(R.string.CheckListView_ADD_ITEM_DEFAULT_NAME);
                                newName = defaultName
                                        + dbHandler.getNewNumberForDefaultItem(defaultName);
                            } else {
                                newName = et.getText().toString();
                            }

                            Object inputObjArray[] = { newName, -1 };
                            dbHandler.addRow(DBC.ItemTable.ITEMSLIST_COLUMNS,
                                    "item", inputObjArray);
                            cur_item = dbHandler.getCursor(
                                    "item", "name");
                            // The new cursor goes to the adapter first, then getPosition walks
                            // that same cursor to find the added name; if several items share the
                            // name, the first in cursor order is selected.
                            itemListAdapter.changeCursor(cur_item);

                            int itemPosition = getPosition(cur_item, newName);
                            itemList.setSelection(itemPosition);
                        }
                    });

            builder.setNegativeButton(getString(R.string.Generic_CANCEL),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                        }
                    });
            builder.create();
            builder.show();
            openKeyboard();
            break;
        }

        case R.id.btn_edit: {
            // Toggling alone does not redraw, so notifyDataSetChanged rebuilds the rows in the new
            // mode.
            itemListAdapter.setEditMode();
            itemListAdapter.notifyDataSetChanged();
            break;
        }
        default:
            break;
        }
    }

}
