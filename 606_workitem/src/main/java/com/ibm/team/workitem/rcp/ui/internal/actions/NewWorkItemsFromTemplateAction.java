/*
 * Builds a menu action for one remembered template of a project area and, when run, creates work
 * items from that template. If the template has variables, the template is fetched from the
 * repository in a cancellable progress run, and the creation wizard opens with it preselected.
 * Otherwise the template is instantiated directly. The created work items are then fetched by id,
 * the template is recorded in the project area's history, and the items are shown. Both paths show
 * repository failures in an error dialog and turn interruption into an OperationCanceledException.
 * Nothing happens when no workbench window is active.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemTemplateClient;
import com.ibm.team.workitem.common.internal.template.WorkItemTemplateHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.template.IAttributeVariable;
import com.ibm.team.workitem.common.template.IWorkItemTemplateHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.wizards.templates.NewWorkItemsFromTemplateWizard;
import com.ibm.team.workitem.rcp.ui.internal.wizards.templates.TemplateInstantiationHistory;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Opens a new {@link NewWorkItemsFromTemplateWizard} to start the work item creation wizard 
 * of a project area and creates a new work item with respect to work item template.
 * Restricts the operation of the new work item creation for the provided {@link IProjectAreaHandle project area}.
 */
public class NewWorkItemsFromTemplateAction extends Action {
	/**
	 * Project area the template belongs to; its origin is cast to ITeamRepository to reach the
	 * template and work item client libraries.
	 */
	private final IProjectAreaHandle fProjectArea;
	/**
	 * The history entry supplies the template id for the repository handle and the name for
	 * labels, and its hasVariables() decides which path run takes.
	 */
	private final TemplateInstantiationHistory.TemplateHistoryEntry fTemplate;

	/**
	 * Creates a new {@link NewWorkItemsFromTemplateAction}.
	 * 
	 * @param template the template history entry
	 * @param project the project area
	 * @throws IllegalArgumentException if project is <code>null</code>
	 * @throws IllegalArgumentException if template is <code>null</code>
	 */
	public NewWorkItemsFromTemplateAction(final TemplateInstantiationHistory.TemplateHistoryEntry template, final IProjectAreaHandle project) {
		// Both arguments are checked before any field is set, because run and the label code
		// dereference them later without further checks.
		Assert.isNotNull(template);
		Assert.isNotNull(project);
		
		fProjectArea = project;
		fTemplate = template;
		setImageDescriptor(ImagePool.WORKITEM_TEMPLATE_ICON);
		
		String label = template.getName();

		// A template with variables gets its name bound into the with-dialog label format, so the
		// menu entry differs from templates that are created immediately.
		if (template.hasVariables()) {
			final String wizardFormat = Messages.NewWorkItemsFromTemplateWizardAction_LABEL_ACTION_WITH_DIALOG;
			label = NLS.bind(wizardFormat, label, new Object[0]);
		}

		setText(label);
		setToolTipText(Messages.NewWorkItemsFromTemplateWizardAction_TOOLTIP);
	}

    @Override
    public void run() {
    	// May be null when the plugin has no workbench or no window is active; in that case run
    	// does nothing.
    	final IWorkbenchWindow activeWindow = getActiveWorkbenchWindow();
        
        if (activeWindow != null) {
        	if (fTemplate.hasVariables()) {
                // Null here means fetching failed and an error dialog was already shown, so no
                // wizard is opened.
                final IWorkItemTemplateHandle template = resolveTemplateHandle(activeWindow);
                if (template != null) {
                    final NewWorkItemsFromTemplateWizard wizard = new NewWorkItemsFromTemplateWizard(this.fProjectArea);
                    wizard.setSelectedTemplate(template);
                    
            		WizardDialog wizardDialog = new WizardDialog(activeWindow.getShell(), wizard);
                    wizardDialog.create();
                    // create() must come first so the dialog has a current page; the next page is
                    // then shown, skipping the first page because the template is already
                    // selected.
                    wizardDialog.showPage(wizardDialog.getCurrentPage().getNextPage());
                    
                    wizardDialog.open();
                }
        	} else {
        		instantiateTemplate(activeWindow);
        	}
        }
    }
    
