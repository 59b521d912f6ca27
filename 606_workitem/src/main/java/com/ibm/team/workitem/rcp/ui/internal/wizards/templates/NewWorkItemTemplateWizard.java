/*
 * Builds a new work item template from a workbench selection of work item handles. init keeps the
 * selected handles, and the first call to getTemplateDescriptor logs in to the first handle's
 * repository, fetches the full work items and gets a template identifier for the first item's
 * project area. performFinish moves page data into the descriptor and asks the repository's
 * template client to store it. Both repository steps run in the container's forked, cancelable
 * progress runnable, and failures appear as error messages on the current page.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemTemplateClient;
import com.ibm.team.workitem.common.internal.template.WorkItemTemplateDescriptor;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewWorkItemTemplateWizard extends Wizard implements INewWizard {

	/**
	 * Null until init sees a non-empty selection; can be empty if no selected object is a work
	 * item handle.
	 */
	private List<IWorkItemHandle> fInput;
	/**
	 * Null until the first initialization, then an array of nulls sized to the input, replaced by
	 * the fetched items on success.
	 */
	private IWorkItem[]	fWorkItems;
	private WorkItemTemplateDescriptor fTemplate;
	
	public NewWorkItemTemplateWizard() {
		setDefaultPageImageDescriptor(ImagePool.NEW_WORKITEM_TEMPLATE_WIZARD);
		// Needed because both repository steps run through getContainer().run with a progress
		// monitor.
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.NewWorkItemTemplateWizard_WIZARD_TITLE);
	}

	public IWorkItem[] getWorkItems() {
		return fWorkItems;
	}
	
	public WorkItemTemplateDescriptor getTemplateDescriptor() {
		// While the descriptor stays null, for example after a failure or when the first item has
		// no project area, each call reruns the whole login and fetch.
		if (fTemplate == null)
			initializeWizard();
		return fTemplate;
	}
	
	public void addPages() {
		super.addPage(new SelectWorkItemsPage("selectWorkItemsPage", //$NON-NLS-1$
				Messages.NewWorkItemTemplateWizard_SELECT_WORKITEMS_PAGE_TITLE, null));
		super.addPage(new DefineTemplateVariablesPage("defineTemplateVariablesPage", //$NON-NLS-1$
				Messages.NewWorkItemTemplateWizard_VARIABLES_PAGE_TITLE, null));
	}
	
	public boolean performFinish() {
		// The id must match the page name given in addPages, or the page data is not copied into
		// the template.
		SelectWorkItemsPage selItemPage = (SelectWorkItemsPage)getPage("selectWorkItemsPage"); //$NON-NLS-1$
		if (selItemPage != null)
			selItemPage.updateTemplate(); //transfer composite data in template

		try {
			// Runs forked and cancelable, so checked failures must reach the catch below as
			// InvocationTargetException.
			getContainer().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					IProgressMonitor progress = SubMonitor.convert(monitor);
					try {
						progress.beginTask("", 1); //$NON-NLS-1$
						((IWorkItemTemplateClient) getRepository().getClientLibrary(IWorkItemTemplateClient.class)).createTemplate(fTemplate, progress);
						progress.worked(1);
					} catch (TeamRepositoryException ex) {
						throw new InvocationTargetException(ex, ex.getMessage());
					} catch (IllegalStateException ex) {
						// getRepository throws this when init received an empty selection.
						throw new InvocationTargetException(ex, ex.getMessage());
					} finally {
						progress.done();
					}
				}
			});
		} catch (Exception ex) {
			// A cancel from the progress dialog is rethrown as a cancellation instead of being
			// shown as a page error.
			if (ex instanceof InterruptedException)
				throw new OperationCanceledException(ex.getLocalizedMessage());
			WizardPage curPage = (WizardPage)getContainer().getCurrentPage();
			String reason = ex.getLocalizedMessage();
			// The wrapper was built with the cause's message, so reason is that message; only a
			// null message falls back to the generic text.
			if (reason == null)
				curPage.setErrorMessage(Messages.NewWorkItemTemplateWizard_ERROR_ON_SAVE_TEMPLATE);
			else
				curPage.setErrorMessage(NLS.bind(Messages.NewWorkItemTemplateWizard_ERROR_REASON_SAVE_TEMPLATE,
						Messages.NewWorkItemTemplateWizard_ERROR_ON_SAVE_TEMPLATE, new Object[]{reason}));
			// Returning false keeps the wizard open, and the page stays incomplete until it is
			// marked complete again.
			curPage.setPageComplete(false);
			return false;
		}
		return true;
	}
	
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// An empty selection leaves fInput null, so getRepository later fails with the
		// no-work-items message.
		if (!selection.isEmpty()) {
			List<IWorkItemHandle> input = new ArrayList<IWorkItemHandle>();
			for (Object cur : selection.toList())
				if (cur instanceof IWorkItemHandle)
					input.add((IWorkItemHandle)cur);
			fInput = input;
		}
	}
	
	private void initializeWizard() {
		try {
			// Pre-sized so getWorkItems is non-null even if the run fails before the fetch; for
			// example, three handles give three nulls.
			fWorkItems = new IWorkItem[(getInput() != null ? getInput().size() : 0)];
			getContainer().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					SubMonitor progress = SubMonitor.convert(monitor);
					try {
						// One unit each for login, fetch and identifier creation.
						progress.beginTask("", 3); //$NON-NLS-1$
						// resolve work item handles to work item instances
						try {
							if (!getRepository().loggedIn())
								getRepository().login(progress);
							progress.worked(1);
							IAuditableClient client = (IAuditableClient) NewWorkItemTemplateWizard.this.getRepository().getClientLibrary(IAuditableClient.class);
							List<IWorkItem> itemList = client.fetchCurrentAuditables(getInput(), IWorkItem.DEFAULT_PROFILE, progress);
							fWorkItems = itemList.toArray(new IWorkItem[itemList.size()]);
							progress.worked(1);
						} catch (TeamRepositoryException ex) {
							// The localized text set here is what reportErrorMessage later shows
							// on the page.
							throw new InvocationTargetException(ex, Messages.NewWorkItemTemplateWizard_ERROR_ON_RESOLVE_WORKITEM_HANDLES);
						}
						// generate unique identifier for the template
						try {
							IProjectAreaHandle project = null;
							// Only the first item's project area is used, and a null project
							// leaves fTemplate null.
							if (fWorkItems.length > 0 && fWorkItems[0] != null)
								project = fWorkItems[0].getProjectArea();
							if (project != null) {
								IWorkItemTemplateClient templateClient = (IWorkItemTemplateClient) getRepository().getClientLibrary(IWorkItemTemplateClient.class);
								fTemplate = new WorkItemTemplateDescriptor(templateClient.createTemplateIdentifier(project, progress), project);
							}
							progress.worked(1);
						} catch (TeamRepositoryException ex) {
							throw new InvocationTargetException(ex, Messages.NewWorkItemTemplateWizard_ERROR_ON_IDENTIFIER_GENERATION);
						}
					} catch (IllegalStateException ex) {
						throw new InvocationTargetException(ex, ex.getMessage());
					} finally {
						progress.done();
					}
				}
			});
		} catch (Exception ex) {
			// reportErrorMessage skips display when the container has no current page.
			if (ex instanceof InterruptedException)
				throw new OperationCanceledException(ex.getLocalizedMessage());
			reportErrorMessage(ex);
		}
	}
	
	private void reportErrorMessage(Exception ex) {
		WizardPage curPage = (WizardPage)getContainer().getCurrentPage();
		if (curPage != null) {
			curPage.setErrorMessage(ex.getLocalizedMessage());
			curPage.setPageComplete(false);
		}
	}
	
	private ITeamRepository getRepository() throws IllegalStateException {
		if (fInput == null)
			throw new IllegalStateException(Messages.NewWorkItemTemplateWizard_ERROR_NO_WORKITEMS_SELECTED);
		// The loop returns on its first pass, so the repository always comes from the first
		// handle's origin.
		for (final Iterator iterator = (fInput).iterator(); iterator.hasNext();) {
			final IWorkItemHandle cur = (IWorkItemHandle)iterator.next();
			return (ITeamRepository)cur.getOrigin();
		}
		// Reached only when fInput exists but holds no handles.
		return null;
	}
	
	private List<IWorkItemHandle> getInput() {
		// Turns both null and empty input into an empty list for sizing and fetching.
		return (fInput == null || fInput.size() == 0 ? Collections.<IWorkItemHandle>emptyList() : fInput);
	}
}
