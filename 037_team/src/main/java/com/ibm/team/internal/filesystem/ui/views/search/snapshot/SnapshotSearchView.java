/*
 * Shows snapshot search results in a table with a creation-date column and a name column, and
 * initially sorts the rows by creation date. The date column reads each wrapper's snapshot
 * creation date, and the name column uses the snapshot label provider. Sorting uses comparators
 * that this class does not declare. Selected rows can be dragged out as a local selection.
 */
package com.ibm.team.internal.filesystem.ui.views.search.snapshot;

import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.labelproviders.SnapshotLabelProvider;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchPage;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.SimpleLocalSelectionTargetAdapter;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import java.util.Date;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;

public class SnapshotSearchView extends AbstractSearchPage<SnapshotWrapper> {

    public SnapshotSearchView(IControlSite site, AbstractSearchInput<SnapshotWrapper> input) {
        super(site, input);
    }

    @Override
    protected void addColumns(WidgetFactoryContext context, final SimpleTableViewer<SnapshotWrapper> viewer) {
        // The conversion unwraps each row to its snapshot's creation Date, so this column sorts
        // and shows a Date rather than the wrapper itself.
        final ConvertColumn<SnapshotWrapper, Date> date = new ConvertColumn<SnapshotWrapper, Date>(
            viewer,
            Messages.SnapshotSearchView_creationDateColumn,
            150,
            new IConversion<SnapshotWrapper, Date>() {
                @Override
                public Date createAdapter(SnapshotWrapper snapshot) {
                    return snapshot.getSnapshot().getCreationDate();
                }
            });
        // Without this cell comparator, sorting by this column would not order the rows by their
        // Date values.
        date.setCellComparator(dateComparator);

        LabelColumn<SnapshotWrapper> name = new LabelColumn<SnapshotWrapper>(viewer, Messages.SnapshotSearchView_snapshotNameColumn, 350, new SnapshotLabelProvider());
        name.setComparator(snapshotWrapperComparator);

        // Drags offer copy, link or default operations, and LocalSelectionTransfer is the only
        // transfer type. The adapter is built on this viewer, so a drag carries the viewer's
        // current selection.
        viewer.addDragSupport(DND.DROP_COPY | DND.DROP_LINK | DND.DROP_DEFAULT, new Transfer[] {
                LocalSelectionTransfer.getTransfer() }, new SimpleLocalSelectionTargetAdapter(viewer));

        // Makes the date column the initial sort column, with false passed as the direction flag.
        viewer.setSortColumn(date, false);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchPage#getMenuID()
     */
    @Override
    protected String getMenuID() {
        // Fixed identifier through which this page's context menu is looked up.
        return "com.ibm.team.filesystem.views.search.snapshot"; //$NON-NLS-1$
    }
}