    private IWorkItemTemplateHandle resolveTemplateHandle(IWorkbenchWindow activeWindow) { 
    	// Holder list, because the anonymous runnable cannot assign a local variable; it stays
    	// empty when fetching fails.
    	final List<IWorkItemTemplateHandle> templates = new ArrayList<IWorkItemTemplateHandle>();
    	try {
			// Runs forked and cancellable while blocking this call until the runnable finishes, so
			// the list is filled before it is read below.
			activeWindow.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					SubMonitor progress = SubMonitor.convert(monitor);
					try {
						// Two units of work are declared, but the fetch consumes only one of them
						// through newChild(1).
						progress.beginTask(Messages.NewWorkItemsFromTemplateAction_TASK_RESOLVE_TEMPLATE, 2);
						ITeamRepository repo = (ITeamRepository) fProjectArea.getOrigin();
						
						IWorkItemTemplateClient client = (IWorkItemTemplateClient) repo.getClientLibrary(IWorkItemTemplateClient.class);
					 	WorkItemTemplateHandle tmpltHandle = new WorkItemTemplateHandle(fTemplate.getId(), fProjectArea);
						templates.add(client.fetchTemplate(tmpltHandle, progress.newChild(1)));
					} catch (TeamRepositoryException ex) {
						// TeamRepositoryException is wrapped so it can leave
						// IRunnableWithProgress.run; the outer catch unwraps its message again.
						throw new InvocationTargetException(ex, ex.getLocalizedMessage());
					} finally {
						// The monitor is completed even when the fetch throws.
						monitor.done();
					}
				}
			});
		} catch (Exception ex) {
			// Cancellation is rethrown rather than reported, so the user sees no error dialog
			// after cancelling.
			if (ex instanceof InterruptedException) {
				throw new OperationCanceledException(ex.getLocalizedMessage());
			}

			// For a wrapped exception the message of the underlying repository exception is used,
			// otherwise the exception's own message.
			String cause = ex instanceof InvocationTargetException && ex.getCause() != null ?
					ex.getCause().getLocalizedMessage() : ex.getLocalizedMessage();
			
			String message = Messages.NewWorkItemsFromTemplateAction_ERROR_ON_INSTANTIATE_TEMPLATE;
			// When no message is available, only the generic error text is shown, without a
			// reason.
			if (cause != null) {
				message = NLS.bind(Messages.NewWorkItemsFromTemplateAction_ERROR_REASON_INSTANTIATE_TEMPLATE, message, new Object[] {cause});
			}
			
			MessageDialog.openError(activeWindow.getShell(), 
					Messages.NewWorkItemsFromTemplateAction_ERROR_TITLE_INSTANTIATE_TEMPLATE, 
					message);
		}
		// Null means no template was fetched.
		return templates.isEmpty() ? null : templates.get(0);
    }
    
    private void instantiateTemplate(IWorkbenchWindow activeWindow) { 
		try {
			final List<IWorkItemHandle> workItems = new ArrayList<IWorkItemHandle>();
			activeWindow.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					SubMonitor progress = SubMonitor.convert(monitor);
					try {
						progress.beginTask(Messages.NewWorkItemsFromTemplateAction_TASK_FINISH, 2);
						ITeamRepository repo = (ITeamRepository) fProjectArea.getOrigin();
						
						// Empty variable and configuration maps are used because this path is only
						// taken for templates without variables.
						Map<IAttributeVariable, Object> vars = Collections.<IAttributeVariable, Object>emptyMap();
						Map<String, String> configData = Collections.emptyMap();
						
						IWorkItemTemplateClient client = (IWorkItemTemplateClient) repo.getClientLibrary(IWorkItemTemplateClient.class);
					 	WorkItemTemplateHandle tmpltHandle = new WorkItemTemplateHandle(fTemplate.getId(), fProjectArea);
						// The returned ids identify the created work items; a null or empty result
						// skips fetching, and the view then shows no items.
						int[] itemIds = client.instantiateTemplate(tmpltHandle, vars, configData,  progress.newChild(1));
						if (itemIds != null && itemIds.length > 0) {
							IWorkItemClient wiClient = (IWorkItemClient) repo.getClientLibrary(IWorkItemClient.class);
							// The child monitor covers one tick per id; for example, 3 ids give 3
							// ticks, and each iteration reports one. The loop stops early on
							// cancel, so the list may hold only some of the created items.
							IProgressMonitor fetch = progress.newChild(itemIds.length);
							for (int i = 0; i < itemIds.length && !fetch.isCanceled(); i++) {
								workItems.add(wiClient.findWorkItemById(itemIds[i], IWorkItem.DEFAULT_PROFILE, 
										fetch));
								fetch.worked(1);
							}
						}
					} catch (TeamRepositoryException ex) {
						throw new InvocationTargetException(ex, ex.getLocalizedMessage());
					} finally {
						monitor.done();
					}
				}
			});
			// Reached only when the runnable finished without throwing, so failed instantiations
			// are not recorded in the history.
			TemplateInstantiationHistory.getInstance(fProjectArea).addEntry(fTemplate);
			
			// The active window is looked up again after the run; if none is active, the first
			// open window is used.
			IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (w == null) {
				w = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
			}
			WorkItemUI.showWorkItems(w, fProjectArea, fTemplate.getName(), 
					workItems.toArray(new IWorkItemHandle[workItems.size()]));
		} catch (Exception ex) {
			if (ex instanceof InterruptedException) {
				throw new OperationCanceledException(ex.getLocalizedMessage());
			}

			String cause = ex instanceof InvocationTargetException && ex.getCause() != null ?
					ex.getCause().getLocalizedMessage() : ex.getLocalizedMessage();
			
			String message = Messages.NewWorkItemsFromTemplateAction_ERROR_ON_INSTANTIATE_TEMPLATE;
			if (cause != null) {
				message = NLS.bind(Messages.NewWorkItemsFromTemplateAction_ERROR_REASON_INSTANTIATE_TEMPLATE, 
						message, new Object[] {cause});
			}
			
			MessageDialog.openError(activeWindow.getShell(), 
					Messages.NewWorkItemsFromTemplateAction_ERROR_TITLE_INSTANTIATE_TEMPLATE, 
					message);
		}
    }
    
    /**
     * Returns null when the plugin reports no workbench or the workbench has no active window.
     */
    private IWorkbenchWindow getActiveWorkbenchWindow(){
        IWorkbenchWindow activeWindow = null;
        IWorkbench workbench = WorkItemRCPUIPlugin.getDefault().getWorkbench();
        
        if (workbench != null) {
            activeWindow = workbench.getActiveWorkbenchWindow();
        }

        return activeWindow;
    }
}
