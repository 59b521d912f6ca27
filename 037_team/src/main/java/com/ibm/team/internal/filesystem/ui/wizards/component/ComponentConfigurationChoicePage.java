/*
 * Shows a wizard page of radio buttons for choosing a component configuration source (baseline,
 * workspace or snapshot) and, when enabled by the constructor, a fourth flow-target option with
 * its own section. Each radio is built with the shared currentChoice value; a change listener on
 * that value refreshes enablement and the wizard buttons, and getChoice reads it back. The
 * flow-target section lists the source workspace's flow targets through a query. Its add button
 * lets the user pick another workspace or stream and saves a new deliver flow into the source
 * workspace's flow table inside a progress runnable. Double-clicking any radio advances the
 * wizard.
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

/**
 * Defines the basic choice for component configuration selection. Optionally
 * offers a flow target choice together with a list of the flow targets.
 * 
 */
public class ComponentConfigurationChoicePage extends BaseWizardPage {

	/**
	 * Enumeration reflecting the choices the user can make
	 * 
	 */
	public enum ComponentChoice {
		/**
		 * FLOWS is only offered as a radio when allowFlowTargetChoice is true.
		 */
		BASELINE, WORKSPACE, SNAPSHOT, FLOWS
	}

	private final ITeamRepository repo;
	private final IWorkspaceHandle sourceWorkspace;
	private final boolean allowFlowTargetChoice;
	/**
	 * Starts as BASELINE, but the constructor replaces it with defaultChoice. The same value is
	 * passed to every radio in createButton, and its listener calls updateEnablements(true).
	 */
	private WritableValue<ComponentChoice> currentChoice = new WritableValue<ComponentChoice>(ComponentChoice.BASELINE);
	private WidgetFactoryContext context;
	/**
	 * Stays null unless the flow-target choice is allowed; updateEnablements tests it before
	 * touching flowTargetsGroup, flowTable or addButton.
	 */
	private Button flowButton;
	private Table flowTable;
	private Composite flowTargetsGroup;
	private Button addButton;

	/**
	 * Creates the choice page
	 * 
	 * @param repo
	 *            the repository
	 * @param sourceWorkspace
	 *            the workspace whose flow targets are listed
	 * @param allowFlowTargetChoice
	 *            if true cover the flow target choice
	 * @param defaultChoice
	 *            the initial choice to make
	 */
	public ComponentConfigurationChoicePage(ITeamRepository repo, IWorkspaceHandle sourceWorkspace,
			boolean allowFlowTargetChoice, ComponentChoice defaultChoice) {
		super("choice", Messages.ReplaceComponentChoicePage_title, null); //$NON-NLS-1$
		this.repo = repo;
		this.sourceWorkspace = sourceWorkspace;
		this.allowFlowTargetChoice = allowFlowTargetChoice;
		this.currentChoice.setValue(defaultChoice);
		setDescription(Messages.ReplaceComponentChoicePage_description);
	}

