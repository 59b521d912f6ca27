/*
 * Shows when each history entry was added, or the not-applicable message where added information
 * does not apply. The converted value is typed Object because a cell holds either the delivery
 * time or that message string. Default visibility follows the input's date-added flag.
 */
package com.ibm.team.internal.filesystem.ui.views.history.columns;

import com.ibm.team.filesystem.client.internal.namespace.impl.WorkspaceContext;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;

import org.eclipse.jface.action.IContributionItem;

public class DateAddedColumn extends ConvertColumn<IHistoryEntry, Object> implements IHistoryViewColumn {
    public DateAddedColumn(SimpleTableViewer<IHistoryEntry> viewer, String name, int width) {
        super(viewer, name, width, new IConversion<IHistoryEntry, Object>() {
            @Override
            public Object createAdapter(IHistoryEntry historyEntry) {
                // Same test as AddedByColumn: no target item and a workspace dynamic context;
                // entries from any other context show the placeholder.
                boolean showAddedInformation = (historyEntry.getTargetItem() == null) && (historyEntry.getDynamicContext() instanceof WorkspaceContext);
                if (showAddedInformation) {
                    return historyEntry.getDeliveryTime();
                }
                return Messages.IHistoryViewColumn_NOT_APPLICABLE;
            }
        }, true);
    }
    
    public boolean getDefaultVisible(AbstractHistoryViewInput input) {
        return input.getShowDateAddedColumn();
    }
    
    public IContributionItem getContextMenu() {
        // Returns null in place of a context-menu item.
        return null;
    }
}
