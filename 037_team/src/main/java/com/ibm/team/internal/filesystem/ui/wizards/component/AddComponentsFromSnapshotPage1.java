/*
 * A wizard page that lists the snapshots of a chosen workspace or stream and tracks which ones the
 * user selects. setWorkspace or createBody builds a StreamSnapshotsQuery as the table's input, and
 * the query runs on the given runner. Each selection change rebuilds the snapshot list and the
 * page's completeness. The getters then read that list.
 */
package com.ibm.team.internal.filesystem.ui.wizards.component;

import com.ibm.team.filesystem.client.internal.snapshot.BaselineSetId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.ui.queries.StreamSnapshotsQuery;
import com.ibm.team.filesystem.ui.views.TeamViewSorter;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.wizards.AdvanceableWizard;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.IRunnableWithSelection;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;
import com.ibm.team.scm.common.IBaselineSetHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class AddComponentsFromSnapshotPage1 extends BaseWizardPage {

	private IOperationRunner runner;
	private SimpleTableViewer viewer;
	private AbstractPlaceWrapper workspace;
	private boolean allowMultiSelect;
    /**
     * Replaced, not cleared, on each selection change; holds the snapshot wrappers taken from the
     * current selection.
     */
    private List<SnapshotWrapper> snapshots = new ArrayList<SnapshotWrapper>();
	/**
	 * Read only when a query is built, and setToIgnore does not rebuild it, so it must be set
	 * before setWorkspace or createBody to take effect.
	 */
	private List<? extends IBaselineSetHandle> toIgnore;
    
    /**
     * Create a page which does not allow multiple selection
     * @see #AddComponentsFromSnapshotPage1(IOperationRunner, boolean)
     * @param runner
     */
    public AddComponentsFromSnapshotPage1(IOperationRunner runner) {
    	this(runner, false);
    }
    
    public AddComponentsFromSnapshotPage1(IOperationRunner runner, boolean allowMultiSelect) {
		super("fromSnapshot1", Messages.AddComponentsFromSnapshotPage1_title, null); //$NON-NLS-1$
		this.runner = runner;
		this.allowMultiSelect = allowMultiSelect;
		setPageComplete(false);
	}

	/**
	 * An equal workspace is skipped to avoid re-querying; before createBody the viewer is still
	 * null, so the query is deferred until createBody builds it.
	 */
	public void setWorkspace(AbstractPlaceWrapper workspace) {
		if(NullUtil.equals(this.workspace, workspace))
			return;
		this.workspace = workspace;
		updateViewerInput();
	}
	
	@Override
	protected void createBody(Composite parent) {
		int style = SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | (allowMultiSelect ? SWT.MULTI : SWT.SINGLE);
		Table table = new Table(parent, style);
		table.setHeaderVisible(false);
		viewer = new SimpleTableViewer(table, null, null);
		
		LabelColumn lc = new LabelColumn(viewer, Messages.AddComponentsFromSnapshotPage1_snapshotsColumnHeading, -1);
		lc.setComparator(TeamViewSorter.getSnapComparator());
		
		viewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				onSelectionChanged((IStructuredSelection) event.getSelection());
			}
		});
		
		viewer.setDoubleClickHandler(new IRunnableWithSelection() {
			public void run(Object selectedObject, Shell targetShell) {
				// Advances when at least one snapshot was collected from the current selection.
				if(!snapshots.isEmpty())
					AdvanceableWizard.advance(getWizard());
			}
		});
		updateViewerInput();
		// Resets the list to empty, so the page stays incomplete until a snapshot is picked.
		onSelectionChanged(StructuredSelection.EMPTY);
		GridLayoutFactory.fillDefaults().generateLayout(parent);
	}
	
	private void updateViewerInput() {
		if(workspace != null && viewer != null) {
			StreamSnapshotsQuery query = new StreamSnapshotsQuery(workspace.getRepository(), workspace.getWorkspace(), toIgnore, runner);
			viewer.setInput(query);
		}
	}
	
	/**
	 * The scan stops at the first entry that is not a snapshot: for a selection of a snapshot
	 * followed by another element, snapshots holds the one snapshot, but the flag is false and the
	 * page is incomplete.
	 */
	private void onSelectionChanged(IStructuredSelection selection) {
		snapshots = new ArrayList<SnapshotWrapper>();
		boolean onlySnapshotsSelected = true;
		for (Object obj : selection.toList()) {
			if (obj instanceof SnapshotWrapper) {
				snapshots.add((SnapshotWrapper)obj);
			} else {
				onlySnapshotsSelected = false;
				break;
			}
		}
		// Only allow Next if only snapshots are selected.
		setPageComplete(!snapshots.isEmpty() && onlySnapshotsSelected);
	}

	/**
	 * Needs at least one selected snapshot, since get(0) on an empty list throws
	 * IndexOutOfBoundsException; a null first entry yields an empty id in the workspace's
	 * repository.
	 */
	public SnapshotId getSnapshotId() {
		SnapshotWrapper snapshot = snapshots.get(0);
		if(snapshot == null) {
			return SnapshotId.createEmptyId(workspace.getRepository());
		}
		return BaselineSetId.create(snapshot.getRepository(), snapshot.getSnapshot());
	}
	
	public List<SnapshotId> getSnapshotIds() {
		List<SnapshotId> snapshotIds = new ArrayList<SnapshotId>();
		for (SnapshotWrapper snapshot : snapshots) {
			if(snapshot == null) {
				snapshotIds.add(SnapshotId.createEmptyId(workspace.getRepository()));
			} else {
				snapshotIds.add(BaselineSetId.create(snapshot.getRepository(), snapshot.getSnapshot()));				
			}
		}
		
		return snapshotIds;
	}
	
	public SnapshotWrapper getSnapshot() {
	    return snapshots.get(0);
	}
	
	/**
	 * Returns the live field, which the next selection change replaces, so a caller keeping it
	 * holds a stale list.
	 */
	public List<SnapshotWrapper> getSnapshots() {
		return snapshots;
	}

	public void setToIgnore(List<? extends IBaselineSetHandle> toIgnore) {
		this.toIgnore = toIgnore;
	}
}
