/*
 * Shows a dialog where the user picks which components of a collaboration are in scope: flow all
 * components, or only the checked ones in a table. After the widgets are built, createContents
 * queues a LoadOperation on the operation runner. That operation fetches the collaboration's
 * components, marks those whose item ids match the entry's current scopes, and hands the results
 * to the UI thread, where the table, checks and radio buttons are filled in and loading is
 * cleared. Until then updateEnablement keeps every control and OK disabled. On OK, the checked
 * components' handles are written to the working copy, or an empty list if "all" is chosen.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.labelproviders.LabelProviders;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog to configure which components are in scope for a
 * collaboration.
 */
public class EditCollaborationDialog extends MessageDialog {
	
	/**
	 * Name of the section in the plugin's dialog settings where getDialogBoundsSettings keeps this
	 * dialog's stored size and position.
	 */
	private static final String DIALOG_SETTINGS_SECTION = "EditCollaborationDialogSettings"; //$NON-NLS-1$
	private Button allButton;
	private Button selectedButton;
	private CheckboxTableViewer viewer;
	private Button selectAllButton;
	private Button deselectAllButton;
	/**
	 * Stays true until the UI runnable posted by LoadOperation has filled the table; while it is
	 * true updateEnablement disables both radios, the table, its buttons and OK.
	 */
	private boolean loading = true;
	/**
	 * Mirrors the table's checked elements; it starts as an empty array so updateEnablement and
	 * okPressed can read its length before anything has loaded.
	 */
	private Object[] selection = new Object[0];
	private TeamPlaceWorkingCopy workingCopy;
	private CollaborationEntry collaborationEntry;
	private IOperationRunner runner;
	/**
	 * Captured on the constructing thread and read later from LoadOperation to post the viewer
	 * update back to the UI; volatile so that read sees the value written here.
	 */
	private volatile Display display;

	public EditCollaborationDialog(Shell shell, TeamPlaceWorkingCopy workingCopy, CollaborationEntry collaborationEntry, IOperationRunner runner) {
		super(shell, Messages.EditCollaborationDialog_title, null, getDescription(collaborationEntry),
				MessageDialog.NONE, new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0 /* OK is default */);
		this.workingCopy = workingCopy;
		this.collaborationEntry = collaborationEntry;
		this.runner = runner;
		// Display.getCurrent returns null off a UI thread, so the dialog must be constructed on
		// the UI thread for the later greedyExec to have a display.
		this.display = Display.getCurrent();
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	private static String getDescription(CollaborationEntry entry) {
		String name = entry.getName();
		String kind = entry.isStream() ? Messages.EditCollaborationDialog_stream : Messages.EditCollaborationDialog_workspace;
		return NLS.bind(Messages.EditCollaborationDialog_chooseComponents, name, kind);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// OK is routed to okPressed so the chosen scopes are written to the working copy before
		// the dialog closes; every other button takes MessageDialog's default handling.
		if (buttonId == IDialogConstants.OK_ID) {
			okPressed();
			return;
		} else {
			super.buttonPressed(buttonId);
		}
	}
	
	@Override
	protected void okPressed() {
		List componentHandles = new ArrayList();
		// When "all" is selected the list stays empty. LoadOperation reads an empty scope list
		// back as "all", because no component is then marked and allButton is selected.
		if (selectedButton.getSelection()) {
			for (int i = 0; i < selection.length; i++) {
				// The cast holds because the viewer's input is the list of ComponentWrappers built
				// by LoadOperation, and selection only ever comes from that viewer or from that
				// list.
				ComponentWrapper wrapper = (ComponentWrapper) selection[i];
				componentHandles.add(wrapper.getComponent().getItemHandle());
			}
		}
		// Scopes are stored before super.okPressed closes the dialog.
		workingCopy.setComponentScopes(collaborationEntry, componentHandles);
		super.okPressed();
	}

	/**
	 * The radio buttons are created before the table, so both radios, the viewer and the
	 * select/deselect buttons exist by the time updateEnablement first runs from createContents.
	 */
	protected Control createCustomArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		createRadioButtons(composite);
		createProjectSelectionTable(composite);
		return composite;
	}

