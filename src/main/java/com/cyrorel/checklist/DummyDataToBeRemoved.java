/*
 * Fills the database through addRow with fixed sample rows: three checklists, three groups, three
 * items and three item-group-checklist links. Each value array follows the column array passed
 * with it. The link rows hold plain numbers rather than ids returned by the inserts above.
 */
package com.cyrorel.checklist;

public class DummyDataToBeRemoved {

    public void populateDatabase(ChecklistDatabaseHandler cdh) {

        cdh.addRow(DBC.CheckListsTable.CHECKLIST_COLUMNS, "checkLists",
                new Object[] { "dummyChecklist1" });
        cdh.addRow(DBC.CheckListsTable.CHECKLIST_COLUMNS, "checkLists",
                new Object[] { "dummyChecklist2" });
        cdh.addRow(DBC.CheckListsTable.CHECKLIST_COLUMNS, "checkLists",
                new Object[] { "dummyChecklist3" });

        cdh.addRow(DBC.GroupTable.GROUP_COLUMNS, "groups",
                new Object[] { "dummyGroup1" });
        cdh.addRow(DBC.GroupTable.GROUP_COLUMNS, "groups",
                new Object[] { "dummyGroup2" });
        cdh.addRow(DBC.GroupTable.GROUP_COLUMNS, "groups",
                new Object[] { "dummyGroup3" });

        cdh.addRow(DBC.ItemTable.ITEMSLIST_COLUMNS, "item",
                new Object[] { "dummyItem1", null });
        cdh.addRow(DBC.ItemTable.ITEMSLIST_COLUMNS, "item", new Object[] {
                "dummyItem2", 1 });
        cdh.addRow(DBC.ItemTable.ITEMSLIST_COLUMNS, "item", new Object[] {
                "dummyItem3", 1 });

        // Link values follow the order that duplicateCheckList also uses for this table: checklist
        // id, item id, group id, checked flag.
        cdh.addRow(DBC.ItemGroupCheckListTable.ITEMS_COLUMNS,
                "itemGroupCheckList", new Object[] { 1, 1, 1, 1 });
        cdh.addRow(DBC.ItemGroupCheckListTable.ITEMS_COLUMNS,
                "itemGroupCheckList", new Object[] { 1, 2, 1, 1 });
        cdh.addRow(DBC.ItemGroupCheckListTable.ITEMS_COLUMNS,
                "itemGroupCheckList", new Object[] { 3, 1, 2, 1 });

    }
}
