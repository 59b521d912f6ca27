/*
 * Resolves each entry's creator in its repository for display, and sorts cells with the
 * contributor comparator. Default visibility follows the input's show-creator flag.
 */
package com.ibm.team.internal.filesystem.ui.views.history.columns;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.internal.filesystem.ui.views.history.ContributorComparator;
import com.ibm.team.internal.filesystem.ui.views.history.ContributorFunction;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

/**
 * Shows the creator of each history entry.
 */
public class CreatorColumn extends ConvertColumn<IHistoryEntry, ContributorWrapper> implements IHistoryViewColumn {

    public CreatorColumn(SimpleTableViewer<IHistoryEntry> viewer, String name, int width, IOperationRunner runner) {
        super(viewer, name, width, new ContributorFunction<IHistoryEntry>(viewer.getKnownElements(), runner) {
            @Override
            protected ItemLocator<IContributor> getContributor(IHistoryEntry element) {
                // Unlike the added-by column, every entry gets a locator here, with no target-item
                // or context check, so no row is left without a contributor to resolve.
                return new ItemLocator<IContributor>(element.getRepository(), element.getCreatedBy());
            }
        });
        setCellComparator(new ContributorComparator());
    }

    @Override
    public boolean getDefaultVisible(AbstractHistoryViewInput input) {
        return input.getShowCreatorColumn();
    }
}
