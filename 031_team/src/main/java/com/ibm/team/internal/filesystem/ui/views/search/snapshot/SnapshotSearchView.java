/*
 * Search result page for snapshots, which supplies a context-menu id and defines three table
 * columns: creation date, snapshot name and owner workspace. Cell values come from each
 * SnapshotWrapper through IConversion adapters or a label provider, and sorting uses comparators
 * that are not declared in this class and so come from the superclass chain. The owner column
 * shows nothing when the wrapper has no workspace, which is the case whenever the query could not
 * load the owner. Rows can be dragged out through a local selection transfer, and the table is
 * first sorted by the date column.
 */
package com.ibm.team.internal.filesystem.ui.views.search.snapshot;

import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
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
    
    /**
     * The base page uses this fixed id as the context menu's identifier, so renaming it changes
     * which menu contributions match.
     */
    protected String getMenuID() {
        return "com.ibm.team.filesystem.views.search.snapshot";  //$NON-NLS-1$
    }
    
    protected void addColumns(WidgetFactoryContext context, SimpleTableViewer<SnapshotWrapper> viewer) {
        // Date column
        String dateColumnTitle = Messages.SnapshotSearchView_creationDateColumn;
        // Reads the date directly from the wrapped baseline set, so the wrapper must hold a
        // non-null snapshot.
        IConversion<SnapshotWrapper, Date> snapshotToDateConversion = new IConversion<SnapshotWrapper, Date>() {
            public Date createAdapter(SnapshotWrapper snapshot) { return snapshot.getSnapshot().getCreationDate(); }
        };
        ConvertColumn<SnapshotWrapper, Date> dateColumn =
            new ConvertColumn<SnapshotWrapper, Date>(viewer, dateColumnTitle, 150, snapshotToDateConversion);
        // The date value is left out of the row's context menu; only the column display and
        // sorting use it.
        dateColumn.setShowItemInContextMenu(false);
        dateColumn.setCellComparator(dateComparator);
        
        // Snapshot name column
        String nameColumnTitle = Messages.SnapshotSearchView_snapshotNameColumn;
        LabelColumn<SnapshotWrapper> nameColumn =
            new LabelColumn<SnapshotWrapper>(viewer, nameColumnTitle, 350, new SnapshotLabelProvider());
        nameColumn.setComparator(snapshotWrapperComparator);
        
        // Workspace owner column
        String ownerColumnTitle = Messages.SnapshotSearchView_snapshotOwnerColumn;
        // Adapts a row to a place wrapper for its owning workspace so the owner cell can be
        // labeled and compared.
        IConversion<SnapshotWrapper, AbstractPlaceWrapper> snapshotOwner = new IConversion<SnapshotWrapper, AbstractPlaceWrapper>() {
            public AbstractPlaceWrapper createAdapter(SnapshotWrapper source) {
                SnapshotWrapper wrapper = source;
                // owner may be null (e.g. could have been deleted). if null, then don't create owner wrapper
                if (wrapper.getWorkspace() != null) {
                    return AbstractPlaceWrapper.newWrapper(wrapper.getWorkspace());
                }
                // A null adapter covers snapshots without a loaded owner; the column's cell
                // comparator must therefore accept null values.
                return null;
            }
        };
        ConvertColumn<SnapshotWrapper, AbstractPlaceWrapper> ownerColumn =
            new ConvertColumn<SnapshotWrapper, AbstractPlaceWrapper>(viewer, ownerColumnTitle, 200, snapshotOwner);
        ownerColumn.setCellComparator(abstractPlaceWrapperComparator);

        // Allow dragging the snapshots out of the list
        viewer.addDragSupport(DND.DROP_COPY | DND.DROP_LINK | DND.DROP_DEFAULT, new Transfer[] { LocalSelectionTransfer.getTransfer() }, new SimpleLocalSelectionTargetAdapter<SnapshotWrapper>(viewer));

        // The date column must exist before it can become the initial sort key; the boolean
        // argument picks the initial direction.
        viewer.setSortColumn(dateColumn, false);
    }
    
}
