/*
 * Wizard page offering radio choices for how a component is replaced: baseline, workspace,
 * snapshot and, when the constructor flag allows it, flow targets. All radios share one observable
 * value, and changes to it re-enable the flow-target controls and refresh the wizard buttons. The
 * flow-target section shows a table filled by a background query of the source workspace's flow
 * targets, plus a button that opens a workspace or stream dialog and writes a new deliver flow
 * into the source workspace's flow table inside a progress operation. The wizard reads `getChoice`
 * to decide both page order and finish behaviour.
 */
package com.ibm.team.internal.filesystem.ui.wizards.component;

import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.queries.WorkspaceFlowTargetQuery;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.wizards.AdvanceableWizard;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.ToolkitUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableValue;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ReplaceComponentChoicePage extends BaseWizardPage {

	public enum ComponentChoice { BASELINE, WORKSPACE, SNAPSHOT, FLOWS };

	/**
	 * Holds a `ComponentChoice` bound to every radio through `createRadio`; `BASELINE` is only a
	 * placeholder, because the constructor overwrites it with `initialChoice`.
	 */
	private WritableValue currentChoice = new WritableValue(ComponentChoice.BASELINE);
	private WidgetFactoryContext context;
	// Double-clicking a choice advances the wizard
	private Listener listener = new Listener() {
		public void handleEvent(Event event) {
			switch (event.type) {
			case SWT.MouseDoubleClick:
				AdvanceableWizard.advance(getWizard());
			}
		}
	};
	private final IWorkspaceHandle sourceWorkspace;
	private final ITeamRepository repo;
	/**
	 * Stays null when flow targets are not allowed, and `updateEnablements` relies on that null to
	 * skip the flow controls.
	 */
	private Button flowButton;
	private Table flowTable;
	private Composite flowTargetsGroup;
	private Button addButton;
	private final boolean allowFlowTargetChoice;

	public ReplaceComponentChoicePage(ITeamRepository repo, IWorkspaceHandle sourceWorkspace, boolean allowFlowTargetChoice, ComponentChoice initialChoice) {
		super("choice", Messages.ReplaceComponentChoicePage_title, null); //$NON-NLS-1$
		this.repo = repo;
		this.sourceWorkspace = sourceWorkspace;
		this.allowFlowTargetChoice = allowFlowTargetChoice;
		currentChoice.setValue(initialChoice);
		setDescription(Messages.ReplaceComponentChoicePage_description);
	}

	protected void createBody(Composite composite) {
		// The context must exist before any radio is made, since `createRadio` receives it.
		context = WidgetFactoryContext.forWizardPage(this);
		createButton(composite, Messages.ReplaceComponentChoicePage_buttons_baseline, ComponentChoice.BASELINE);
		createButton(composite, Messages.ReplaceComponentChoicePage_buttons_workspace, ComponentChoice.WORKSPACE);
		createButton(composite, Messages.ReplaceComponentChoicePage_0, ComponentChoice.SNAPSHOT);
		if (allowFlowTargetChoice) {
			// Shared layout for the wrapping label: fills horizontally, is indented 10 pixels and
			// has a 300-pixel width hint so long text wraps instead of widening the page.
			GridDataFactory dynamicData = GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).indent(10, 0).grab(true, false).hint(300,  -1);
			flowButton = (Button)createButton(composite, Messages.ReplaceComponentChoicePage_1, ComponentChoice.FLOWS);
			// This listener refreshes enablement on a direct click of the flow radio, in addition
			// to the value listener registered below.
			flowButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					updateEnablements(true);
				}
				
			});
			
			flowTargetsGroup = new Composite(composite, SWT.NONE);
			Label label = new Label(flowTargetsGroup, SWT.WRAP);
			label.setText(Messages.ReplaceComponentChoicePage_flowTargetsListLabel);
			dynamicData.copy().span(2, 1).applyTo(label);

			flowTable = new Table(flowTargetsGroup, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			flowTable.setHeaderVisible(false);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
			final SimpleTableViewer viewer = new SimpleTableViewer(flowTable, null, null);
			new LabelColumn(viewer, Messages.ReplaceComponentChoicePage_workspacesColumnHeading, -1);
			addButton = new Button(flowTargetsGroup, SWT.PUSH);
			addButton.setText(Messages.ReplaceComponentChoicePage_addButton);
			addButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
					doAddFlowTarget(viewer);
					super.widgetSelected(e);
				}
			});
			
			// The button width is the larger of its natural width and the JFace minimum button
			// width.
			int minX = Math.max(addButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x, LayoutConstants.getMinButtonSize().x);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).hint(minX, -1).applyTo(addButton);

			IOperationRunner runner = context.getBackgroundOperationRunner();
			// The table rows come from a flow-target query run on the background runner, so the
			// table fills asynchronously.
			viewer.setInput(new WorkspaceFlowTargetQuery(repo, sourceWorkspace, runner));
			
			GridDataFactory.fillDefaults().grab(true, true).indent(10, 0).applyTo(flowTable);
			// Two columns put the table and the Add button side by side, while the label spans
			// both.
			GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(flowTargetsGroup);
		}
		GridLayoutFactory.fillDefaults().generateLayout(composite);
		currentChoice.addListener(new IChangeListener() {
			
			public void changed(Object source, Object property) {
				updateEnablements(true);
			}
		});
		// Passing false skips the container button refresh while the body is still being built.
		updateEnablements(false);
	}

	/**
	 * Adds a deliver flow from the source workspace to a workspace or stream the user picks.
	 */
	private void doAddFlowTarget(final SimpleTableViewer viewer) {
		TableItem[] items = viewer.getTable().getItems();
		List<IWorkspaceHandle> toIgnore = new ArrayList<IWorkspaceHandle>();
		// Workspaces already listed are collected so the dialog leaves them out; rows whose data
		// is not an `AbstractPlaceWrapper` are skipped.
		for (int i = 0; i < items.length; i++) {
			TableItem tableItem = items[i];
			if (tableItem.getData() instanceof AbstractPlaceWrapper) {
				AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper)tableItem.getData();
				toIgnore.add(wrapper.getWorkspace());
			}
		}
		final AbstractPlaceWrapper pw = WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(getShell(), repo, toIgnore);
		// A cancelled dialog returns null and leaves the flow table unchanged.
		if (pw == null)
			return;
		try {
			// Runs forked and cancelable in the wizard container, so the UI stays responsive while
			// the repository is contacted.
			getContainer().run(true, true, new IRunnableWithProgress() {
				
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					// Of 100 work units, 40 go to connecting to the source workspace and 60 to
					// saving the flow table; the target connection uses the parent monitor
					// directly.
					SubMonitor progress = SubMonitor.convert(monitor, Messages.ReplaceComponentChoicePage_addingFlowTargetProgress, 100);
					try {
						IWorkspaceConnection connection = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(sourceWorkspace, progress.newChild(40));
						// Edits a working copy, which only takes effect once `setFlowTable` writes
						// it back.
						IFlowTable table = connection.getFlowTable().getWorkingCopy();
						IWorkspaceConnection targetConnection = pw.getWorkspaceConnection(progress);
						UUID remoteRepoId = null;
						String remoteRepoURI = null;
						// The remote repository id and URI are filled in only when the target
						// lives in another repository; within the same repository both stay null.
						if (!connection.sameRepository(targetConnection)) {
							ITeamRepository teamRepository = targetConnection.teamRepository();
							remoteRepoId = teamRepository.getId();
							remoteRepoURI = teamRepository.getRepositoryURI();
						}
						table.addDeliverFlow(pw.getWorkspace(), remoteRepoId, remoteRepoURI, Collections.EMPTY_LIST, null);
						connection.setFlowTable(table, progress.newChild(60));
					} catch (TeamRepositoryException e) {
						// Wrapping lets the container rethrow the failure, which the catch below
						// reports in an error dialog.
						throw new InvocationTargetException(e);
					} finally {
						progress.done();
					}
				}
			});
		} catch (InvocationTargetException e) {
			ErrorDialog.openError(getShell(), Messages.ReplaceComponentChoicePage_flowTargetErrorDialogTitle, Messages.ReplaceComponentChoicePage_flowTargetErrorDialogText, StatusUtil.newStatus(this, e));
		} catch (InterruptedException e) {
			// do nothing
		}
	}

	/**
	 * Flow controls follow the flow radio's selection; the flag decides whether the wizard's Next
	 * and Finish buttons are recomputed too.
	 */
	private void updateEnablements(boolean updateButtons) {
		if (flowButton != null) {
			flowTargetsGroup.setEnabled(flowButton.getSelection());
			flowTable.setEnabled(flowButton.getSelection());
			addButton.setEnabled(flowButton.getSelection());
		}
		if (updateButtons)
			getContainer().updateButtons();
	}

	private Control createButton(Composite composite, String text, ComponentChoice choice) {
		// `createRadio` binds the radio to `currentChoice`, so selecting it stores `choice` there.
		Control button = ToolkitUtil.createRadio(composite, context, text, choice, currentChoice);
		button.addListener(SWT.MouseDoubleClick, listener);
		return button;
	}

	public ComponentChoice getChoice() {
		return (ComponentChoice) currentChoice.getValue();
	}

}
