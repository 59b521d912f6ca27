/*
 * Builds the IBM i packaged-objects table by handing the shared sortable table base an IBM i label
 * and content provider pair plus one of two column layouts. The constructor flag picks the layout.
 * Work item tables show five columns, and build result tables add a work item number column for
 * six.
 */
package com.ibm.team.enterprise.packaging.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationSortableTable;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;

import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Class to specialize the AutomationSortableTable for IBM i.
 *
 */
public class PackagedObjectsIBMiTable extends AutomationSortableTable {

    /**
     * Names and widths are parallel arrays: the width at index i belongs to the column named at
     * index i.
     */
    private static final String[] columnNamesWorkItem = {
        Messages.OBJECT_NAME_COLUMN_TEXT,
        Messages.OBJECT_TYPE_COLUMN_TEXT,
        Messages.OBJECT_SUBTYPE_COLUMN_TEXT,
        Messages.LIBRARY_COLUMN_TEXT,       
        Messages.LAST_MODIFIED_TIME_COLUMN_TEXT,
    };

    /**
     * The five widths add up to 100.
     */
    private static final int[] columnWidthsWorkItem = {
        20,
        20,
        20,
        20,
        20,
    };

    private static final String[] columnNamesBuildResult = {
        Messages.OBJECT_NAME_COLUMN_TEXT,
        Messages.OBJECT_TYPE_COLUMN_TEXT,
        Messages.OBJECT_SUBTYPE_COLUMN_TEXT,
        Messages.LIBRARY_COLUMN_TEXT,
        Messages.LAST_MODIFIED_TIME_COLUMN_TEXT,
        Messages.WORK_ITEM_NUMBER_COLUMN_TEXT
    };

    /**
     * The object name column keeps 20 while the other five drop to 16, so the six widths still add
     * up to 100.
     */
    private static final int[] columnWidthsBuildResult = {
        20,
        16,
        16,
        16,
        16,
        16,
    };

    public PackagedObjectsIBMiTable(FormToolkit toolkit, boolean isWorkItemTable, Object input) {
        // The same flag drives both ternaries, so the names and widths always come from the same
        // layout.
        super(toolkit, new PackagedObjectsIBMiLabelProvider(), new PackagedObjectsIBMiContentProvider(),
                    isWorkItemTable ? columnNamesWorkItem : columnNamesBuildResult,
                    isWorkItemTable ? columnWidthsWorkItem : columnWidthsBuildResult,
                    input);
    }
}