	@Override
	protected void createBody(final Composite composite) {
		// Must be set before any createButton call, since each radio is created with this.context.
		this.context = WidgetFactoryContext.forWizardPage(this);

		// Create buttons
		createButton(composite, Messages.ReplaceComponentChoicePage_buttons_baseline, ComponentChoice.BASELINE);
		createButton(composite, Messages.ReplaceComponentChoicePage_buttons_workspace, ComponentChoice.WORKSPACE);
		createButton(composite, Messages.ReplaceComponentChoicePage_0, ComponentChoice.SNAPSHOT);

		// Add flow targets if applicable
		if (this.allowFlowTargetChoice) {
			// Used only for the label; copy() adds the two-column span without changing this
			// factory.
			GridDataFactory dynamicData = GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).indent(10, 0)
					.grab(true, false).hint(300, -1);
			this.flowButton = (Button) createButton(composite, Messages.ReplaceComponentChoicePage_1,
					ComponentChoice.FLOWS);
			// Refreshes the flow widgets directly when this radio is selected, in addition to the
			// currentChoice listener.
			this.flowButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					updateEnablements(true);
				}
			});

			// Inner composite for flow targets
			this.flowTargetsGroup = new Composite(composite, SWT.NONE);
			Label label = new Label(this.flowTargetsGroup, SWT.WRAP);
			label.setText(Messages.ReplaceComponentChoicePage_flowTargetsListLabel);
			dynamicData.copy().span(2, 1).applyTo(label);
			// Rows are filled by the viewer below; doAddFlowTarget reads their data back as
			// AbstractPlaceWrapper.
			this.flowTable = new Table(this.flowTargetsGroup, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			this.flowTable.setHeaderVisible(false);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

			final SimpleTableViewer viewer = new SimpleTableViewer(this.flowTable, null, null);
			new LabelColumn(viewer, Messages.ReplaceComponentChoicePage_workspacesColumnHeading, -1);

			/* the add button */
			this.addButton = new Button(this.flowTargetsGroup, SWT.PUSH);
			this.addButton.setText(Messages.ReplaceComponentChoicePage_addButton);
			this.addButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					doAddFlowTarget(viewer);
					super.widgetSelected(e);
				}
			});
			/* Set the button width */
			int minX = Math.max(this.addButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x,
					LayoutConstants.getMinButtonSize().x);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).hint(minX, -1).applyTo(this.addButton);
			IOperationRunner runner = this.context.getBackgroundOperationRunner();
			// The query is given the page's background operation runner, which it uses to load the
			// flow targets of sourceWorkspace.
			viewer.setInput(new WorkspaceFlowTargetQuery(this.repo, this.sourceWorkspace, runner));
			GridDataFactory.fillDefaults().grab(true, true).indent(10, 0).applyTo(this.flowTable);

			// Two columns: the label spans both, and the table and add button sit side by side
			// below it.
			GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(this.flowTargetsGroup);
		}

		// Runs after all children exist, so the generated layout covers the radios and the flow
		// section.
		GridLayoutFactory.fillDefaults().generateLayout(composite);
		this.currentChoice.addListener(new IChangeListener() {
			public void changed(Object source, Object property) {
				updateEnablements(true);
			}
		});
		// Syncs the flow widgets with the flow radio without asking the container to update its
		// buttons.
		updateEnablements(false);
	}

	/**
	 * Adds a flow target selected by the user
	 * 
	 * @param viewer
	 *            the viewer listing the existing flow targets
	 */
	private void doAddFlowTarget(final SimpleTableViewer viewer) {
		// Collects the workspaces already listed so the dialog leaves them out; rows whose data is
		// not an AbstractPlaceWrapper are skipped.
		TableItem[] items = viewer.getTable().getItems();
		final List<IWorkspaceHandle> toIgnore = new ArrayList<IWorkspaceHandle>();
		for (TableItem tableItem : items) {
			if (tableItem.getData() instanceof AbstractPlaceWrapper) {
				AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper) tableItem.getData();
				toIgnore.add(wrapper.getWorkspace());
			}
		}
		AbstractPlaceWrapper pw = WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(getShell(), this.repo,
				toIgnore);
		// A null result from the dialog leaves the flow table unchanged.
		if (pw != null) {
			try {
				// fork=true runs the work off the UI thread and cancelable=true allows the user to
				// cancel it, with progress shown in the wizard container.
				getContainer().run(true, true, new IRunnableWithProgress() {

					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						// 100 units split 30/30/40: connecting to the source workspace, connecting
						// to the chosen target, then saving the flow table.
						final SubMonitor progress = SubMonitor.convert(monitor,
								Messages.ReplaceComponentChoicePage_addingFlowTargetProgress, 100);
						try {
							IWorkspaceConnection connection = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(sourceWorkspace,
									progress.newChild(30));
							// Edits a working copy; nothing changes on the source workspace until
							// setFlowTable saves it.
							IFlowTable table = connection.getFlowTable().getWorkingCopy();
							IWorkspaceConnection targetConnection = pw.getWorkspaceConnection(progress
									.newChild(30));
							UUID remoteRepoId = null;
							String remoteRepoURI = null;
							// The remote repository id and URI are filled in only when the target
							// lives in a different repository; for a same-repository target both
							// stay null.
							if (!connection.sameRepository(targetConnection)) {
								ITeamRepository teamRepository = targetConnection.teamRepository();
								remoteRepoId = teamRepository.getId();
								remoteRepoURI = teamRepository.getRepositoryURI();
							}
							table.addDeliverFlow(pw.getWorkspace(), remoteRepoId, remoteRepoURI,
									Collections.EMPTY_LIST, null);
							connection.setFlowTable(table, progress.newChild(40));
						} catch (TeamRepositoryException e) {
							// Wrapping lets the failure leave run() as an
							// InvocationTargetException, which the catch below turns into an error
							// dialog.
							throw new InvocationTargetException(e);
						} finally {
							// Marks the monitor done whether the update succeeded or failed.
							progress.done();
						}
					}
				});
			} catch (InvocationTargetException e) {
				// Shows the failure to the user as a status built from the caught exception.
				ErrorDialog
						.openError(
								getShell(),
								Messages.ReplaceComponentChoicePage_flowTargetErrorDialogTitle,
								Messages.ReplaceComponentChoicePage_flowTargetErrorDialogText,
								StatusUtil.newStatus(this, e));
			} catch (InterruptedException e) {
				/* ignore */
			}
		}
	}

	/**
	 * Enable the other items of the page based on the flow target radio button
	 * 
	 * @param updateButtons
	 *            update the wizard buttons if it is safe
	 */
	private void updateEnablements(final boolean updateButtons) {
		// Flow widgets exist only when the flow choice was allowed; all three are enabled exactly
		// while the flow radio is selected.
		if (this.flowButton != null) {
			this.flowTargetsGroup.setEnabled(this.flowButton.getSelection());
			this.flowTable.setEnabled(this.flowButton.getSelection());
			this.addButton.setEnabled(this.flowButton.getSelection());
		}
		if (updateButtons) {
			// Lets the container recompute Back/Next/Finish after the choice changed.
			getContainer().updateButtons();
		}
	}

	/**
	 * Create a radio button and add the listener required to move through the
	 * pages on a double click
	 * 
	 * @param composite
	 *            the composite to create the button in
	 * @param text
	 *            the text for the button
	 * @param choice
	 *            the choice value for the radio
	 * @return the button
	 * 
	 */
	private Control createButton(Composite composite, String text, ComponentChoice choice) {
		// The radio stands for the value choice within the shared currentChoice.
		Control button = ToolkitUtil.createRadio(composite, this.context, text, choice, this.currentChoice);
		// Every choice radio shares one double-click listener.
		button.addListener(SWT.MouseDoubleClick, this.doubleClickListener);
		return button;
	}

	/**
	 * Fetch the current choice
	 * 
	 * @return the choice
	 */
	public ComponentChoice getChoice() {
		// Returns defaultChoice until the user selects another radio.
		return this.currentChoice.getValue();
	}

	private Listener doubleClickListener = new Listener() {

		@Override
		public void handleEvent(Event event) {
			// Only MouseDoubleClick acts; any other event type reaching this listener is ignored.
			switch (event.type) {
			case SWT.MouseDoubleClick:
				// Advances the wizard from this page, so a double-click selects the choice and
				// moves on in one gesture.
				AdvanceableWizard.advance(getWizard());
				break;
			default:
				break;
			}
		}
	};

}
