/*
 * Builds an Eclipse menu action that starts a references search for the one node selected in the
 * navigator view found through the part site. run picks one of two paths based on
 * hasOptionalBuildDef: either search straight away, or first ask for a build definition in a
 * dialog. Both paths read the selected node and its repository on the calling thread. They then
 * schedule a UIUpdaterJob whose background phase gets a query from the subclass and fills its
 * parameter map, and whose UI phase hands that query to the Eclipse search UI. Subclasses supply
 * the query and the retarget dialog wrapper, and a part site must be set before run.
 */
package com.ibm.team.enterprise.ref.integrity.internal.search;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.common.ui.IMenuAction;
import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.ref.integrity.internal.Activator;
import com.ibm.team.enterprise.ref.integrity.internal.nls.Messages;
import com.ibm.team.enterprise.ref.integrity.internal.ui.dialog.ViewBuildDefinitionDialog;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.node.AbstractEnterpriseExtensionsSystemDefinitionNode;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Action that launches a references search for the selected node.
 */
public abstract class ReferencesAction extends Action implements IMenuAction {

    
    /**
     * Subclasses that return true make run ask for a build definition first, and make both
     * constructors use the alternate label.
     */
    protected boolean hasOptionalBuildDef() {
        return false;
    }
    
	/**
	 * Constructor
	 */
	public ReferencesAction() {
	    // Leaves fPartSite null, so setPartSite must be called before run; until then getSelection
	    // returns null and isEnabled is false.
	    setText(hasOptionalBuildDef()?Messages.references_to_label2:Messages.references_to_label); 
	}

	/**
	 * Source of the workbench window and page used by run, and of the page searched for the
	 * navigator view in getSelection.
	 */
	private IWorkbenchPartSite fPartSite;
	/**
	 * Constructor
	 * @param partSite 
	 * @param projectAreaHandle 
	 * @param selection 
	 */
	public ReferencesAction(IWorkbenchPartSite partSite, IProjectAreaHandle projectAreaHandle, IStructuredSelection selection) {
		this.fPartSite = partSite;
	    this.fSelection = selection;
        setText(hasOptionalBuildDef()?Messages.references_to_label2:Messages.references_to_label); 
	}

