/*
 * A history-table column that turns each entry into a string through a planned-for function and
 * draws it with a planned-for label provider; its default visibility follows the view input's
 * planned-for flag.
 */
package com.ibm.team.internal.filesystem.ui.views.history.columns;

import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.internal.filesystem.ui.labelproviders.PlannedForFunction;
import com.ibm.team.internal.filesystem.ui.labelproviders.PlannedForLabelProvider;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import org.eclipse.swt.widgets.Display;

public class PlannedForColumn extends ConvertColumn<IHistoryEntry, String> implements IHistoryViewColumn {

    public PlannedForColumn(SimpleTableViewer<IHistoryEntry> viewer,
            String label, int size, IOperationRunner operationRunner) {
        // Display.getCurrent() returns the display bound to the calling thread, or null on a
        // non-UI thread, so the column must be built on the UI thread for the function to receive
        // a display.
        super(viewer, label, size,
                new PlannedForFunction(viewer.getKnownElements(), operationRunner, Display.getCurrent(), true));
        setCellLabelProvider(new PlannedForLabelProvider());
    }

    public boolean getDefaultVisible(AbstractHistoryViewInput input) {
        return input.getShowPlannedForColumn();
    }

}
