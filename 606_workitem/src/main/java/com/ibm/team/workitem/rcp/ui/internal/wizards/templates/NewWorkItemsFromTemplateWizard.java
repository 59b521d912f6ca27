/*
 * Drives a wizard that creates work items from a template in a project area. It collects the
 * chosen template, attribute variable values and parameter values through its setters.
 * performFinish then instantiates the template in a cancelable background run, loads each created
 * work item and notifies the registered creation listeners. It then shows the items in a workbench
 * window and records the template in the project area's instantiation history. The project area
 * must be set before finishing, because performFinish takes the repository from it.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemTemplateClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.template.IAttributeVariable;
import com.ibm.team.workitem.common.template.IWorkItemTemplateHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.ConnectedProjectAreas;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NewWorkItemsFromTemplateWizard
extends Wizard
implements INewWizard, INewWorkItemsFromTemplateWizard {
    /**
     * Notified in registration order, only after the background run returns without an exception;
     * a failed finish notifies no one.
     */
    private final List<IWorkItemCreationListener> fWorkItemCreationListeners = new ArrayList<IWorkItemCreationListener>();
    private IProjectAreaHandle fProjectArea;
    private IWorkItemTemplateHandle fSelectedTemplate;
    /**
     * Stays null until a value is set; null means no values were collected, and performFinish then
     * passes an empty map.
     */
    private Map<IAttributeVariable, Object> fAttributeVariableValues;
    private Map<String, String> fParameterValues;
    /**
     * Replaced with a fresh list at each finish attempt and null before the first one; after
     * cancellation it may hold only some of the created items.
     */
    private List<IWorkItemHandle> fNewWorkItems;
    /**
     * When true, choosing a template discards the collected values; when false, preset values
     * survive and canFinish accepts any selected template.
     */
    private boolean fPromptForAttributeVariableValues = true;
    /**
     * Read only in addPages, so it must be set before the pages are added.
     */
    private boolean fUserCanSelectProjectArea = true;

    public NewWorkItemsFromTemplateWizard() {
        // May pass null if neither the default lookup nor its fallback finds a project area.
        this(NewWorkItemsFromTemplateWizard.getDefaultProjectArea());
    }

    public NewWorkItemsFromTemplateWizard(IProjectAreaHandle projectArea) {
        this.fProjectArea = projectArea;
        this.setDefaultPageImageDescriptor(ImagePool.NEW_WORKITEMS_FROM_TEMPLATE_WIZARD);
        this.setWindowTitle(Messages.InstantiateWorkItemTemplateWizard_WIZARD_TITLE);
        // Needed because performFinish runs its work through the container with a progress
        // monitor.
        this.setNeedsProgressMonitor(true);
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    @Override
    public IProjectAreaHandle getProjectArea() {
        return this.fProjectArea;
    }

    @Override
    public void setProjectArea(IProjectAreaHandle prj) {
        this.fProjectArea = prj;
    }

    @Override
    public IWorkItemTemplateHandle getSelectedTemplate() {
        return this.fSelectedTemplate;
    }

    @Override
    public void setSelectedTemplate(IWorkItemTemplateHandle template) {
        this.fSelectedTemplate = template;
        // Example: a caller sets prompting to false, sets variable values, then selects a
        // template; the values are kept and used at finish.
        if (this.fPromptForAttributeVariableValues) {
            this.fAttributeVariableValues = null;
            this.fParameterValues = null;
        }
    }

    public void setAttributeVariableValue(IAttributeVariable variable, Object value) {
        if (this.fAttributeVariableValues == null) {
            this.fAttributeVariableValues = new HashMap<IAttributeVariable, Object>();
        }
        this.fAttributeVariableValues.put(variable, value);
    }

    public void setParameterValue(String parameterName, String value) {
        if (this.fParameterValues == null) {
            this.fParameterValues = new HashMap<String, String>();
        }
        this.fParameterValues.put(parameterName, value);
    }

    public Map<String, String> getParameterValues() {
        // When nothing was set, a new empty map is returned and changes to it are not stored in
        // the wizard.
        return this.fParameterValues == null ? new HashMap<String, String>() : this.fParameterValues;
    }

    Map<IAttributeVariable, Object> getAttributeVariableValues() {
        // The empty case returns an immutable map, so callers must not write to the result.
        return this.fAttributeVariableValues != null ? this.fAttributeVariableValues : Collections.<IAttributeVariable, Object>emptyMap();
    }

    @Override
    public void setPromptForAttributeVariableValues(boolean mustPrompt) {
        this.fPromptForAttributeVariableValues = mustPrompt;
    }

    @Override
    public boolean getPromptForAttributeVariableValues() {
        return this.fPromptForAttributeVariableValues;
    }

    public void setUserCanSelectProjectArea(boolean makeSelectable) {
        this.fUserCanSelectProjectArea = makeSelectable;
    }

    public List<IWorkItemHandle> getNewWorkItems() {
        return this.fNewWorkItems;
    }

    public void addListener(IWorkItemCreationListener listener) {
        this.fWorkItemCreationListeners.add(listener);
    }

    public void removeListener(IWorkItemCreationListener listener) {
        this.fWorkItemCreationListeners.remove(listener);
    }

    @Override
    public void addPages() {
        SelectWorkItemTemplatePage firstPage = new SelectWorkItemTemplatePage("selectWorkItemTemplatePage", Messages.InstantiateWorkItemTemplateWizard_SELECT_TEMPLATE_PAGE_TITLE, null);
        // Disables the project choice on the first page when the caller fixed the project area.
        firstPage.setEnableProjectCombo(this.fUserCanSelectProjectArea);
        AssignTemplateVariablesPage secondPage = new AssignTemplateVariablesPage("assignTemplateVariablesPage", Messages.InstantiateWorkItemTemplateWizard_VARIABLES_PAGE_TITLE, null);
        super.addPage(firstPage);
        super.addPage(secondPage);
    }

    @Override
    public boolean performFinish() {
        try {
            // Reset before the run so a retried finish does not keep items from an earlier
            // attempt.
            this.fNewWorkItems = new ArrayList<IWorkItemHandle>();
            // Forks the runnable off the UI thread and allows cancellation; exceptions it throws
            // come back out of run and are handled below.
            this.getContainer().run(true, true, new IRunnableWithProgress(){

                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    SubMonitor progress = SubMonitor.convert(monitor);
                    try {
                        // Instantiation gets one tick; fetching the items gets a child sized to
                        // the number of created items.
                        progress.beginTask(Messages.InstantiateWorkItemTemplateWizard_TASK_FINISH, 2);
                        Map<IAttributeVariable, Object> vars = NewWorkItemsFromTemplateWizard.this.fAttributeVariableValues != null ? NewWorkItemsFromTemplateWizard.this.fAttributeVariableValues : Collections.<IAttributeVariable, Object>emptyMap();
                        Map<String, String> parameters = NewWorkItemsFromTemplateWizard.this.fParameterValues != null ? NewWorkItemsFromTemplateWizard.this.fParameterValues : Collections.<String, String>emptyMap();
                        // Throws NullPointerException if no project area is set, which ends up in
                        // the catch below as a generic error.
                        ITeamRepository repository = (ITeamRepository)NewWorkItemsFromTemplateWizard.this.fProjectArea.getOrigin();
                        IWorkItemTemplateClient templateClient = (IWorkItemTemplateClient)repository.getClientLibrary(IWorkItemTemplateClient.class);
                        // Returns the ids of the created work items; null or empty skips fetching,
                        // leaving an empty list.
                        int[] itemIDs = templateClient.instantiateTemplate(NewWorkItemsFromTemplateWizard.this.fSelectedTemplate, vars, parameters, progress.newChild(1));
                        if (itemIDs != null && itemIDs.length > 0) {
                            IWorkItemClient client = (IWorkItemClient)repository.getClientLibrary(IWorkItemClient.class);
                            IProgressMonitor sub = progress.newChild(itemIDs.length);
                            int idx = 0;
                            // Cancellation stops fetching without throwing, so the items fetched
                            // so far are still announced and shown below.
                            while (idx < itemIDs.length && !sub.isCanceled()) {
                                NewWorkItemsFromTemplateWizard.this.fNewWorkItems.add(client.findWorkItemById(itemIDs[idx], IWorkItem.FULL_PROFILE, sub));
                                sub.worked(1);
                                ++idx;
                            }
                        }
                    }
                    catch (TeamRepositoryException ex) {
                        // Wrapping lets the container pass the repository error out of run; the
                        // catch below shows the cause's message.
                        throw new InvocationTargetException(ex, ex.getLocalizedMessage());
                    }
                    finally {
                        // Runs on success, failure and cancellation alike.
                        monitor.done();
                    }
                }
            });
            // Runs on the calling thread after the background work has fully finished.
            ListIterator<IWorkItemCreationListener> iterator = this.fWorkItemCreationListeners.listIterator();
            while (iterator.hasNext()) {
                IWorkItemCreationListener listener = iterator.next();
                listener.workItemCreationFinished();
            }
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            // With no active window, the first open workbench window is used instead.
            if (window == null) {
                window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
            }
            WorkItemUI.showWorkItems(window, this.fProjectArea, this.fSelectedTemplate.getName(), this.fNewWorkItems.toArray(new IWorkItemHandle[this.fNewWorkItems.size()]));
        }
        catch (Exception ex) {
            // The container throws InterruptedException when the run is canceled; it leaves this
            // method as OperationCanceledException instead of becoming a page error.
            if (ex instanceof InterruptedException) {
                throw new OperationCanceledException(ex.getLocalizedMessage());
            }
            WizardPage curPage = (WizardPage)this.getContainer().getCurrentPage();
            if (curPage != null) {
                // Example: a wrapped TeamRepositoryException with the message "x" yields reason
                // "x"; if no message exists, the plain error text is used instead.
                String reason = ex instanceof InvocationTargetException && ex.getCause() != null ? ex.getCause().getLocalizedMessage() : ex.getLocalizedMessage();
                if (reason == null) {
                    curPage.setErrorMessage(Messages.InstantiateWorkItemTemplateWizard_ERROR_ON_INSTANTIATE_TEMPLATE);
                } else {
                    curPage.setErrorMessage(NLS.bind(Messages.InstantiateWorkItemTemplateWizard_ERROR_REASON_INSTANTIATE_TEMPLATE, Messages.InstantiateWorkItemTemplateWizard_ERROR_ON_INSTANTIATE_TEMPLATE, new Object[]{reason}));
                }
                // Marking the page incomplete keeps Finish disabled until the page is completed
                // again.
                curPage.setPageComplete(false);
            }
            // Returning false keeps the wizard open so the user can adjust and retry.
            return false;
        }
        // Reached only on success, so failed or canceled attempts are not recorded.
        TemplateInstantiationHistory.getInstance(this.fProjectArea).addEntry(new TemplateInstantiationHistory.TemplateHistoryEntry(this.fSelectedTemplate));
        return true;
    }

    @Override
    public boolean canFinish() {
        // Example: a template with variables but prompting turned off can finish right away; with
        // prompting on, the pages must be complete.
        if (this.fSelectedTemplate != null) {
            // A template with no variables and no parameters needs no values, so Finish is allowed
            // as soon as it is selected.
            if (!this.fSelectedTemplate.hasVariables() && !this.fSelectedTemplate.hasTemplateParameters()) {
                return true;
            }
            if (!this.fPromptForAttributeVariableValues) {
                return true;
            }
        }
        return super.canFinish();
    }

    void resetErrorMessage() {
        // The cast below assumes every page is a WizardPage, which holds for the two pages added
        // in addPages.
        IWizardPage[] pages = this.getPages();
        if (pages != null) {
            for (IWizardPage cur : pages) {
                ((WizardPage)cur).setErrorMessage(null);
            }
        }
    }

    void resetPageCompletion() {
        // Clearing completion on all pages forces each one to be completed again before Finish is
        // offered.
        IWizardPage[] pages = this.getPages();
        if (pages != null) {
            for (IWizardPage cur : pages) {
                ((WizardPage)cur).setPageComplete(false);
            }
        }
    }

    private static IProjectAreaHandle getDefaultProjectArea() {
        // The true argument is passed to both the primary lookup and the fallback; the fallback is
        // tried only when the primary lookup returns null.
        IProjectAreaHandle result = ConnectedProjectAreas.getInstance().getDefaultProjectArea(true);
        if (result == null) {
            result = ConnectedProjectAreas.getInstance().getDefaultProjectAreaFallback(true);
        }
        return result;
    }
}
