package com.ibm.team.internal.filesystem.ui.wizards.component;

import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionPart;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.wizards.AdvanceableWizard;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.StatusCollectorAdapter;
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
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Wizard page that allows the user to select a workspace to be used as a source
 * for the addComponent operation.
 *
 */
public class AddComponentFromWorkspacePage1 extends BaseWizardPage {
	private final ITeamRepository repository;

	/**
	 * Workspace hidden from the picker. When null, no filter is installed.
	 */
	private final IWorkspaceHandle toIgnore;

	private WORKSPACES_OR_STREAMS showWorkpaces;

	private WorkspaceAndStreamSelectionPart selectionPart;

	/**
	 * The workspace that is pending as the user's selection - not yet
	 * determined if valid.
	 */
	private AbstractPlaceWrapper pendingSelection;
	/**
	 * The validated, actual selected workspace (null if there is no valid
	 * selection)
	 */
	private AbstractPlaceWrapper actualSelection = null;

	private AbstractPlaceWrapper defaultSelection;

	/**
	 * A null item means there is no component to check, so any selection is accepted without
	 * running the validation job.
	 */
	private ItemId<IComponent> desiredComponent = ItemId.getNullItem(IComponent.ITEM_TYPE);

	private Display display;

	/**
	 * Set while the picker reports an error, so that setSelectionMessage does not overwrite that
	 * error. INFO and WARNING reset it, but OK does not.
	 */
	boolean errorInPicker = false;

	public AddComponentFromWorkspacePage1(ITeamRepository repository, IWorkspaceHandle toIgnore, WORKSPACES_OR_STREAMS showWorkpaces) {
		super("fromWorkspace1", Messages.AddComponentFromWorkspacePage1_title, null); //$NON-NLS-1$
		this.toIgnore = toIgnore;
		this.showWorkpaces = showWorkpaces;
		this.repository = repository;
		setDescription(Messages.AddComponentFromWorkspacePage1_description);
		// Captured at construction, so the page must be built on the UI thread. The validation job
		// posts its result through this display.
		display = Display.getCurrent();
	}

	public void setDesiredComponent(ItemId<IComponent> component) {
		desiredComponent = component;
	}

	@Override
	protected void createBody(Composite composite) {
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);

		IStatusCollector statusCollector = new StatusCollectorAdapter() {

			@Override
			public void reportProblem(IStatus status) {
				switch(status.getSeverity()) {
				case IStatus.OK: // go back to normal
					AddComponentFromWorkspacePage1.this.setMessage(null);
					break;

				case IStatus.INFO:
					AddComponentFromWorkspacePage1.this.errorInPicker = false;
					break;

				case IStatus.WARNING:
					AddComponentFromWorkspacePage1.this.errorInPicker = false;
					break;

				case IStatus.ERROR:
					// switch message to reflect actual problem
					AddComponentFromWorkspacePage1.this.errorInPicker = true;
					AddComponentFromWorkspacePage1.this.setMessage(status.getMessage(), IMessageProvider.ERROR);
					break;
				}
			}
		};

		IPartResult<AbstractPlaceWrapper[]> doubleClickHandler = new IPartResult<AbstractPlaceWrapper[]>(){

			// Only the first result is used; an empty array is ignored.
			public void setResult(AbstractPlaceWrapper[] result) {
				if (result.length > 0) {
					defaultSelection = result[0];
					processDoubleClick();
				}
			}

		};

		IFilter filter = null;

