/*
 * Lets a wizard user pick one or more snapshots by typing a name pattern. Edits to the search box
 * are debounced through an SWT timer, and then a StreamSnapshotsQuery becomes the table's input;
 * the query is built from the workspace given to setWorkspace, the pattern and the setToIgnore
 * list. Each selection change rebuilds the snapshots list and the page's completion state, and
 * every getter reads that list, so the getters reflect only the latest selection.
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
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class SnapshotPickerPage extends BaseWizardPage {

	/**
	 * Replaced, not cleared, on each selection change; it holds snapshots in selection order, so
	 * index 0 is the first selected.
	 */
	private List<SnapshotWrapper> snapshots = new ArrayList<SnapshotWrapper>();
	private IOperationRunner runner;
	private SimpleTableViewer viewer;
	private AbstractPlaceWrapper workspace;
	/**
	 * Last pattern sent to a query; it is compared case-insensitively with the box, so typing
	 * "Rel" after "rel" does not query again.
	 */
	private String namePattern = ""; //$NON-NLS-1$
	/**
	 * Created on the first edit and then reused, so timerExec reschedules one runnable instead of
	 * queuing one per keystroke.
	 */
	private Runnable timerRunnable;
	private boolean allowMultiSelect;
	private List<? extends IBaselineSetHandle> toIgnore;

	public SnapshotPickerPage(IOperationRunner runner) {
		this(runner, false);
	}
	
	public SnapshotPickerPage(IOperationRunner runner, boolean allowMultiSelect) {
		super("fromSnapshot1", Messages.AddComponentsFromSnapshotPage1_title, null); //$NON-NLS-1$
		this.runner = runner;
		this.allowMultiSelect = allowMultiSelect;
		setPageComplete(false);
	}

	public void setWorkspace(AbstractPlaceWrapper workspace) {
		// Only stores the workspace; the table is not queried again until the pattern next
		// changes.
		if (NullUtil.equals(this.workspace, workspace)) {
			return;
		}
		this.workspace = workspace;
	}
	
	@Override
	protected void createBody(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.CompareWithSnapshotWizard_SearchSnapshotLabel);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		final Text namePatternText= new Text(parent, SWT.SEARCH | SWT.ICON_CANCEL);
		namePatternText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		namePatternText.addModifyListener(new ModifyListener() {
	        @Override
	        public void modifyText(ModifyEvent e) {
	        	// Delay the query until typing pauses
	        	if(timerRunnable == null) {
	        		timerRunnable = new Runnable() {
				        @Override
				        public void run() {
					        if(!namePatternText.isDisposed()) {
					        	// An empty box clears the table instead of querying; namePattern
					        	// keeps its old value.
					        	if(namePatternText.getText().isEmpty()) {
					        		viewer.setInput(null);
					        	} else if(!namePattern.equalsIgnoreCase(namePatternText.getText())) {
					        		namePattern = namePatternText.getText();
					        		updateViewerInput();
					        	}
					        }
				        }
			        };
	        	}
	            // Passing the same runnable again restarts the 500 ms wait, so the query runs only
	            // after half a second without edits.
	            namePatternText.getDisplay().timerExec(500,timerRunnable);
	        }
        });
		
		int styles = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION;
  		// Multiple rows can be selected only when the page was built with allowMultiSelect;
  		// getSnapshots and getSnapshotIds are then the getters that see every selected row.
  		styles |= allowMultiSelect ? SWT.MULTI : SWT.SINGLE;
		Table table = new Table(parent, styles);
		table.setHeaderVisible(false);
		
		viewer = new SimpleTableViewer(table, null, null);
		
		new LabelColumn(viewer, Messages.AddComponentsFromSnapshotPage1_snapshotsColumnHeading, SWT.DEFAULT).
							setComparator(TeamViewSorter.getSnapComparator());
		
		viewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				onSelectionChanged((IStructuredSelection) event.getSelection());	
			}
		});
		viewer.setDoubleClickHandler(new IRunnableWithSelection() {
			public void run(Object selectedObject, Shell targetShell) {
				// Advances when the current selection holds at least one snapshot, even if other
				// items are also selected.
				if (!snapshots.isEmpty()) {
					AdvanceableWizard.advance(getWizard());
				}
			}
		});
		// Runs once with an empty selection, so the page starts incomplete and the list starts
		// empty.
		onSelectionChanged(StructuredSelection.EMPTY);
		
		GridLayoutFactory.fillDefaults().generateLayout(parent);
	}

	private void updateViewerInput() {
		// With no workspace, or before createBody has built the viewer, there is nothing to query,
		// so the call returns without effect.
		if (workspace == null || viewer == null) {
			return;
		}
		
		StreamSnapshotsQuery query = new StreamSnapshotsQuery(workspace.getRepository(), workspace.getWorkspace(), namePattern, toIgnore, runner);
		viewer.setInput(query);
	}


	private void onSelectionChanged(IStructuredSelection selection) {
		snapshots = new ArrayList<SnapshotWrapper>();
		boolean onlySnapshotsSelected = true;
		// Stops at the first element that is not a snapshot: a selection of [snapshot, other]
		// leaves one snapshot in the list but keeps the page incomplete.
		for(Object obj : selection.toList()) {
			if(obj instanceof SnapshotWrapper) {
				snapshots.add((SnapshotWrapper) obj);
			} else {
				onlySnapshotsSelected = false;
				break;
			}
		}
		setPageComplete(!snapshots.isEmpty() && onlySnapshotsSelected);
	}

	public SnapshotId getSnapshotId() {
		// Expects a prior selection, because get(0) on an empty list throws
		// IndexOutOfBoundsException; a null entry maps to an empty id in the workspace's
		// repository.
		SnapshotWrapper snapshot = snapshots.get(0);
		if (snapshot == null) {
			return SnapshotId.createEmptyId(workspace.getRepository());
		}
		return BaselineSetId.create(snapshot.getRepository(), snapshot.getSnapshot());
	}
	
	/**
	 * Applies the same mapping as getSnapshotId to each selected snapshot, in selection order.
	 */
	public List<SnapshotId> getSnapshotIds() {
		List<SnapshotId> snapshotIds = new ArrayList<SnapshotId>();
		for(SnapshotWrapper snapshot : snapshots) {
			if (snapshot == null) {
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
	 * Returns the live list, which the next selection change replaces rather than modifies.
	 */
	public List<SnapshotWrapper> getSnapshots() {
		return snapshots;
	}

	public void setToIgnore(List<? extends IBaselineSetHandle> toIgnore) {
		this.toIgnore = toIgnore;
	}
}
