/*
 * Creates and saves a new iteration plan, optionally creating work items from a template as well.
 * init seeds the shared wizard context from the first selected navigator element, and adds a plan
 * details page and a template selection page. performFinish runs on a forked worker thread. If
 * Finish is pressed on the template page and a template is chosen, it instantiates that template
 * first. It then calls createPlan, which saves the record built by the plan page. Finally it opens
 * the saved plan on the UI thread. The fCanFinish flag carries the outcome of the last finish into
 * both canFinish and performFinish's return value.
 */
package com.ibm.team.apt.internal.ide.ui.wizards;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.ide.ui.PlanningUI;
import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanSaveResult;
import com.ibm.team.apt.internal.client.IterationPlanWizardContext;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.IStore;
import com.ibm.team.apt.internal.common.PlanConfigurationStore;
import com.ibm.team.apt.internal.ide.core.PlanAddedEvent;
import com.ibm.team.apt.internal.ide.core.PlanModel;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.navigator.AbstractIterationFolder;
import com.ibm.team.apt.internal.ide.ui.navigator.DevelopmentLineFolder;
import com.ibm.team.apt.internal.ide.ui.navigator.PlanningDomainFolder;
import com.ibm.team.apt.internal.ide.ui.util.ExceptionHandler;
import com.ibm.team.apt.internal.ide.ui.util.TeamRunnable;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemTemplateClient;
import com.ibm.team.workitem.common.internal.template.AttributeVariable;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.template.IAttributeVariable;
import com.ibm.team.workitem.common.template.ITemplateAttributeIdentifiers;
import com.ibm.team.workitem.common.template.ITemplateTypeIdentifiers;
import com.ibm.team.workitem.common.template.IWorkItemTemplateHandle;
import com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker;
import com.ibm.team.workitem.rcp.ui.internal.wizards.templates.INewWorkItemsFromTemplateWizard;
import com.ibm.team.workitem.rcp.ui.internal.wizards.templates.SelectWorkItemTemplatePage;
import com.ibm.team.workitem.rcp.ui.internal.wizards.templates.TemplateInstantiationHistory;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Creates a new iteration plan.
 * 
 */
public class NewIterationPlanWizard extends AbstractIterationPlanWizard implements INewWizard, INewWorkItemsFromTemplateWizard {

    /**
     * Holds the page whose context and computed record drive plan creation, template variables and
     * the team member area lookup.
     */
    private AbstractIterationPlanWizardPage fNewIterationPlanPage;
    private IWorkbench fWorkbench;
    private IWorkItemTemplateHandle fSelectedTemplate;
    /**
     * Set by createPlan from the owner's project area and refreshed by getProjectArea; the
     * template history entry is keyed by whatever value it holds at that moment.
     */
    private IProjectAreaHandle fProjectAreaHandle;
    /**
     * Assigned only when the save status is OK; the UI runnable in performFinish opens an editor
     * only when this is non-null.
     */
    private IIterationPlanRecord fPlanIterationRecord;
    /**
     * Starts true, becomes false after a repository or invocation failure in performFinish, and is
     * returned by both canFinish and performFinish.
     */
    private boolean fCanFinish = true;

    public NewIterationPlanWizard() {
        // The context is built from all connected project areas so the wizard works without a
        // selection.
        this(new IterationPlanWizardContext(ProjectAreaPicker.getAllConnectedProjectAreas(true)));
    }

    public NewIterationPlanWizard(IterationPlanWizardContext context) {
        super(context);
        setWindowTitle(Messages.NewIterationPlanWizard_NEW_PLAN);
    }

    @Override
    public boolean needsProgressMonitor() {
        return true;
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        // Kept so the active page can be looked up when the saved plan is opened after finish.
        fWorkbench = workbench;
        if (selection != null) {
            // The selection is applied before super.init and before the has... checks below, so
            // those checks see the values taken from the selection.
            processSelection(selection);
        }
        super.init(workbench, selection);
        if (!hasTeamRepository()) {
            fRepositorySelectionPage.setMessage(Messages.NewIterationPlanWizard_MSG_CONNECT_TO_REPOSITORY, IMessageProvider.WARNING);
        }
        if (!hasProjectArea() && hasMultipleTeamRepositories()) {
            // With no project area and several repositories, this replaces any warning set just
            // above on the same repository page.
            fRepositorySelectionPage.setMessage(Messages.NewIterationPlanWizard_MSG_CONNECT_TO_PROJECT_AREA_SELECTION_REPOSITORY, IMessageProvider.WARNING);
        }
        if (!hasProjectArea() && !hasMultipleTeamRepositories()) {
            fProjectAreaSelectionPage.setMessage(Messages.NewIterationPlanWizard_MSG_CONNECT_TO_PROJECT_AREA, IMessageProvider.WARNING);
        }
        
        // Created after the context has been seeded, so the page starts from the selection's
        // iteration, line or area.
        fNewIterationPlanPage = new NewIterationPlanWizardPage(fWizardContext);
      
        addPage(fNewIterationPlanPage);
        SelectWorkItemTemplatePage selectTemplatePage = new SelectWorkItemTemplatePage("selectWorkItemTemplatePage", Messages.NewIterationPlanWizard_SELECT_TEMPLATE_PAGE_TITLE, null);    //$NON-NLS-1$
        // The project area is not chosen on the template page; it comes from this wizard through
        // getProjectArea.
        selectTemplatePage.setEnableProjectCombo(false);
        addPage(selectTemplatePage);
        
        setImageForAllPages(ImagePool.WIZBAN_CRT_ITERATION_PLAN);
    }
    
