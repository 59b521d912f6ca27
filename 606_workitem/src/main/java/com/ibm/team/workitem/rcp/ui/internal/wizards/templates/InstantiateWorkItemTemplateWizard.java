/*
 * Wizard that instantiates a work item template in a project area and then shows the work items it
 * created. Its two pages read and write shared wizard state through package-private accessors: the
 * project area, a cached template list, the selected template and the template variable values.
 * Choosing another template discards any variable values already set. Fetching templates and
 * instantiating both run inside the wizard container with a progress monitor, and fetching logs in
 * to the repository first if needed. On failure, the current page gets an error message and is
 * marked incomplete. A cancellation is turned into an OperationCanceledException.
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class InstantiateWorkItemTemplateWizard extends Wizard implements INewWizard
{

    /**
     * May stay null when no default project area could be found.
     */
    private IProjectAreaHandle                  fProjectArea;
    /**
     * Cache of fetched templates; null until the first fetch.
     */
    private IWorkItemTemplateHandle[]           fAvailableTemplates;
    private IWorkItemTemplateHandle             fSelectedTemplate;
    /**
     * Null until a variable value is first set, and reset to null whenever the selected template
     * changes.
     */
    private Map<IAttributeVariable, Object>     fAttributeVariableValues;
    
    public InstantiateWorkItemTemplateWizard()
    {
        this(getDefaultProjectArea());
    }
    
    public InstantiateWorkItemTemplateWizard(IProjectAreaHandle projectArea)
    {
        if (projectArea != null)
        {
            fProjectArea = projectArea;
        }
        
        setDefaultPageImageDescriptor(ImagePool.INSTANTIATE_WORKITEM_TEMPLATE_WIZARD);
        setWindowTitle(Messages.InstantiateWorkItemTemplateWizard_WIZARD_TITLE);
        // Required because both fetching and finishing call getContainer().run with a progress
        // monitor.
        setNeedsProgressMonitor(true);
    }

    /**
     * {@inheritDoc} 
     */
    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
    }
    
    IProjectAreaHandle getProjectArea()
    {
        return fProjectArea;
    }
    
    void setProjectArea(IProjectAreaHandle prj)
    {
        fProjectArea = prj;
    }
    
    IWorkItemTemplateHandle[] getAvailableTemplates(boolean refresh)
    {
        // Fetches on the first call or when refresh is true; otherwise returns the cached array.
        if (fAvailableTemplates == null || refresh)
        {
            fAvailableTemplates = fetchAvailableTemplates();
        }
        return (fAvailableTemplates != null) ? fAvailableTemplates : new IWorkItemTemplateHandle[0];
    }
    
    IWorkItemTemplateHandle getSelectedTemplate()
    {
        return fSelectedTemplate;
    }
    
    void setSelectedTemplate(IWorkItemTemplateHandle template)
    {
        fSelectedTemplate = template;
        // Values set for the old template's variables are dropped so they cannot leak into the new
        // template.
        fAttributeVariableValues = null;
    }
    
    void setAttributeVariableValue(IAttributeVariable variable, Object value)
    {
        if (fAttributeVariableValues == null)
        {
            fAttributeVariableValues = new HashMap<IAttributeVariable, Object>();
        }
        fAttributeVariableValues.put(variable, value);
    }
    
    Map<IAttributeVariable, Object> getAttributeVariableValues()
    {
        // The empty map is immutable, so callers must add values through setAttributeVariableValue
        // rather than through the returned map.
        return fAttributeVariableValues != null ? fAttributeVariableValues : Collections.<IAttributeVariable, Object>emptyMap();
    }
    
    /**
     * {@inheritDoc} 
     */
    public void addPages()
    {
        // Passes the cached array as it is at page creation, which is null unless
        // getAvailableTemplates has already run.
        super.addPage(new SelectWorkItemTemplatePage(fAvailableTemplates,
                                                     "selectWorkItemTemplatePage",  //$NON-NLS-1$
                                                     Messages.InstantiateWorkItemTemplateWizard_SELECT_TEMPLATE_PAGE_TITLE, 
                                                     null));
        super.addPage(new AssignTemplateVariablesPage( "assignTemplateVariablesPage", //$NON-NLS-1$
                                                      Messages.InstantiateWorkItemTemplateWizard_VARIABLES_PAGE_TITLE, 
                                                      null));
    }

    /**
     * {@inheritDoc} 
     */
    public boolean performFinish()
    {
        try
        {
            final List<IWorkItemHandle> workItems = new ArrayList<IWorkItemHandle>();
            // Runs forked and cancelable. The worker fills workItems, which is read only after run
            // returns.
            getContainer().run(true, true, new IRunnableWithProgress() {

                /**
                 * {@inheritDoc} 
                 */
                public void run(IProgressMonitor mon) throws InvocationTargetException, InterruptedException
                {
                    final SubMonitor progress = SubMonitor.convert(mon);
                    
                    try
                    {
                        // Two units: one after instantiation, one after the created items have
                        // been loaded.
                        progress.beginTask("", 2); //$NON-NLS-1$
                        
                        final Map<IAttributeVariable, Object> vars = (fAttributeVariableValues != null ?
                                fAttributeVariableValues : Collections.<IAttributeVariable, Object>emptyMap());
                        
                        // The repository is taken from the project area's origin, so fProjectArea
                        // must be non-null by the time Finish is pressed.
                        final ITeamRepository repository = (ITeamRepository)fProjectArea.getOrigin();
                        final IWorkItemTemplateClient templateClient = (IWorkItemTemplateClient)repository.getClientLibrary(IWorkItemTemplateClient.class);
                        // Returns the numeric ids of the work items created from the template with
                        // the collected variable values.
                        final int[] itemIDs = templateClient.instantiateTemplate(fSelectedTemplate.getId(), vars, fProjectArea, progress);
                        
                        progress.worked(1);
                        if (itemIDs != null && itemIDs.length > 0)
                        {
                            final IWorkItemClient client = (IWorkItemClient)repository.getClientLibrary(IWorkItemClient.class);
                            final IProgressMonitor sub = new SubProgressMonitor(progress, itemIDs.length);
                            // Loads each created item by id. If cancelled, the loop stops early
                            // and only the items loaded so far are shown. For example, 3 ids with
                            // a cancel after the first leave one item.
                            for (int idx = 0; idx < itemIDs.length && !sub.isCanceled(); idx++)
                            {
                                workItems.add(client.findWorkItemById(itemIDs[idx], IWorkItem.DEFAULT_PROFILE, sub));
                                sub.worked(1);
                            }
                        }
                        progress.worked(1);
                    }
                    catch (TeamRepositoryException ex)
                    {
                        // Wrapped so it leaves run as an InvocationTargetException. The catch
                        // below reports the cause's message.
                        throw new InvocationTargetException(ex, ex.getLocalizedMessage());
                    }
                    finally
                    {
                        progress.done();
                    }
                }
            });
            
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            // When no window is active, the first open workbench window is used.
            if (window == null)
            {
                window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
            }

            WorkItemUI.showWorkItems(window, fProjectArea, fSelectedTemplate.getName(), workItems.toArray(new IWorkItemHandle[workItems.size()]));
            return true;
        }
        catch (Exception ex)
        {
            // Cancellation leaves performFinish as an OperationCanceledException instead of a page
            // error.
            if (ex instanceof InterruptedException)
            {
                throw new OperationCanceledException(ex.getLocalizedMessage());
            }
            
            final WizardPage curPage = (WizardPage)getContainer().getCurrentPage();
            if (curPage != null)
            {
                // Prefers the wrapped cause's message. For example, a wrapped
                // TeamRepositoryException with message "X" gives reason "X", which is bound into
                // the reason message. A null reason falls back to the generic message.
                String reason = (ex instanceof InvocationTargetException && ex.getCause() != null) ? ex.getCause().getLocalizedMessage() : ex.getLocalizedMessage();
                if (reason == null)
                {
                    curPage.setErrorMessage(Messages.InstantiateWorkItemTemplateWizard_ERROR_ON_INSTANTIATE_TEMPLATE);
                }
                else
                {
                    curPage.setErrorMessage(NLS.bind(Messages.InstantiateWorkItemTemplateWizard_ERROR_REASON_INSTANTIATE_TEMPLATE, Messages.InstantiateWorkItemTemplateWizard_ERROR_ON_INSTANTIATE_TEMPLATE, new Object[]{reason}));
                }
                // The wizard stays open because false is returned after this.
                curPage.setPageComplete(false);
            }
        }
        return false;
    }


    /**
     * {@inheritDoc} 
     */
    public boolean canFinish()
    {
        // if template is without any variables we can finish if the user has selected one
        if (fSelectedTemplate != null && !fSelectedTemplate.hasVariables())
        {
            return true;
        }
        
        // Otherwise Finish depends on the pages' completion.
        return super.canFinish();
    }
    
    /**
     * Clears the error message on every page. Each page is cast to WizardPage, so all pages must
     * be WizardPages.
     */
    void resetErrorMessage()
    {
        final IWizardPage[] pages = getPages();
        if (pages != null)
        {
            for (IWizardPage cur : pages)
            {
                ((WizardPage)cur).setErrorMessage(null);
            }
        }
    }
    
    /**
     * Marks every page incomplete, so super.canFinish() is false until the pages complete again. A
     * selected template with no variables still allows Finish through canFinish.
     */
    void resetPageCompletion()
    {
        final IWizardPage[] pages = getPages();
        if (pages != null)
        {
            for (IWizardPage cur : pages)
            {
                ((WizardPage)cur).setPageComplete(false);
            }
        }
    }
    
    private IWorkItemTemplateHandle[] fetchAvailableTemplates()
    {
        // A set, so handles that are equal are kept once.
        final Set<IWorkItemTemplateHandle> result = new HashSet<IWorkItemTemplateHandle>();
        try
        {
            getContainer().run(true, true, new IRunnableWithProgress() {

                /**
                 * {@inheritDoc} 
                 */
                public void run(IProgressMonitor mon) throws InvocationTargetException, InterruptedException
                {
                    final SubMonitor progress = SubMonitor.convert(mon);
                    
                    try
                    {
                        // Three units: login, listing the template ids, and loading each template.
                        progress.beginTask("", 3); //$NON-NLS-1$
                        
                        ensureValidLogin(progress);
                        progress.worked(1);
                        final ITeamRepository repository = (ITeamRepository)fProjectArea.getOrigin();
                        
                        final IWorkItemTemplateClient templateClient = (IWorkItemTemplateClient)repository.getClientLibrary(IWorkItemTemplateClient.class);
                        
                        final String[] templIDs = templateClient.getAvailableTemplates(fProjectArea, progress);
                        progress.worked(1);
                        IProgressMonitor sub = new SubProgressMonitor(progress, templIDs.length);
                        for (String curID : templIDs)
                        {
                            // On cancel the loop stops, and the templates loaded so far are still
                            // returned.
                            if (sub.isCanceled())
                            {
                                break;
                            }
                            final IWorkItemTemplateHandle curTempl = templateClient.getTemplate(curID, fProjectArea, sub);
                            // Ids that resolve to no template are skipped.
                            if (curTempl != null)
                            {
                                result.add(curTempl);
                            }
                            sub.worked(1);
                        }
                        sub.done();
                        progress.worked(1);
                    }
                    catch (final TeamRepositoryException ex)
                    {
                        throw new InvocationTargetException(ex, ex.getLocalizedMessage());
                    }
                    finally
                    {
                        progress.done();
                    }
                }

                // Fails with the fetching error when no project area is set. Otherwise it logs in
                // only if the repository is not already logged in.
                private void ensureValidLogin(IProgressMonitor monitor) throws TeamRepositoryException
                {
                    if (fProjectArea == null)
                    {
                        throw new TeamRepositoryException(Messages.InstantiateWorkItemTemplateWizard_ERROR_ON_FETCHING_TEMPLATES);
                    }
            
                    final IProgressMonitor subMon = new SubProgressMonitor(monitor, 1);
                    final ITeamRepository repo = (ITeamRepository)fProjectArea.getOrigin();
                    if (!repo.loggedIn())
                    {
                        repo.login(subMon);
                    }
                    subMon.done();
                }
            });
        }
        catch (Exception ex)
        {
            if (ex instanceof InterruptedException)
            {
                throw new OperationCanceledException(ex.getLocalizedMessage());
            }
            
            final WizardPage curPage = (WizardPage)getContainer().getCurrentPage();
            if (curPage != null)
            {
                // A fetch failure shows only a generic message, without the underlying reason.
                curPage.setErrorMessage(Messages.InstantiateWorkItemTemplateWizard_ERROR_ON_FETCHING_TEMPLATES);
                curPage.setPageComplete(false);
            }
        }
        
        // Never null. The array may be empty or partial after a failure or cancel, and its order
        // follows the HashSet, which is unspecified.
        return result.toArray(new IWorkItemTemplateHandle[result.size()]);
    }
    
    /**
     * Tries the default project area first, then the fallback. The result may still be null.
     */
    private static IProjectAreaHandle getDefaultProjectArea()
    {
        IProjectAreaHandle result = ConnectedProjectAreas.getInstance().getDefaultProjectArea(true);
        if (result == null)
        {
            result = ConnectedProjectAreas.getInstance().getDefaultProjectAreaFallback(true);
        }
        
        return result;
    }
}
