package com.cyrorel.checklist;

/**
 * Database columns of each table, without _id, in the order callers pass row values.
 */
public final class DBC {

    public static final class CheckListsTable {
        /**
         * Checklist rows take one value, the title.
         */
        public static final String[] CHECKLIST_COLUMNS = { "title" };
    }

    public static final class ItemTable {
        public static final String[] ITEMSLIST_COLUMNS = { "name", "favourite" };
    }

    public static final class GroupTable {
        public static final String[] GROUP_COLUMNS = { "name" };
    }

    public static final class ItemGroupCheckListTable {
        /**
         * Link rows are given values in this order; a new link gets is_checked 0.
         */
        public static final String[] ITEMS_COLUMNS = { "checklist_id", "item_id",
                "group_id", "is_checked" };
    }
}
