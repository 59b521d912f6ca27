/*
 * Builds the z/OS packaged-objects table on the shared sortable table base with the z/OS label and
 * content providers. The constructor flag selects between a four-column shiplist layout and a
 * five-column work item layout that adds the work item number.
 */
package com.ibm.team.enterprise.packaging.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationSortableTable;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;

import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Class to specialize the AutomationSortableTable for z/OS.
 *
 */
public class PackagedObjectsZTable extends AutomationSortableTable {

    /**
     * Keep this column order aligned with the index switch in PackagedObjectsZLabelProvider, which
     * returns member, PDS, modified and type of change for indexes 0 to 3.
     */
    private static final String[] columnNamesShiplist = {
        Messages.PDS_MEMBER_COLUMN_TEXT,
        Messages.PDS_COLUMN_TEXT,
        Messages.LAST_MODIFIED_TIME_COLUMN_TEXT,
        Messages.TYPE_OF_CHANGE_COLUMN_TEXT
    };

    private static final String[] columnNamesWorkItem = {
        Messages.PDS_MEMBER_COLUMN_TEXT,
        Messages.PDS_COLUMN_TEXT,
        Messages.LAST_MODIFIED_TIME_COLUMN_TEXT,
        Messages.TYPE_OF_CHANGE_COLUMN_TEXT,
        Messages.WORK_ITEM_NUMBER_COLUMN_TEXT
    };

    /**
     * Four equal widths of 25 total 100, and the work item layout uses five widths of 20 for the
     * same total.
     */
    private static final int[] columnWidthsShiplist = {
        25,
        25,
        25,
        25
    };

    private static final int[] columnWidthsWorkItem = {
        20,
        20,
        20,
        20,
        20,
    };

    /**
     * One flag chooses both the names and the widths, so a shiplist table never gets the
     * five-column widths.
     */
    public PackagedObjectsZTable(FormToolkit toolkit, boolean isZosWorkItemPackaging, Object input) {
        super(toolkit, new PackagedObjectsZLabelProvider(), new PackagedObjectsZContentProvider(),
                    isZosWorkItemPackaging ? columnNamesWorkItem : columnNamesShiplist,
                    isZosWorkItemPackaging ? columnWidthsWorkItem : columnWidthsShiplist,
                   input);
    }
}
