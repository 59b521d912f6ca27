/*
 * Builds the UNIX packaged-objects table by passing the shared sortable table base a UNIX label
 * and content provider, with file name, directory and last modified columns.
 */
package com.ibm.team.enterprise.packaging.ui;

import com.ibm.team.enterprise.automation.ui.table.AutomationSortableTable;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;

import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Class to specialize the AutomationSortableTable for UNIX
 *
 */
public class PackagedObjectsUnixTable extends AutomationSortableTable {

    /**
     * The work item and build result name arrays hold the same three columns, and so do the two
     * width arrays. The isWorkItemTable flag in the constructor therefore does not change which
     * columns are shown.
     */
    private static final String[] columnNamesWorkItem = {
        Messages.FILENAME_COLUMN_TEXT,
        Messages.DIRECTORY_COLUMN_TEXT,
        Messages.LAST_MODIFIED_TIME_COLUMN_TEXT,
    };

    /**
     * The widths 34, 33 and 33 add up to 100, with the first column taking the leftover point.
     */
    private static final int[] columnWidthsWorkItem = {
        34,
        33,
        33,
    };

    private static final String[] columnNamesBuildResult = {
        Messages.FILENAME_COLUMN_TEXT,
        Messages.DIRECTORY_COLUMN_TEXT,
        Messages.LAST_MODIFIED_TIME_COLUMN_TEXT,
    };

    private static final int[] columnWidthsBuildResult = {
        34,
        33,
        33,
    };

    public PackagedObjectsUnixTable(FormToolkit toolkit, boolean isWorkItemTable, Object input) {
        super(toolkit, new PackagedObjectsUnixLabelProvider(), new PackagedObjectsUnixContentProvider(),
                    isWorkItemTable ? columnNamesWorkItem : columnNamesBuildResult,
                    isWorkItemTable ? columnWidthsWorkItem : columnWidthsBuildResult,
                   input);
    }

}