	private void createRadioButtons(Composite composite) {
		Composite buttonBar= new Composite(composite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(buttonBar);
		// One listener shared by both radios; SWT notifies both the newly selected and the
		// deselected radio, and each call simply recomputes enablement from the current state.
		SelectionListener updateEnablement = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateEnablement();
			}
		};
		allButton = new Button(buttonBar, SWT.RADIO);
		allButton.setText(Messages.EditCollaborationDialog_flowAll);
		allButton.addSelectionListener(updateEnablement);
		selectedButton = new Button(buttonBar, SWT.RADIO);
		selectedButton.setText(Messages.EditCollaborationDialog_flowChecked);
		selectedButton.addSelectionListener(updateEnablement);
		GridLayoutFactory.fillDefaults().numColumns(1).generateLayout(buttonBar);
	}

	@Override
	protected Control createContents(Composite parent) {
		// The OK button exists only after super.createContents has built the button bar, so
		// updateEnablement, which calls getButton(OK_ID), must run after it.
		Control result = super.createContents(parent);
		updateEnablement();
		// Loading is queued last because the operation's UI runnable touches the viewer and
		// buttons, which must already exist.
		runner.enqueue(Messages.EditCollaborationDialog_loadingComponents, new LoadOperation());
		return result;
	}
	
	/**
	 * Runs through the operation runner with a progress monitor and a problem collector; every
	 * widget change is passed back to the display through SWTUtil.greedyExec.
	 */
	private class LoadOperation implements Operation {
		
		public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
			try {
				// Two units of work: one for opening the workspace connection, one for fetching
				// the complete component items.
				SubMonitor progress = SubMonitor.convert(monitor, 2);
				// Scopes are compared by item id rather than by handle object, so the freshly
				// fetched components can be matched against the entry's stored handles.
				Set selectedItemIds = new HashSet();
				for (Iterator i = collaborationEntry.getComponentScopes().iterator(); i.hasNext();) {
					IComponentHandle handle = (IComponentHandle) i.next();
					selectedItemIds.add(handle.getItemId());
				}
				// fetch all the components and set them onto the viewer
				final List componentWrappers = new ArrayList();
				final List selectedWrappers = new ArrayList();
				ITeamRepository repo = workingCopy.getRepository();
				// For a deleted entry nothing is fetched; both lists stay empty, yet the UI
				// runnable still runs, so loading ends with an empty table and "all" selected.
				if (!collaborationEntry.isDeleted()) {
					AbstractPlaceWrapper wrapper = collaborationEntry.getCollaboration();
					IWorkspaceConnection connection = wrapper.getWorkspaceConnection(progress.newChild(1));
					List componentHandles = connection.getComponents();
					List componentItems = repo.itemManager().fetchCompleteItems(componentHandles, 0, progress.newChild(1));
					for (Iterator i = componentItems.iterator(); i.hasNext();) {
						IComponent component = (IComponent) i.next();
						// Null entries in the fetched list are skipped, so they appear neither in
						// the table nor among the checked components.
						if (component != null) {
							ComponentWrapper componentWrapper = new ComponentWrapper(repo, component);
							componentWrappers.add(componentWrapper);
							if (selectedItemIds.contains(component.getItemId())) {
								selectedWrappers.add(componentWrapper);
							}
						}
					}
				}
				// update the viewer on the UI thread
				SWTUtil.greedyExec(display, viewer.getControl(), new Runnable() {
					public void run() {
						viewer.setInput(componentWrappers);
						// selection is set before the radios and updateEnablement, so OK
						// enablement and okPressed see the loaded state.
						selection = selectedWrappers.toArray();
						viewer.setCheckedElements(selection);
						// Example: scopes A and B with components A, B and C fetched gives two
						// checked wrappers and selects "checked"; with no stored scopes nothing is
						// checked and "all" is selected.
						boolean someSelected = selection.length > 0;
						allButton.setSelection(!someSelected);
						selectedButton.setSelection(someSelected);
						// Cleared before updateEnablement so this call turns the radios and OK on.
						loading = false;
						updateEnablement();
					}
				});
			} catch (TeamRepositoryException e) {
				// On a repository failure the UI runnable is never posted, so loading stays true
				// and both radios, the table and OK remain disabled; only Cancel can close the
				// dialog.
				problems.reportProblem(StatusUtil.newStatus(this, e));
			}
		}
	}

	/**
	 * Lays out the checkbox table beside a column holding the select-all and deselect-all buttons,
	 * two columns in all.
	 */
	private void createProjectSelectionTable(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(LayoutConstants.getSpacing()).applyTo(composite);
		viewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(LabelProviders.create(new ElementRemovedNotifierImpl()));
		// Orders the rows by component name, ignoring case; every element must be a
		// ComponentWrapper for these casts to hold.
		viewer.setSorter(new ViewerSorter() {
			public int compare(Viewer viewer, Object e1, Object e2) {
				ComponentWrapper c1 = (ComponentWrapper) e1;
				ComponentWrapper c2 = (ComponentWrapper) e2;
				return c1.getComponent().getName().compareToIgnoreCase(c2.getComponent().getName());
			}
		});
		// Keeps selection in step with checkbox clicks made by the user.
		viewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				updateSelection();
			}
		});
		// The 200 by 200 minimum keeps the table usable when the resizable dialog is shrunk.
		GridDataFactory.fillDefaults().grab(true, true).minSize(200, 200).applyTo(viewer.getTable());
		
		Composite buttonBar = new Composite(composite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(false, true).applyTo(buttonBar);
		selectAllButton = new Button(buttonBar, SWT.PUSH);
		selectAllButton.setText(Messages.EditCollaborationDialog_selectAll);
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doSelectAll();
			}
		});
		deselectAllButton = new Button(buttonBar, SWT.PUSH);
		deselectAllButton.setText(Messages.EditCollaborationDialog_deselectAll);
		deselectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doDeselectAll();
			}
		});
		GridLayoutFactory.fillDefaults().spacing(LayoutConstants.getSpacing()).generateLayout(buttonBar);
	}

	/**
	 * Copies the viewer's current checks into selection, then recomputes enablement, since OK
	 * depends on how many are checked.
	 */
	private void updateSelection() {
		selection = viewer.getCheckedElements();
		updateEnablement();
	}
	

	private void doSelectAll() {
		// Checking programmatically through setAllChecked does not notify the check-state
		// listener, so updateSelection is called directly.
		viewer.setAllChecked(true);
		updateSelection();
	}

	private void doDeselectAll() {
		viewer.setAllChecked(false);
		updateSelection();
	}

	/**
	 * Enablement rules: nothing is usable while loading; the table and its buttons only when
	 * "checked" is selected.
	 */
	private void updateEnablement() {
		allButton.setEnabled(!loading);
		selectedButton.setEnabled(!loading);
		boolean enableTable = !loading && selectedButton.getSelection();
		viewer.getTable().setEnabled(enableTable);
		selectAllButton.setEnabled(enableTable);
		deselectAllButton.setEnabled(enableTable);
		// OK needs either "all", or at least one checked row; for example "checked" with zero rows
		// checked leaves OK disabled.
		boolean enableOK = !loading && (allButton.getSelection() || selection.length > 0);
		getButton(IDialogConstants.OK_ID).setEnabled(enableOK);
	}

	/**
	 * The section is created the first time it is needed, so later openings reuse the size and
	 * position stored in it.
	 */
	protected IDialogSettings getDialogBoundsSettings() {
		IDialogSettings settings = UiPlugin.getDefault().getDialogSettings();
		IDialogSettings section = settings.getSection(DIALOG_SETTINGS_SECTION);
		if (section == null) {
			section = settings.addNewSection(DIALOG_SETTINGS_SECTION);
		}
		return section;
	}

}
