/*
 * Handles the create-contributor action on a selected repository, choosing between creating one
 * new contributor in an editor and importing users from the external user registry. run checks
 * whether the registry can be queried and written, and may ask the user which path to take. Import
 * opens a contributor selection dialog backed by an external-user query, then a background job
 * saves each chosen user, assigns the default licenses and can open editors for the results.
 * selectionChanged and setActivePart must run before run, because run reads the selection and the
 * part they store.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.internal.ide.ui.wizards.ContributorCreationWizard;
import com.ibm.team.process.internal.rcp.ui.ContributorFetchingUtils;
import com.ibm.team.process.internal.rcp.ui.ContributorQueryRunnable;
import com.ibm.team.process.internal.rcp.ui.IElementCollector;
import com.ibm.team.process.internal.rcp.ui.LicenseAdminLibrary;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.client.ILicenseClient;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/** 
 * Creates a new contributor.
 */
public class CreateContributorAction implements IObjectActionDelegate {

	/**
	 * Set by selectionChanged; null when the last selection was not structured.
	 */
	private IStructuredSelection fSelection;
	/**
	 * Supplies the shell for the import dialog and the page for editors opened after import.
	 */
	private IWorkbenchPart fTargetPart;

	public CreateContributorAction() {
	}

	@Override
	public void run(IAction action) {
		// Only a TeamRepository as first element triggers any behavior; other selections make run
		// do nothing.
		Object firstElement = fSelection.getFirstElement();
		if (firstElement instanceof TeamRepository) {
			// If the registry can't be queried, users can't be imported, so a blank contributor is
			// created instead (else branch).
			boolean canImportUsers = isExternalRegistryQueryable();
			if (canImportUsers) {
				// A queryable but read-only registry skips the question and goes straight to
				// import.
				if (isExternalRegistryWriteable()) {
					// Automated mode skips the dialog and always takes the create-one-user path.
					if (ErrorDialog.AUTOMATED_MODE) {
						createUser(firstElement);
						return;
					} else {
						// Buttons map to indexes 0 (Yes), 1 (No) and 2 (Cancel); 0 is the default.
						MessageDialog dialog = new MessageDialog(null, Messages.CreateContributorAction_0, null, Messages.CreateContributorAction_1, MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL,
								IDialogConstants.CANCEL_LABEL }, 0);

						int result = dialog.open();
						// -1 means the dialog was closed without a button; both it and Cancel
						// abort, No creates a user, and Yes falls through to import.
						if (result == -1 || result == 2) {
							return;
						} else if (result == 1) {
							createUser(firstElement);
							return;
						}
					}
				}
				importUsers();
			} else
				createUser(firstElement);
		}
	}

	/**
	 * Creates the contributor item in memory only; it is not saved here but handed to the
	 * create-contributor editor on the active page.
	 */
	private void createUser(Object firstElement) {
		TeamRepository teamRepository = (TeamRepository) firstElement;
		IContributor contributor = (IContributor) IContributor.ITEM_TYPE.createItem(teamRepository);
		EditorUtilities.openCreateContributorEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), contributor);
	}

	/**
	 * False for any first element that is not an ITeamRepository.
	 */
	private boolean isExternalRegistryQueryable() {
		Object firstElement = fSelection.getFirstElement();
		if (firstElement instanceof ITeamRepository) {
			return ContributorCreationWizard.isExternalRegistryQueryableNonWizard(((ITeamRepository) firstElement).externalUserRegistryManager());
		}
		return false;
	}

	private boolean isExternalRegistryWriteable() {
		Object firstElement = fSelection.getFirstElement();
		if (firstElement instanceof ITeamRepository) {
			return ContributorCreationWizard.isExternalRegistryWriteableNonWizard(((ITeamRepository) firstElement).externalUserRegistryManager());
		}
		return false;
	}

	private void importUsers() {
		final ITeamRepository teamRepository = (ITeamRepository) fSelection.getFirstElement();
		final TeamContributorSelectionDialog dialog = new TeamContributorSelectionDialog(fTargetPart.getSite().getShell(), teamRepository, Collections.EMPTY_LIST, true);
		dialog.setMessage(Messages.CreateContributorAction_7);
		dialog.setShellTitle(Messages.CreateContributorAction_8);
		dialog.setTitle(Messages.CreateContributorAction_2);
		dialog.setHelpContextId("com.ibm.team.process.rcp.ui.csh_import_user"); //$NON-NLS-1$
		dialog.setTitleImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.process.rcp.ui", "icons/wizban/impt_user_wizban.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		dialog.setAllowOpenEditorsOnFinish(true);
		dialog.setIncludeHistory(false);
		dialog.setIncludeArchivedFilter(false);
		dialog.setHeaderLabel(Messages.CreateContributorAction_9);
		// The query ignores the properties and includeArchived arguments and always searches
		// external users by the typed pattern.
		dialog.setQueryRunnable(new ContributorQueryRunnable() {

			@Override
			public void queryContributors(String pattern, IElementCollector collector, Collection properties, boolean includeArchived, ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException {
				ContributorFetchingUtils.fetchExternalUsers(pattern, collector, repository, monitor);
			}
		});

		// Any result other than OK cancels the import with no changes.
		if (dialog.open() == Window.OK) {
			Object[] contributorResult = dialog.getResult();
			// Saving and licensing run in a background job, so only the collected handles cross
			// back to the UI thread.
			Job createImportedUsers = new Job(Messages.CreateContributorAction_3) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					final List created = new ArrayList(contributorResult.length);
					// Work budget is 1 unit for the license lookup plus 100 per save and 100 per
					// user for licensing; 3 users give 1 + 300 + 300 = 601.
					monitor.beginTask(Messages.CreateContributorAction_4, (contributorResult.length * 2 * 100) + 1);

					// check for default license
					ILicenseClient licenseClient = (ILicenseClient) teamRepository.getClientLibrary(ILicenseClient.class);
					String[] defaultLicenseIds = null;
					try {
						// A failure here aborts the job before any contributor is saved.
						defaultLicenseIds = licenseClient.getDefaultLicenseIds(new SubProgressMonitor(monitor, 1));
					} catch (TeamRepositoryException e) {
						return new Status(Status.ERROR, "com.ibm.team.process.ide.ui", Messages.CreateContributorAction_CannotGetDefaultLicense, e); //$NON-NLS-1$
					}
					// Each external user becomes a new contributor from its first full name and
					// first email address, with the placeholder message used when either list is
					// empty.
					for (int i = 0; i < contributorResult.length; i++) {
						final IExternalUser user = (IExternalUser) contributorResult[i];
						final IContributor contributor = (IContributor) IContributor.ITEM_TYPE.createItem(teamRepository);
						java.util.List fullNames = user.getFullNames();
						if (fullNames.isEmpty())
							contributor.setName(Messages.CreateContributorAction_5);
						else
							contributor.setName((String) fullNames.get(0));
						java.util.List emailAddresses = user.getEmailAddresses();
						if (emailAddresses.isEmpty())
							contributor.setEmailAddress(Messages.CreateContributorAction_5);
						else
							contributor.setEmailAddress((String) emailAddresses.get(0));
						contributor.setUserId(user.getUserId());
						try {
							// On a save failure the job stops; users saved earlier stay saved but
							// get no license and no editor.
							created.add(teamRepository.contributorManager().saveContributor(contributor, new SubProgressMonitor(monitor, 100)));
						} catch (TeamRepositoryException e) {
							return new Status(Status.ERROR, "com.ibm.team.process.ide.ui", Messages.CreateContributorAction_6, e); //$NON-NLS-1$
						}
					}
					// Each default license id is assigned to each created contributor; a failed
					// assignment is skipped silently and the rest continue.
					if (defaultLicenseIds != null) {
						// assign default license
						LicenseAdminLibrary licenseAdminLibrary = new LicenseAdminLibrary(teamRepository);
						for (Iterator iterator = created.iterator(); iterator.hasNext();) {
							final IContributorHandle contributor = (IContributorHandle) iterator.next();
							for (String defaultLicenseId : defaultLicenseIds) {
								try {
									licenseAdminLibrary.assignLicense(contributor, defaultLicenseId, new SubProgressMonitor(monitor, 100));
								} catch (TeamRepositoryException e) {
								}
							}
						}
					} else {
						// Without license ids the licensing share of the budget is reported at
						// once, so the monitor still reaches its total.
						monitor.worked(contributorResult.length * 100);
					}
					// Editors must be opened on the display thread, so the loop is posted with
					// asyncExec from this worker thread.
					if (dialog.openEditorsOnFinish()) {
						fTargetPart.getSite().getPage().getWorkbenchWindow().getShell().getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								for (Iterator iterator = created.iterator(); iterator.hasNext();) {
									IContributorHandle contributor = (IContributorHandle) iterator.next();
									EditorUtilities.openContributorEditor(fTargetPart.getSite().getPage(), contributor, "contributorOverview"); //$NON-NLS-1$
								}
							}
						});
					}
					return Status.OK_STATUS;
				}
			};
			// Marks the job as user-initiated so the workbench shows its progress to the user.
			createImportedUsers.setUser(true);
			createImportedUsers.schedule();
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			fSelection = (IStructuredSelection) selection;
		} else
			fSelection = null;
		// Make sure the user is logged in.
		Object firstElement = fSelection != null ? fSelection.getFirstElement() : null;
		// Enablement follows the login state only for repository selections; for any other
		// selection the previous enabled state is kept.
		if (firstElement instanceof ITeamRepository)
			action.setEnabled(((ITeamRepository) firstElement).loggedIn());
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fTargetPart = targetPart;

	}

}