		if (toIgnore != null) {
			filter = new IFilter() {
				public boolean select(Object toTest) {
					if (toTest instanceof AbstractPlaceWrapper) {
						AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper) toTest;
						return !toIgnore.sameItemId(wrapper.getWorkspace());
					}
					return true;
				}
			};
		}

		selectionPart = new WorkspaceAndStreamSelectionPart(composite, repository, null,
				false, null, showWorkpaces, true,
				null, filter, statusCollector, doubleClickHandler, false);

		selectionPart.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateSelection();
			}
		});

		setPageComplete(false);
	}

	protected void processDoubleClick() {
		// Advances only when the double-clicked wrapper is the same object as the validated
		// selection. While validation is pending, actualSelection is null, so the double-click
		// does nothing.
		if (defaultSelection == actualSelection && actualSelection != null) {
			AdvanceableWizard.advance(getWizard());
		}
	}

	protected void processSelection(final AbstractPlaceWrapper sel) {
		// optimization - if we don't have a desired component, don't need to do any validation,
		// any selection is okay.
		if (desiredComponent.isNull()) {
			setActualSelection(sel);
			return;
		}

		synchronized(this) {
			// Identity check, so reselecting the same wrapper object does not restart validation.
			if (pendingSelection == sel) {
				// still the same selection, nothing to do
				return;
			}
			pendingSelection = sel;
			// The old validated selection is dropped at once, so getWorkspace returns null while
			// the new one is being checked.
			actualSelection = null;
			// Cancelling makes a running pass discard its result. Scheduling again while that pass
			// is still running queues one more run, which then reads the newest pendingSelection.
			statusJob.cancel();
		}

		// the pageComplete and message states need to reflect the fact that
		// the selection has yet to be validated.
		if (sel == null) {
			// No job is scheduled for an empty selection. The page stays incomplete with no
			// message.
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
		// Same object leaves the page state untouched.
		if (actualSelection == toValidate)
			return;

		actualSelection = toValidate;
		setPageComplete(actualSelection != null);
	}

	public AbstractPlaceWrapper getWorkspace() {
		return actualSelection;
	}

	private void updateSelection() {
		AbstractPlaceWrapper[] selection = selectionPart.getItems();
		AbstractPlaceWrapper sel = null;
		if (selection.length > 0) {
			// Only the first selected item is validated.
			sel = (AbstractPlaceWrapper) selection[0];
		}
		processSelection(sel);
	}

	/**
	 * Job used to validate the current selection asynchronously. If the
	 * selection is valid, it is applied to 'wizard' (becoming actual as opposed
	 * to pending). If it is not valid, there is no actual selection. The UI is
	 * updated accordingly.
	 */
	private Job statusJob = new Job(Messages.AddComponentFromWorkspacePage1_validatingJobName) {
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			SubMonitor progress = SubMonitor.convert(monitor, 100);

			// If there is a pending selection, snag it
			final AbstractPlaceWrapper toValidate;
			// Takes a snapshot under the same lock that processSelection uses to write
			// pendingSelection.
			synchronized (AddComponentFromWorkspacePage1.this) {
				toValidate = pendingSelection;
			}

			boolean isValid = false;
			String message = ""; //$NON-NLS-1$

			// If this is a real selection, calculate it.
			if (toValidate != null) {
				try {
					// All 100 ticks of progress go to fetching the connection.
					IWorkspaceConnection connection = toValidate.getWorkspaceConnection(progress.newChild(100));

					List<ItemId<IComponent>> components = ItemLists.handlesToIds(connection.getComponents());
					// Valid only if the desired component's id is among the workspace's
					// components.
					isValid = components.contains(desiredComponent);
					if (!isValid)
						message = Messages.AddComponentFromWorkspacePage1_errMissingComponent;
				} catch (TeamRepositoryException e) {
					// A fetch failure is logged and treated as invalid, with a fetch error
					// message.
					StatusUtil.log(this, e);
					message = Messages.AddComponentFromWorkspacePage1_errFetchingWorkspace;
				}
			}

			// A cancelled pass posts nothing; the rescheduled pass reports the newer selection
			// instead.
			if (progress.isCanceled()) {
				return Status.OK_STATUS;
			}

			final String finalMessage = message;
			final boolean finalIsValid = isValid;

			display.asyncExec(new Runnable() {
				public void run() {
					// Verify the selection hasn't changed
					synchronized (AddComponentFromWorkspacePage1.this) {
						// Drops the result if the user has picked something else since the
						// snapshot was taken.
						if (toValidate != pendingSelection)
							return;
					}

					if (finalIsValid) {
						setActualSelection(toValidate);
						setSelectionMessage(""); //$NON-NLS-1$
					} else {
						setActualSelection(null);
						// The error is shown even while errorInPicker is set. A null selection
						// only clears the message through setSelectionMessage.
						if (toValidate != null)
							setMessage(finalMessage, IMessageProvider.ERROR);
						else
							setSelectionMessage(null);
					}
				}
			});

			return Status.OK_STATUS;
		}
	};
}