    /**
     * Only the first selected element counts. Each recognized type first clears the context and
     * then fills in what that element provides. An unrecognized type leaves the context as the
     * constructor built it.
     */
    private void processSelection(IStructuredSelection selection) {
        Object element = selection.getFirstElement();
        if (element instanceof AbstractIterationFolder) {
            fWizardContext.clear();
            IIteration iteration = ((AbstractIterationFolder) element).getIteration();
            fWizardContext.setIteration(iteration);
        } else if (element instanceof DevelopmentLineFolder) {
            fWizardContext.clear();
            DevelopmentLineFolder folder = (DevelopmentLineFolder) element;
            fWizardContext.setDevelopmentLineHandle(folder.getDevelopmentLine());
        } else if (element instanceof PlanningDomainFolder) {
            fWizardContext.clear();
            // A planning domain folder is reduced to its subtree root's category element, handled
            // the same way as a selected DomainSubtreeRoot.
            Object categoryElement = ((PlanningDomainFolder) element).getRoot().getDomainSubtreeRoot().getCategoryElement();
            processCategoryElement(categoryElement);
        } else if (element instanceof IProjectAreaHandle) {
            fWizardContext.clear();
            IProjectAreaHandle projectArea = (IProjectAreaHandle) element;
            fWizardContext.setProjectArea(projectArea);
        } else if (element instanceof DomainSubtreeRoot) {
            fWizardContext.clear();
            Object categoryElement = ((DomainSubtreeRoot) element).getCategoryElement();
            processCategoryElement(categoryElement);
        } else if (element instanceof ITeamArea) {
            fWizardContext.clear();
            ITeamArea teamArea = (ITeamArea) element;
            // A team area sets both the project area and the plan owner.
            fWizardContext.setProjectArea(teamArea.getProjectArea());
            fWizardContext.setTeamMemberArea(teamArea);
        } else if (element instanceof IIterationPlanRecord) {
            fWizardContext.clear();
            IIterationPlanRecord plan = (IIterationPlanRecord) element;
            // The owner is taken only from the item manager's shared cache; when it is not known
            // there, the context stays cleared and the plan's iteration is not used either.
            IProcessArea pa = (IProcessArea) ((ITeamRepository) plan.getOrigin()).itemManager().getSharedItemIfKnown(plan.getOwner());
            if (pa != null) {
                fWizardContext.setIteration(plan.getIteration());
                fWizardContext.setProjectArea(pa.getProjectArea());
                fWizardContext.setTeamMemberArea(pa);
            }
        }
    }


