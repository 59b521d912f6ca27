/*
 * Lets the user create a new work item that is linked to the work items already selected in a
 * view. The nested action delegate enables itself only for selections of saved work item handles.
 * It gathers the handles that share the first handle's repository origin and opens this wizard on
 * them. The wizard's single link type page is preset from saved dialog settings. On finish, the
 * wizard fetches the first item's project area and schedules a UI job that passes that area and an
 * uncommitted link operation to WorkItemUI.createWorkItem. It then saves the chosen link type and
 * direction for next time.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards;

import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Adds Related Item by creating a new item to satisfy the link
 */
public class LinkNewWorkItemWizard extends Wizard {

	/**
	 * Action delegate: the workbench reports the active part and selection through setActivePart
	 * and selectionChanged, and run reads them later.
	 */
	public static class LinkWorkItemAction implements IObjectActionDelegate {
		private IWorkbenchPart fTargetPart;
		private ISelection fSelection;

		public void run(IAction action) {
			final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			// If selectionChanged has not yet been called, fSelection is null and nothing opens.
			if ((fTargetPart == null && window == null) || fSelection == null)
				return;
			if (fSelection instanceof IStructuredSelection && !fSelection.isEmpty()) {
				List<?> elements = ((IStructuredSelection) fSelection).toList();
				List<IWorkItemHandle> workItemHandles = new ArrayList<IWorkItemHandle>();
				for (Object element : elements) {
					if (element instanceof IWorkItemHandle) {
						// Keeps only handles whose origin is the same object as the first kept
						// handle's; with items from repositories A, A, B selected, the two A
						// handles are linked and B is silently dropped, as is any non work item
						// element.
						if (workItemHandles.isEmpty() || workItemHandles.get(0).getOrigin() == ((IWorkItemHandle) element).getOrigin()) {
							workItemHandles.add((IWorkItemHandle) element);
						}
					}
				}
				if (workItemHandles.isEmpty())
					return;
				// The window cannot be null here when fTargetPart is null, because of the early
				// return above.
				Shell shell = (fTargetPart != null) ? fTargetPart.getSite().getShell() : window.getShell();
				final LinkNewWorkItemWizard wizard = new LinkNewWorkItemWizard((ITeamRepository) workItemHandles.get(0).getOrigin(), workItemHandles);
				WizardDialog dialog = new WizardDialog(shell, wizard);
				dialog.open();
			}
		}

		public void selectionChanged(IAction action, ISelection selection) {
			fSelection = selection;
			if (action != null) {
				action.setEnabled(isEnabled(selection));
			}
		}

		/**
		 * Enabled only for a non-empty structured selection in which every element is a work item
		 * handle and none is a new, unsaved item; handles without full state pass without that
		 * check.
		 */
		private boolean isEnabled(ISelection selection) {
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection ss = (IStructuredSelection) selection;
				for (Iterator<?> iter = ss.iterator(); iter.hasNext();) {
					Object element = iter.next();
					if (element instanceof IWorkItemHandle) {
						IWorkItemHandle item = (IWorkItemHandle) element;
						if (item.hasFullState() && ((IWorkItem) item.getFullState()).isNewItem()) {
							return false;
						}
					} else {
						return false;
					}
				}
				// Reached after the loop, so an empty selection gives false.
				return !ss.isEmpty();
			}
			return false;
		}

