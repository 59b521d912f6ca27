/*
 * Shows who added each history entry, as a contributor column sorted by contributor. The anonymous
 * function picks, per entry, the repository and delivered-by contributor to resolve, working over
 * the viewer's known elements and the given operation runner. Entries that don't qualify get no
 * contributor. Default visibility follows the input's show-added-by flag.
 */
package com.ibm.team.internal.filesystem.ui.views.history.columns;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.impl.WorkspaceContext;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.internal.filesystem.ui.views.history.ContributorComparator;
import com.ibm.team.internal.filesystem.ui.views.history.ContributorFunction;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

public class AddedByColumn extends ConvertColumn<IHistoryEntry, ContributorWrapper> implements IHistoryViewColumn {

    public AddedByColumn(SimpleTableViewer<IHistoryEntry> viewer, String name, int width, IOperationRunner runner) {
        super(viewer, name, width, new ContributorFunction<IHistoryEntry>(viewer.getKnownElements(), runner) {
            @Override
            protected ItemLocator<IContributor> getContributor(IHistoryEntry historyEntry) {
                // Added information applies only to entries without a target item whose dynamic
                // context is a workspace context; DateAddedColumn uses the same test.
                boolean showAddedInformation = (historyEntry.getTargetItem() == null) && (historyEntry.getDynamicContext() instanceof WorkspaceContext);
                if (showAddedInformation) {
                    return new ItemLocator<IContributor>(historyEntry.getRepository(), historyEntry.getDeliveredBy());
                }
                // Null means no contributor for this entry.
                return null;
            }
        });
        setCellComparator(new ContributorComparator());
    }

    public boolean getDefaultVisible(AbstractHistoryViewInput input) {
        return input.getShowAddedByColumn();
    }
}