    /**
     * Reads the live selection from the navigator view, not fSelection, and enables the action
     * only for exactly one selected element; an empty, missing or multiple selection disables it.
     */
    @Override
    public boolean isEnabled() {
        IStructuredSelection selection = getSelection();
        if( selection != null && selection.size() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Set only by the three-argument constructor; stays null with the no-argument constructor.
     */
    protected IStructuredSelection fSelection = null; 
    
    /**
     * Returns silently when no active page exists. The node and repository are read here before
     * the job is scheduled, so the search uses the selection as it was when the action ran.
     */
    public void internalRunWithoutBuildDef() {
        IWorkbenchWindow workbenchWindow = fPartSite.getWorkbenchWindow();
        IWorkbenchPage page = null;
        if (workbenchWindow != null) {
            page = workbenchWindow.getActivePage();
        }
        if (page == null) return;
        final AbstractEnterpriseExtensionsNode node = getEENode();
        final ITeamRepository repository = getRepository();
        // The job's query field carries the object built in runInBackground over to runInUI, so
        // runInUI depends on runInBackground having run first.
        new UIUpdaterJob(""){ //$NON-NLS-1$

            IReferenceSearchQuery query;
            @Override
            public IStatus runInBackground(IProgressMonitor monitor) {
                query = getQuery();
                // A null build definition still adds the OptionalBuildDefinition key to the map,
                // with a null value.
                populateSearchParameters(query,fSelection,repository,null,node);
                return Status.OK_STATUS;
            }

            @Override
            public IStatus runInUI(IProgressMonitor monitor) {
                // Starts the search through the Eclipse search framework, which runs it in the
                // background and reports results in the search view.
                NewSearchUI.runQueryInBackground(query);
                return Status.OK_STATUS;
            }}.schedule();
    }
    
	@Override
	public void run() {
        // Chooses the path with the same flag that chose the label, so the label and the behaviour
        // stay consistent.
        if (hasOptionalBuildDef()) {
            internalRunWithBuildDef();
        }
        else {
            internalRunWithoutBuildDef();
        }
	    
	}

    /**
     * Uses the same active-page guard as the path without a build definition, then opens a dialog
     * in which the user picks a build definition.
     */
    public void internalRunWithBuildDef() {
        IWorkbenchWindow workbenchWindow = fPartSite.getWorkbenchWindow();
        IWorkbenchPage page = null;
        if (workbenchWindow != null) {
            page = workbenchWindow.getActivePage();
        }
        if (page == null) return;
        final AbstractEnterpriseExtensionsNode node = getEENode();
        final ITeamRepository repository = getRepository();
        // Falls back to the workbench's active window the first time and keeps it in the field, so
        // later runs reuse that window's shell even if another window is active.
        if (window == null) {
            window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        }
        Shell shell = window.getShell();
        ViewBuildDefinitionDialog dlg = new ViewBuildDefinitionDialog(repository, shell);
        // Cancelling the dialog ends the action without searching; only OK schedules the job, with
        // the chosen definition.
        if (dlg.open() == Window.OK) {
            final IBuildDefinition buildDefinition = dlg.getBuildDefinition();
            new UIUpdaterJob(""){ //$NON-NLS-1$

                IReferenceSearchQuery query;
                @Override
                public IStatus runInBackground(IProgressMonitor monitor) {
                    query = getQuery();
                    populateSearchParameters(query,fSelection,repository,buildDefinition,node);
                    return Status.OK_STATUS;
                }

                @Override
                public IStatus runInUI(IProgressMonitor monitor) {
                    NewSearchUI.runQueryInBackground(query);
                    return Status.OK_STATUS;
                }}.schedule();
        }
    }

    /**
     * Called from the job's background phase on each run.
     */
    protected abstract IReferenceSearchQuery getQuery();

    /**
     * Fills the map the query reads. Keys: repository, limit_to (always "all"), target,
     * search_label, OptionalBuildDefinition and wrapper. For a system definition node, target is
     * the fully fetched definition and search_label is its name. For any other node, target is
     * null and search_label is empty.
     */
    private void populateSearchParameters(IReferenceSearchQuery query,
            IStructuredSelection fSelection, ITeamRepository repository,
            IBuildDefinition buildDefinitionOrNull,
            AbstractEnterpriseExtensionsNode node) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("repository", repository); //$NON-NLS-1$
        parameters.put("limit_to", "all"); //$NON-NLS-1$ //$NON-NLS-2$
        ISystemDefinition sysDef = null;
        if (node instanceof AbstractEnterpriseExtensionsSystemDefinitionNode) {
            final AbstractEnterpriseExtensionsSystemDefinitionNode sysDefNode = (AbstractEnterpriseExtensionsSystemDefinitionNode) node;
            sysDef = sysDefNode.getSystemDefinition();
            try {
                ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
                // Replaces the node's definition with the one fetched from the repository. If the
                // fetch throws, the error is logged and the node's own definition is kept as the
                // target.
                sysDef = client.fetchSystemDefinitionComplete(sysDef, false, new NullProgressMonitor());
            } catch (TeamRepositoryException e) {
                Activator.log(e);
            }
        } 

        
        parameters.put("target", sysDef); //$NON-NLS-1$
        parameters.put("search_label", sysDef == null ? "" : sysDef.getName()); //$NON-NLS-1$ //$NON-NLS-2$
        parameters.put("OptionalBuildDefinition", buildDefinitionOrNull); //$NON-NLS-1$
        // Asked of the subclass each time parameters are built, on the job's background thread.
        parameters.put("wrapper", getRetargetDialogWrapper()); //$NON-NLS-1$
        query.setSearchParameters(parameters);
    }

    protected abstract IRetargetDialogWrapper getRetargetDialogWrapper();

    /**
     * Lazily filled by the build-definition path and reused after that.
     */
    private IWorkbenchWindow window;

    public void setPartSite(IWorkbenchPartSite partSite) {
        this.fPartSite = partSite;
    }

	/**
	 * Looks the view up by id on the part site's page. Returns null when no part site is set, when
	 * the view is not open, or when its selection is not structured.
	 */
	protected IStructuredSelection getSelection() {
        IStructuredSelection result = null;
        if (fPartSite != null) {
            IWorkbenchPage workbenchPage = fPartSite.getPage();
            IViewPart findView = workbenchPage.findView("com.ibm.team.process.rcp.ui.teamArtifactsNavigator");  // ArtifactsNavigator  //$NON-NLS-1$
            if (findView != null) {
                ISelection selection = findView.getSite().getSelectionProvider().getSelection();
                if (selection instanceof IStructuredSelection) {
                    result = (IStructuredSelection) selection;
                }
            }
        }
        return result;
	}

    /**
     * Returns the first selected element only if it is an enterprise extensions node, otherwise
     * null. It expects getSelection to be non-null, which isEnabled checks before the action is
     * offered.
     */
    protected AbstractEnterpriseExtensionsNode getEENode() {
	    IStructuredSelection selection = getSelection();
		if (selection.getFirstElement() instanceof AbstractEnterpriseExtensionsNode) { 
		    return (AbstractEnterpriseExtensionsNode) selection.getFirstElement();
		}		
        return null;
	}
	
	/**
	 * The repository is the origin of the node's project area handle. Any failure, including a
	 * null node, is logged and yields null.
	 */
	protected ITeamRepository getRepository() {
		try {			
			AbstractEnterpriseExtensionsNode node = getEENode();
	     	IProjectAreaHandle paHandle = node.getProjectAreaHandle();
	    	return (ITeamRepository) paHandle.getOrigin();
		} catch (Exception e) {
			Activator.log(Messages.ReferencesAction_0, e); 
		}	
		return null;
	}
}
