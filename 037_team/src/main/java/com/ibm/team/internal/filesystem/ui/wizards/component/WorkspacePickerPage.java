/*
 * Lets a wizard user choose a workspace or stream from a WorkspaceAndStreamSelectionPart,
 * optionally hiding one workspace, and exposes the accepted choice through getWorkspace. With no
 * desired component set, a selection is accepted at once. Otherwise each selection goes to a
 * background Job that opens the workspace connection, checks that its components include the
 * desired one, and posts the result back to the UI thread. pendingSelection, guarded by the page's
 * monitor, links the UI thread and the job, and results that no longer match it are dropped. An
 * error reported by the selection part keeps later selection messages from overwriting it.
 */
package com.ibm.team.internal.filesystem.ui.wizards.component;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionPart;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.wizards.AdvanceableWizard;
import com.ibm.team.internal.filesystem.ui.wizards.component.ComponentConfigurationPickerWizard.ConfigurationPickerInput;
import com.ibm.team.internal.filesystem.ui.wizards.component.ComponentConfigurationPickerWizard.ConfigurationPickerInput.ConfigurationPickerMode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.StatusCollectorAdapter;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class WorkspacePickerPage extends BaseWizardPage {
	private final ITeamRepository repository;
	private final IWorkspaceHandle toIgnore;
	private WORKSPACES_OR_STREAMS showWorkpaces;
	private ConfigurationPickerInput componentConfigurationPickerInput;
	private WorkspaceAndStreamSelectionPart selectionPart;
	/**
	 * The selection most recently handed to validation; statusJob reads it under the page's lock
	 * and checks it again when its result arrives.
	 */
	private AbstractPlaceWrapper pendingSelection;
	/**
	 * Set only when a selection is accepted, either directly or by a passing validation; page
	 * completion follows whether it is non-null.
	 */
	private AbstractPlaceWrapper actualSelection = null;
	private AbstractPlaceWrapper defaultSelection;
	private boolean replaceSubcomponents = false;
	private Button replaceSubcomponentsButton;
	/**
	 * The null item means no component check is needed (see processSelection).
	 */
	private ItemId<IComponent> desiredComponent = ItemId.getNullItem(IComponent.ITEM_TYPE);
	private Display display;
	/**
	 * Set by ERROR reports from the selection part and cleared by INFO or WARNING reports; while
	 * it is set, setSelectionMessage does nothing, so the error stays visible.
	 */
	boolean errorInPicker = false;

	public WorkspacePickerPage(ITeamRepository repository,
			IWorkspaceHandle toIgnore, WORKSPACES_OR_STREAMS showWorkpaces) {
		this(new ConfigurationPickerInput(ConfigurationPickerMode.NON_SPECIFIC, false), repository, toIgnore, showWorkpaces);
	}

	public WorkspacePickerPage(ConfigurationPickerInput componentConfigurationPickerInput, ITeamRepository repository,
			IWorkspaceHandle toIgnore, WORKSPACES_OR_STREAMS showWorkpaces) {
		super("fromWorkspace1", Messages.AddComponentFromWorkspacePage1_title, null); //$NON-NLS-1$
		this.repository = repository;
		this.toIgnore = toIgnore;
		this.showWorkpaces = showWorkpaces;
		this.componentConfigurationPickerInput = componentConfigurationPickerInput;
		setDescription(Messages.AddComponentFromWorkspacePage1_description);
		// Display.getCurrent returns null off the UI thread, so the page must be constructed on
		// the UI thread for statusJob's asyncExec to reach the UI.
		display = Display.getCurrent();
	}
	
	public void setDesiredComponent(ItemId<IComponent> component) {
		desiredComponent = component;
	}

	protected void createBody(Composite composite) {

		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);

		IStatusCollector statusCollector = new StatusCollectorAdapter() {
			public void reportProblem(IStatus status) {
				// An OK report clears the message but leaves errorInPicker unchanged; only INFO or
				// WARNING reset it.
				switch (status.getSeverity()) {
				case IStatus.OK:
					setMessage(null);
					break;
				case IStatus.INFO:
				case IStatus.WARNING:
					errorInPicker = false;
					break;
				case IStatus.ERROR:
					errorInPicker = true;
					setMessage(status.getMessage(), ERROR);
					break;
				default:
					break;
				}
				
			}
		};
		IPartResult<AbstractPlaceWrapper[]> doubleClickHandler = new IPartResult<AbstractPlaceWrapper[]>() {
			public void setResult(AbstractPlaceWrapper[] result) {
				// The double-clicked item is remembered, and processDoubleClick advances the
				// wizard only if that item is already the accepted selection.
				if (result.length > 0) {
					defaultSelection = result[0];
					processDoubleClick();
				}
			}

		};
		IFilter filter = null;
		if (toIgnore != null) {
			filter =new IFilter() {
	
				public boolean select(Object toTest) {
					if (toTest instanceof AbstractPlaceWrapper) {
						AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper) toTest;
						// Hides the ignored workspace by comparing item ids, not object identity;
						// elements that are not place wrappers are always shown.
						return !toIgnore.sameItemId(wrapper.getWorkspace());
					}
					return true;
				}			
			};
		}
		selectionPart = new WorkspaceAndStreamSelectionPart(composite, repository, null, false, null, showWorkpaces, true, null, filter, statusCollector, doubleClickHandler, false);

		selectionPart.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateSelection();
			}
		});
		// The subcomponent checkbox exists only in hierarchy-aware replace mode; otherwise
		// replaceSubcomponents stays false.
		if(componentConfigurationPickerInput.isHierarchyAware() && componentConfigurationPickerInput.isReplaceComponent()) {
			WidgetToolkit toolkit = WidgetToolkit.createSwtToolkit();
			replaceSubcomponentsButton = toolkit.createButton(composite,
					Messages.WorkspacePickerPage_REPLACE_SUBCOMPONENTS_BUTTON_LABEL, SWT.CHECK);
			final IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
			// The initial state comes from the stored preference, and each toggle writes it back,
			// so the choice carries over to later wizards.
			replaceSubcomponentsButton.setSelection(store.getBoolean("com.ibm.team.filesystem.ide.ui.replace_component_from_workspace_with_hierarchy")); //$NON-NLS-1$
			replaceSubcomponents = replaceSubcomponentsButton.getSelection();
			replaceSubcomponentsButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					replaceSubcomponents = replaceSubcomponentsButton.isEnabled() && replaceSubcomponentsButton.getSelection();
					store.setValue("com.ibm.team.filesystem.ide.ui.replace_component_from_workspace_with_hierarchy", replaceSubcomponentsButton.getSelection()); //$NON-NLS-1$
				}
			});
			GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.END).grab(true, false).applyTo(replaceSubcomponentsButton);
		}
			
		setPageComplete(false);
	}

	protected void processDoubleClick() {
		// Compares references; while a validation is pending, actualSelection is null, so a
		// double-click does nothing.
		if (defaultSelection == actualSelection && actualSelection != null)
			AdvanceableWizard.advance(getWizard());
	}

	protected void processSelection(AbstractPlaceWrapper sel) {
		if (desiredComponent.isNull()) {
			setActualSelection(sel);
			return;
		}
		// Reselecting the pending item is ignored; any other change clears the accepted selection
		// and cancels a running check before a new one is scheduled.
		synchronized (this) {
			if (pendingSelection == sel) {
				return;
			}
			pendingSelection = sel;
			actualSelection = null;
			statusJob.cancel();
		}
		// A cleared selection needs no check, so the page just becomes incomplete.
		if (sel == null) {
			setSelectionMessage(null);
			setPageComplete(false);
		} else {
			setSelectionMessage(Messages.AddComponentFromWorkspacePage1_pending);
			setPageComplete(false);
			statusJob.schedule();
		}
	}

	private void setSelectionMessage(String message) {
		if (!errorInPicker) {
			setMessage(message);
		}
		
	}

	private void setActualSelection(AbstractPlaceWrapper toValidate) {
		// An unchanged value is skipped, so the page-complete state is not set again.
		if (actualSelection == toValidate) {
			return;
		}
		actualSelection = toValidate;
		setPageComplete(actualSelection != null);
	}

	public AbstractPlaceWrapper getWorkspace() {
		return actualSelection;
	}

	private void updateSelection() {
		AbstractPlaceWrapper[] selection = selectionPart.getItems();
		AbstractPlaceWrapper sel = null;
		// Only the first selected item is used; an empty selection passes null.
		if (selection.length > 0) {
			sel = selection[0];
		}
		processSelection(sel);
	}

	/**
	 * Validates a single read of pendingSelection; if a newer selection arrives while it runs, the
	 * check in the posted runnable discards this result.
	 */
	private Job statusJob = new Job(Messages.AddComponentFromWorkspacePage1_validatingJobName) {
		protected IStatus run(IProgressMonitor monitor) {
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			final AbstractPlaceWrapper toValidate;
			synchronized (WorkspacePickerPage.this) {
				toValidate = pendingSelection;
			}
			boolean isValid = false;
			String message = ""; //$NON-NLS-1$
			if (toValidate != null) {
				try {
					IWorkspaceConnection connection = toValidate.getWorkspaceConnection(progress.newChild(100));
					List<ItemId<IComponent>> components = ItemLists.handlesToIds(connection.getComponents());
					// Component ids are compared: a workspace with components {A, B} passes when
					// the desired component is B, and otherwise gets the missing-component
					// message.
					isValid = components.contains(desiredComponent);
					if (!isValid) {
						message= Messages.AddComponentFromWorkspacePage1_errMissingComponent;
					}
				} catch (TeamRepositoryException e) {
					// A repository failure is logged and reported as a fetch error rather than as
					// a missing component.
					StatusUtil.log(this, e);
					message = Messages.AddComponentFromWorkspacePage1_errFetchingWorkspace;
				}
			}
			// A cancelled run posts nothing, leaving the UI to the newer selection that cancelled
			// it.
			if (progress.isCanceled()) {
				return Status.OK_STATUS;
			}
			final String finalMessage = message;
			final boolean finalIsValid = isValid;
			display.asyncExec(new Runnable() {
				public void run() {
					synchronized (WorkspacePickerPage.this) {
						// Drops the result if the user picked something else after this job read
						// pendingSelection.
						if (toValidate != pendingSelection) {
							return; // something changed
						}
					}
					if (finalIsValid) {
						setActualSelection(toValidate);
						setSelectionMessage(""); //$NON-NLS-1$
					} else {
						setActualSelection(null);
						if (toValidate != null) {
							// Validation failures are shown as errors even while errorInPicker is
							// set, unlike the success path.
							setMessage(finalMessage, ERROR);
						} else {
							setSelectionMessage(null);
						}
					}
				}
			});
			return Status.OK_STATUS;
		}

	};

	public ConfigurationPickerInput getComponentConfigurationPickerInput() {
		return componentConfigurationPickerInput;
	}

	public boolean replaceSubcomponents() {
		return replaceSubcomponents;
	}
}
