/*
 * Shows the description of baseline entries in the history table. Every other kind of entry shows
 * the not-applicable message. Default visibility follows the input's baseline-description flag.
 */
package com.ibm.team.internal.filesystem.ui.views.history.columns;

import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.history.entries.BaselineHistoryEntry;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;

import org.eclipse.jface.action.IContributionItem;

public class BaselineDescriptionColumn extends ConvertColumn<IHistoryEntry, String> implements IHistoryViewColumn {

    public BaselineDescriptionColumn(SimpleTableViewer<IHistoryEntry> viewer, String name, int width) {
        super(viewer, name, width, new IConversion<IHistoryEntry, String>() {
            @Override
            public String createAdapter(IHistoryEntry historyEntry) {
                // Any non-baseline entry falls through to the placeholder text, so its cell shows
                // that message rather than a description.
                if (historyEntry instanceof BaselineHistoryEntry) {
                    return ((BaselineHistoryEntry) historyEntry).getBaselineDescription();
                }
                return Messages.IHistoryViewColumn_NOT_APPLICABLE;
            }
        }, true);
    }

    @Override
    public boolean getDefaultVisible(AbstractHistoryViewInput input) {
        return input.getShowBaselineDescriptionColumn();
    }
    
    public IContributionItem getContextMenu() {
        // Returns null in place of a context-menu item for this column.
        return null;
    }
}
