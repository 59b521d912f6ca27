/*
 * Lets the user search a workspace's snapshots by name and pick one, or several when multi-select
 * is on. Each keystroke in the search box re-arms a half-second display timer. When the timer
 * fires, an empty box clears the table, and a changed pattern builds a StreamSnapshotsQuery from
 * the workspace, pattern, ignore list and runner, which becomes the viewer input. Each selection
 * change rebuilds the snapshots list, and the page is complete only when every selected item is a
 * snapshot. The getters read that list, and setWorkspace must have been called before any search
 * shows results.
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

@SuppressWarnings("restriction")
public class SnapshotPickerPage extends BaseWizardPage {

	private IOperationRunner runner;
	private SimpleTableViewer viewer;
	private AbstractPlaceWrapper workspace;

	/**
	 * Last pattern actually queried; the timer compares against it, ignoring case, so a pattern
	 * that only changes case does not trigger a new query.
	 */
	private String namePattern = ""; //$NON-NLS-1$
	/**
	 * Replaced by a new list on every selection change rather than cleared, so a list returned
	 * earlier by getSnapshots keeps the old selection.
	 */
	private List<SnapshotWrapper> snapshots = new ArrayList<SnapshotWrapper>();
	private Runnable timerRunnable;

	/**
	 * Handed unchanged to each query and stays null if setToIgnore is never called.
	 */
	private List<? extends IBaselineSetHandle> toIgnore;
	private boolean allowMultiSelect;
	
	public SnapshotPickerPage(IOperationRunner runner) {
		this(runner, false);
	}
	
	public SnapshotPickerPage(IOperationRunner runner, boolean allowMultiSelect) {
		super("fromSnapshot1", Messages.AddComponentsFromSnapshotPage1_title, null); //$NON-NLS-1$
		this.runner = runner;
		this.allowMultiSelect = allowMultiSelect;
		// Stays incomplete until a selection made only of snapshots arrives.
		setPageComplete(false);
	}

	/**
	 * Only stores the workspace; the table is refreshed at the next pattern change, not here.
	 */
	public void setWorkspace(AbstractPlaceWrapper workspace) {
		if (NullUtil.equals(this.workspace, workspace))
			return;
		this.workspace = workspace;
	}

	@Override
	protected void createBody(Composite parent) {
		final Label label = new Label(parent, SWT.NONE);
		label.setText(com.ibm.team.internal.filesystem.ui.Messages.CompareWithSnapshotWizard_SearchSnapshotLabel);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		final Text namePatternText = new Text(parent, SWT.SEARCH | SWT.ICON_CANCEL);
		namePatternText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		namePatternText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// One runnable is built and reused, so each timerExec call reschedules the same
				// runnable and the query runs only once typing has paused for 500 ms.
				if (timerRunnable == null) {
					timerRunnable = new Runnable() {
						public void run() {
							// The page can be disposed before the delayed runnable fires.
							if (!namePatternText.isDisposed()) {
								if (namePatternText.getText().isEmpty()) {
									// Clears the table without resetting namePattern.
									viewer.setInput(null);
								} else {
									if (!namePattern.equalsIgnoreCase(namePatternText.getText())) {
										namePattern = namePatternText.getText();
										updateViewerInput();
									}
								}
							}
						}
					};
				}
				namePatternText.getDisplay().timerExec(500, timerRunnable);
			}
		});

		int additionalStyle = this.allowMultiSelect ? SWT.MULTI : SWT.SINGLE;
		Table table = new Table(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | additionalStyle);
		table.setHeaderVisible(false);
		viewer = new SimpleTableViewer(table, null, null);

		// A single column sorted by the shared snapshot comparator.
		new LabelColumn(viewer, Messages.AddComponentsFromSnapshotPage1_snapshotsColumnHeading, -1).setComparator(TeamViewSorter.getSnapComparator());

		viewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				onSelectionChanged((IStructuredSelection) event.getSelection());
			}
		});
		viewer.setDoubleClickHandler(new IRunnableWithSelection() {

			public void run(Object selectedObject, Shell shell) {
				// Advances only when the current selection has yielded at least one snapshot.
				if (!snapshots.isEmpty())
					AdvanceableWizard.advance(getWizard());
			}

		});

		// Starts from an empty selection so snapshots is empty and the page incomplete before the
		// user picks anything.
		onSelectionChanged(StructuredSelection.EMPTY);

		GridLayoutFactory.fillDefaults().generateLayout(parent);
	}

	private void updateViewerInput() {
		// Does nothing until a workspace is set and the viewer exists.
		if (this.workspace == null || viewer == null)
			return;

		StreamSnapshotsQuery query = new StreamSnapshotsQuery(this.workspace.getRepository(),
				this.workspace.getWorkspace(), this.namePattern, this.toIgnore, runner);

		this.viewer.setInput(query);
	}

	private void onSelectionChanged(IStructuredSelection selection) {
		snapshots = new ArrayList<SnapshotWrapper>();
		boolean onlySnapshotsSelected = true;
		// Stops at the first item that is not a snapshot; for a selection of snapshot A then a
		// folder, snapshots holds A but the page stays incomplete.
		for (Object object : selection.toList()) {
			if (!(object instanceof SnapshotWrapper)) {
				onlySnapshotsSelected = false;
				break;
			}
			snapshots.add((SnapshotWrapper) object);
		}
		setPageComplete(!snapshots.isEmpty() && onlySnapshotsSelected);
	}

	public SnapshotId getSnapshotId() {
		// Throws if nothing is selected, so it relies on the page being complete; a null first
		// entry yields an empty id for the workspace's repository.
		SnapshotWrapper wrapper = snapshots.get(0);
		if (wrapper == null)
			return SnapshotId.createEmptyId(workspace.getRepository());
		return BaselineSetId.create(wrapper.getRepository(), wrapper.getSnapshot());
	}

	/**
	 * One id per selected entry, in selection order, using the same null rule as getSnapshotId.
	 */
	public List<SnapshotId> getSnapshotIds() {
		List<SnapshotId> ids = new ArrayList<>();
		for (SnapshotWrapper wrapper : snapshots) {
			if (wrapper == null)
				ids.add(SnapshotId.createEmptyId(workspace.getRepository()));
			else
				ids.add(BaselineSetId.create(wrapper.getRepository(), wrapper.getSnapshot()));
		}
		return ids;
	}

	public SnapshotWrapper getSnapshot() {
		return snapshots.get(0);
	}

	public List<SnapshotWrapper> getSnapshots() {
		return snapshots;
	}

	public void setToIgnore(List<? extends IBaselineSetHandle> toIgnore) {
		this.toIgnore = toIgnore;
	}

}