    /**
     * Handles a project area handle directly; a team area handle only when its item is already
     * cached; any other element leaves the context cleared.
     */
    private void processCategoryElement(Object categoryElement) {
        if (categoryElement instanceof IProjectAreaHandle) {
            fWizardContext.setProjectArea((IProjectAreaHandle) categoryElement);
        } else if (categoryElement instanceof ITeamAreaHandle) {
            ITeamAreaHandle handle = (ITeamAreaHandle) categoryElement;
            ITeamArea teamArea = (ITeamArea) ((ITeamRepository) handle.getOrigin()).itemManager().getSharedItemIfKnown(handle);
                
            if (teamArea != null) {
                fWizardContext.setProjectArea(teamArea.getProjectArea());
                fWizardContext.setTeamMemberArea(teamArea);
            }
        }
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canFinish() {
        // we can only finish if all pages except the template selection page are complete
        for (IWizardPage page: getPages()) {
            if (!page.isPageComplete() && !(page instanceof SelectWorkItemTemplatePage)) {
                return false;
            }
        }
        // Even with every required page complete, a failed earlier finish keeps Finish disabled.
        return fCanFinish;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean performFinish() {
        try {
            // The runnable is forked and cancelable, so it runs off the UI thread; every widget
            // update inside it is posted through UI.asyncExec or UI.syncExec.
            getContainer().run(true, true, new TeamRunnable() {
                @Override
                protected void execute(IProgressMonitor monitor) throws TeamRepositoryException, InvocationTargetException, InterruptedException {
                    monitor.beginTask(Messages.NewIterationPlanWizard_MONITOR_CREATE_PLAN, IProgressMonitor.UNKNOWN);
                    // The shell is captured once so the later UI runnables report errors against
                    // the same window.
                    final Shell shell = getShell();
                    try {
                        // The template is instantiated only when Finish is pressed on the template
                        // page with a template chosen. A failure here throws before createPlan, so
                        // no plan is created.
                        if (getContainer().getCurrentPage() instanceof SelectWorkItemTemplatePage) {
                        	if (fSelectedTemplate != null) {
                        		instantiateWorkItemTemplate(monitor);
                        	}
                        }
                        createPlan(monitor);
                        // A completed createPlan resets the flag, so a retry after an earlier
                        // failure can close the wizard.
                        fCanFinish = true;
                    } catch (TeamRepositoryException e) {
                        fCanFinish = false;
                        // The error dialog is posted to the UI thread because this code runs on
                        // the worker thread.
                        UI.asyncExec(shell, new Runnable() {
                            @Override
                            public void run() {
                                ExceptionHandler.handle(e, shell, Messages.NewIterationPlanWizard_ERR_PLAN_CREATION, null);
                            }
                        });
                    } finally {
                        monitor.done();
                        // Runs on success and failure alike: it opens the plan if one was saved
                        // and refreshes the buttons so canFinish's updated flag takes effect.
                        UI.asyncExec(shell, new Runnable() {
                            @Override
                            public void run() {
                                if (fPlanIterationRecord != null) {
                                    PlanningUI.openIterationPlanEditor(fPlanIterationRecord, fWorkbench.getActiveWorkbenchWindow().getActivePage());
                                }
                                getContainer().updateButtons();
                            }
                        });
                    }
                }                
            });
        } catch (InvocationTargetException e) {
            // Other failures from the runnable arrive wrapped in InvocationTargetException; a
            // cancel (InterruptedException) leaves fCanFinish unchanged.
            ExceptionHandler.handle(e, getShell(), Messages.NewIterationPlanWizard_ERR_PLAN_CREATION, e.getLocalizedMessage());
            fCanFinish = false;
        } catch (InterruptedException e) {
            // ignore
        }
        return fCanFinish;
    }

	/**
	 * Fully fetches the owner and then its project area, and registers that area as connected if
	 * the registry does not list it yet. It saves the page's record with a store in explicit
	 * ranking mode. An OK status fires a PlanAddedEvent and keeps the saved record; an ERROR
	 * status marks the plan page incomplete with the status details; other severities do neither.
	 */
	private void createPlan(IProgressMonitor monitor) throws TeamRepositoryException {
        IIterationPlanRecord plan = fNewIterationPlanPage.getResult();
        ITeamRepository teamRepository = fNewIterationPlanPage.getContext().getTeamRepository();
		final IItemManager itemManager = teamRepository.itemManager();
		// Make sure that the owner's project area is loaded.
		IProcessAreaHandle teamMemberAreaHandle = fNewIterationPlanPage.getContext().getTeamMemberArea();
		// The owner is fetched in full because only the complete item exposes its project area.
		IProcessArea teamMemberArea = (IProcessArea) itemManager.fetchCompleteItem(teamMemberAreaHandle, IItemManager.DEFAULT, monitor);
        fProjectAreaHandle = teamMemberArea.getProjectArea();
        IProjectArea projectArea = (IProjectArea) itemManager.fetchCompleteItem(fProjectAreaHandle, IItemManager.DEFAULT, monitor);
        if (!ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(teamRepository, false).contains(fProjectAreaHandle)) {
        	ConnectedProjectAreaRegistry.getDefault().addConnectedProjectArea(projectArea);
        }        
        IIterationPlanClient client = PlanningClientPlugin.getIterationPlanClient(teamRepository);
        IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(fProjectAreaHandle);
        IStore store = fNewIterationPlanPage.getContext().getAuxiliaryDataStore();
        // Without a store from the context, a new store is created from null content through the
        // project area's auditable client.
        if (store == null) {
        	IContent content = null;
			store = IStore.FACTORY.createStore(content, auditableClient, monitor);
        }
        PlanConfigurationStore planConfigurationStore = new PlanConfigurationStore(store);
        // The ranking mode is written into the store before create, so it is saved along with the
        // plan.
        planConfigurationStore.setRankingMode("explicit");   // use explicit ranking //$NON-NLS-1$

        IterationPlanSaveResult saveResult = ((IterationPlanClient) client).create(plan, store, monitor);
        if (saveResult.getStatus().getSeverity() == IStatus.OK) {
            IIterationPlanRecord savedPlan = saveResult.getPlanRecord();
             PlanModel.INSTANCE.firePlanEvent(new PlanAddedEvent(teamRepository, savedPlan));

        	fPlanIterationRecord = savedPlan;
        } else if (saveResult.getStatus().getSeverity() == IStatus.ERROR) {
            // syncExec blocks the worker until the page shows the error, before the finally block
            // in performFinish runs.
            UI.syncExec(fNewIterationPlanPage.getControl(), new Runnable() {
                @Override
                public void run() {
                    fNewIterationPlanPage.setPageComplete(false);
                    fNewIterationPlanPage.setMessage(saveResult.getStatus().getDetails(), DialogPage.ERROR);
                }
            });
        }
	}
	
	/**
	 * Builds the category and iteration values, instantiates the selected template through the
	 * repository's template client, and records the template in the project area's history. Any
	 * repository failure is rethrown as a new TeamRepositoryException that carries only a message,
	 * so performFinish shows it as a plan creation error.
	 */
	private void instantiateWorkItemTemplate (IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			monitor.subTask(Messages.NewIterationPlanWizard_MSG_INSTANTIATE_WORK_ITEM_TEMPLATE);
			Map<IAttributeVariable, Object> vars = initAttributeVariableValues(monitor);
			ITeamRepository repository = fNewIterationPlanPage.getContext().getTeamRepository();
			IWorkItemTemplateClient templateClient = (IWorkItemTemplateClient) repository.getClientLibrary(IWorkItemTemplateClient.class);
			templateClient.instantiateTemplate(fSelectedTemplate, vars, null, monitor);
	        TemplateInstantiationHistory.getInstance(fProjectAreaHandle).addEntry(new TemplateInstantiationHistory.TemplateHistoryEntry(fSelectedTemplate));
		} catch (TeamRepositoryException e) {
			String reason = e.getLocalizedMessage();
			// A null reason gives the plain message; otherwise the reason is bound after the plain
			// message, e.g. reason "denied" yields the reason template filled with both.
			String message = reason == null ? Messages.NewIterationPlanWizard_ERROR_ON_INSTANTIATE_TEMPLATE : 
				NLS.bind(Messages.NewIterationPlanWizard_ERROR_REASON_INSTANTIATE_TEMPLATE, Messages.NewIterationPlanWizard_ERROR_ON_INSTANTIATE_TEMPLATE, new Object[]{ reason } );
			throw new TeamRepositoryException (message);
		}
	}
	
	/**
	 * Supplies exactly two template variables. The category lookup runs first, so an area without
	 * categories fails before the iteration is fetched.
	 */
	private Map<IAttributeVariable, Object> initAttributeVariableValues (IProgressMonitor monitor) throws TeamRepositoryException {
		Map<IAttributeVariable, Object> varValues = new HashMap<IAttributeVariable, Object>();
		IAttributeVariable categoryAttribute = new AttributeVariable(ITemplateAttributeIdentifiers.WORKITEM_CATEGORY, ITemplateTypeIdentifiers.CATEGORY);
		IAttributeVariable iterationAttribute = new AttributeVariable(ITemplateAttributeIdentifiers.WORKITEM_ITERATION, ITemplateTypeIdentifiers.ITERATION);
        
		ICategory categoryValue = getCategoryValue();
		IIterationHandle iterationHandle = fNewIterationPlanPage.getContext().getIteration();
		// The template needs the full iteration item, not the handle held by the context.
		IIteration iterationValue = (IIteration) resolveItem(iterationHandle, monitor);
		
		varValues.put(categoryAttribute, categoryValue);
		varValues.put(iterationAttribute, iterationValue);
		
		return varValues;
	}
	
	private ICategory getCategoryValue () throws TeamRepositoryException {
		ICategory categoryValue = null;
		IterationPlanWizardContext context = fNewIterationPlanPage.getContext();
		IWorkItemClient workItemClient = PlanningClientPlugin.getWorkItemClient(context.getTeamRepository());
		// Categories come from the plan owner's process area using the default profile.
		List<ICategory> categories = workItemClient.findCategoriesOfProcessArea(context.getTeamMemberArea(), ICategory.DEFAULT_PROFILE, null);
		
		// Pick the category with the smallest id; an unassigned pick is replaced by the next category.
		for (ICategory category : categories) {
			// Trace with ids [U unassigned "5", X "3", Y "1"]: U is taken first, X replaces it
			// because U is unassigned, then Y replaces X because "1" compares below "3". A list
			// holding only an unassigned category returns that category.
			if (categoryValue != null && !categoryValue.isUnassigned()) {
				if (category.getCategoryId().compareTo(categoryValue.getCategoryId()) < 0) {
					categoryValue = category;
				}
			} else {
				categoryValue = category;
			}
		}
		
		// An empty category list ends here, which makes performFinish skip plan creation and
		// disable Finish.
		if (categoryValue == null) {
			throw new TeamRepositoryException(Messages.NewIterationPlanWizard_TEMPLATE_FAIL_NO_CATEGORIES);
		}
		
		return categoryValue;
	}
	
	/**
	 * Fetches the complete item through the context's repository, reporting a subtask on the given
	 * monitor.
	 */
	private IItem resolveItem(IItemHandle itemHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		IItem resolvedItem = null;
		monitor.subTask(Messages.NewIterationPlanWizard_MSG_RESOLVE_ITEM_HANDLE);
		ITeamRepository teamRepository = fNewIterationPlanPage.getContext().getTeamRepository();
		final IItemManager itemManager = teamRepository.itemManager();
		resolvedItem = itemManager.fetchCompleteItem(itemHandle, IItemManager.DEFAULT, monitor);
		return resolvedItem;
	}
	
	/**
	 * Blocks while the container resolves the owner. If the owner resolves, its project area
	 * replaces the cached handle; otherwise the previous value, possibly null, is returned.
	 */
	public IProjectAreaHandle getProjectArea() {	    
	    IProcessArea teamMemberArea = getTeamMemberArea();
	    if (null != teamMemberArea) {
	        fProjectAreaHandle = teamMemberArea.getProjectArea();
	    }
	    return fProjectAreaHandle;
	}
	/**
	 * Runs a forked container task whose local runnable keeps the resolved owner. The owner is
	 * resolved only when the plan page is complete. Repository errors are shown to the user, other
	 * run failures are logged, and both give null.
	 */
	private IProcessArea getTeamMemberArea() {	    
	    IProcessArea teamMemberArea = null;
	    class GetTeamMemberAreaRunnable extends TeamRunnable {
	        IProcessArea teamMemberAreaResult;
    
            @Override
            protected void execute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                // An incomplete plan page means the owner may not be set yet, so the result stays
                // null.
                if (fNewIterationPlanPage.isPageComplete()) {
                    try {
                        monitor.subTask(Messages.NewIterationPlanWizard_MSG_FETCH_TEAM_MEMBER_AREA);
                        IProcessAreaHandle teamMemberAreaHandle = fNewIterationPlanPage.getContext().getTeamMemberArea();
                        teamMemberAreaResult = (IProcessArea) resolveItem(teamMemberAreaHandle, monitor);
                    } catch (TeamRepositoryException tre) {
                        ExceptionHandler.handle(tre, NewIterationPlanWizard.this.getShell(), Messages.NewIterationPlanWizard_ERR_PLAN_CREATION, tre.getLocalizedMessage());
                    }
                }               
            }
	        public IProcessArea getResult() {
	            return teamMemberAreaResult;
	        }	        
	    };
	    try {
            GetTeamMemberAreaRunnable runnable = new GetTeamMemberAreaRunnable();
            getContainer().run(true, true, runnable);
            // The result is read only after run returns, once the forked task has finished.
            teamMemberArea = runnable.getResult();
        } catch (Exception e) {
            PlanningUIPlugin.log(e);
        }	    
	    return teamMemberArea;
	}
	
	/**
	 * Ignored; the project area always follows the plan owner through getProjectArea.
	 */
	public void setProjectArea(IProjectAreaHandle projectArea) {
	}

	/**
	 * Always false, and the setter below ignores its argument, so this value never changes.
	 */
	public boolean getPromptForAttributeVariableValues() {
		return false;
	}

	public void setPromptForAttributeVariableValues(boolean mustPrompt) {
	}

	public IWorkItemTemplateHandle getSelectedTemplate() {
		return fSelectedTemplate;
	}

	/**
	 * Null means no template, and performFinish then skips instantiation.
	 */
	public void setSelectedTemplate(IWorkItemTemplateHandle template) {
		fSelectedTemplate = template;
	}
	
}
