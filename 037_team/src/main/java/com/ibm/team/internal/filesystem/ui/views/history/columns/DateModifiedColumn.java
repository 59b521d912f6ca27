/*
 * Shows each history entry's creation time, taken from getCreationTime, and takes default
 * visibility from the input's date-modified flag.
 */
package com.ibm.team.internal.filesystem.ui.views.history.columns;

import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;

import java.util.Date;

import org.eclipse.jface.action.IContributionItem;

/**
 * Keeps track of when the history entry was created and displays it
 */
public class DateModifiedColumn extends ConvertColumn<IHistoryEntry,Date> implements IHistoryViewColumn {

    public DateModifiedColumn(SimpleTableViewer<IHistoryEntry> viewer, String name, int width) {
        super(viewer, name, width, new IConversion<IHistoryEntry,Date>() {
            @Override
            public Date createAdapter(IHistoryEntry historyEntry) {
                // The date is passed through as is; no formatting or null substitution happens
                // here.
                return historyEntry.getCreationTime();
            }
        }, true);
    }
    
    @Override
    public boolean getDefaultVisible(AbstractHistoryViewInput input) {
        return input.getShowDateModifiedColumn();
    }
    
    public IContributionItem getContextMenu() {
        return null;
    }
}