		public void setActivePart(IAction action, IWorkbenchPart targetPart) {
			fTargetPart = targetPart;
		}
	}

	/**
	 * Settings section name; the link type id and whether the chosen end was the target end are
	 * stored under the two keys below.
	 */
	private static final String DIALOG_SETTINGS_KEY = "linkWorkItem"; //$NON-NLS-1$
	private static final String LINK_TYPE_KEY = "linkType"; //$NON-NLS-1$
	private static final String END_POINT_KEY = "endPoint"; //$NON-NLS-1$

	private IDialogSettings fDialogSettings;

	private ITeamRepository fTeamRepository;
	private List<IWorkItemHandle> fWorkItems;

	private IProjectAreaHandle fProjectArea;

	private LinkTypePage fLinkTypePage;

	/**
	 * Create a new wizard to link a new work item to the given list of work
	 * items. If any of the work item handles are for new work items or cannot
	 * be retrieved then those work items will not be linked.
	 * 
	 * @param teamRepository
	 *            the team repository containing the {@link IWorkItemHandle}
	 * @param workItems
	 *            - the list of work items to link the new work item to
	 */
	public LinkNewWorkItemWizard(ITeamRepository teamRepository, List<IWorkItemHandle> workItems) {
		fTeamRepository = teamRepository;
		fWorkItems = workItems;
		setWindowTitle(Messages.LinkWorkItemWizard_LINK_TO_WORK_ITEM_WINDOW);
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		super.addPages();
		// With more than one work item, the page hides endpoints whose opposite end is single
		// valued.
		fLinkTypePage = new LinkTypePage(fWorkItems.size() > 1);
		addPage(fLinkTypePage);

		// Must follow page creation, since loadSettings presets the page's endpoint before the
		// page builds its controls.
		loadSettings();
	}

	/**
	 * Returns the desired endpoint for the linked work item.
	 * 
	 * @return the endpoint for the linked work item
	 */
	public IEndPointDescriptor getEndPoint() {
		return fLinkTypePage.getEndPoint();
	}

	/**
	 * Performs initial item resolution for ProjectArea information. Performs a
	 * single blocking fetch of the first work item in the list to get
	 * ProjectArea information.
	 */
	private void resolve() {
		// Use the first item in the list of selected items to find the project
		// area for the new work item
		if (!fWorkItems.isEmpty()) {
			try {
				// Loads only the project area property of the first work item; any repository,
				// invocation or interrupt failure is swallowed and leaves fProjectArea null.
				IRunnableWithProgress op = new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						IAuditableClient auditableClient = (IAuditableClient) fTeamRepository.getClientLibrary(IAuditableClient.class);
						try {
							ItemProfile<IWorkItem> profile = ItemProfile.createProfile(IWorkItem.ITEM_TYPE, Arrays
									.asList(IWorkItem.PROJECT_AREA_PROPERTY), true);
							IWorkItemHandle item = fWorkItems.get(0);
							if (item != null) {
								IWorkItem workItem = (IWorkItem) auditableClient.resolveAuditable(item, profile, monitor);
								fProjectArea = workItem.getProjectArea();
							}
						} catch (TeamRepositoryException e) {

						}
					}
				};
				// Forks the runnable and allows cancel, blocking the wizard in its progress
				// monitor until the fetch ends.
				getContainer().run(true, true, op);
			} catch (InvocationTargetException e) {
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public boolean performFinish() {

		// Runs before the job is scheduled so fProjectArea is already set when the job reads it.
		resolve();
		final Shell shell = getContainer().getShell();
		new FoundationUIJob(Messages.LinkNewWorkItemWizard_CREATING_WORKITEM) {
			protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception {
				ILinkType linkType = getEndPoint().getLinkType();
				// The page's endpoint is the new item's side of the link, and references are keyed
				// by the other side, where the existing items sit; if the page chose the target
				// end, the source end is passed.
				IEndPointDescriptor otherEndPoint = getEndPoint() == linkType.getTargetEndPointDescriptor() ? linkType
						.getSourceEndPointDescriptor() : linkType.getTargetEndPointDescriptor();

				// The operation is created with commitChanges false, so it adds the link
				// references without saving.
				WorkItemUI.createWorkItem(shell, fProjectArea, LinkWorkItemOperation.create(otherEndPoint, fWorkItems, false));
				return Status.OK_STATUS;
			}
		}.schedule();
		// Runs as soon as the job is scheduled, not after the work item is created.
		storeSettings();

		// Always true, so the dialog closes while the job is still pending.
		return true;
	}

	private void loadSettings() {
		// The section is null on first use; storeSettings then creates it.
		fDialogSettings = WorkItemRCPUIPlugin.getDefault().getDialogSettings().getSection(DIALOG_SETTINGS_KEY);
		if (fDialogSettings != null) {
			if (fDialogSettings.get(LINK_TYPE_KEY) == null)
				return;

			String linkTypeId = fDialogSettings.get(LINK_TYPE_KEY);
			// A saved id that is no longer registered is ignored, and the page falls back to its
			// own default selection.
			if (ILinkTypeRegistry.INSTANCE.isRegistered(linkTypeId)) {
				ILinkType linkType = ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId);

				// With no saved direction, the target end is assumed.
				boolean targetEndPoint = true;
				if (fDialogSettings.get(END_POINT_KEY) != null) {
					targetEndPoint = fDialogSettings.getBoolean(END_POINT_KEY);
				}
				IEndPointDescriptor endPoint = targetEndPoint ? linkType.getTargetEndPointDescriptor() : linkType.getSourceEndPointDescriptor();
				fLinkTypePage.setEndPoint(endPoint);
			}
		}
	}

	private void storeSettings() {
		if (fDialogSettings == null) {
			fDialogSettings = WorkItemRCPUIPlugin.getDefault().getDialogSettings().addNewSection(DIALOG_SETTINGS_KEY);
		}
		// Stores the link type id of the selected endpoint, or null when none is selected.
		fDialogSettings.put(LINK_TYPE_KEY, getEndPoint() != null ? getEndPoint().getLinkType().getLinkTypeId() : null);
		// True when the selected endpoint is its link type's target end, matching how loadSettings
		// picks the end.
		fDialogSettings.put(END_POINT_KEY,
				getEndPoint() != null ? getEndPoint() == getEndPoint().getLinkType().getTargetEndPointDescriptor() : null);
	}

}
