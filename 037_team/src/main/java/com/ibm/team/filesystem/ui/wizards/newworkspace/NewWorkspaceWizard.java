/*
 * Collects a repository and an optional stream on a team-area picker page, then adds the pages of
 * a join-stream chain once that page is complete. On finish it queues either a plain workspace
 * creation or the chain's join operation. The constructors store the options and build the chain
 * from them. addPages creates the picker page and attaches the chain, and getPageOrder passes the
 * picker's current selection into the chain as seed data. The workspace name, description, read
 * scope and default-component choice all come from the chain, and a supplied part result receives
 * the new workspace.
 */
package com.ibm.team.filesystem.ui.wizards.newworkspace;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ide.ui.internal.actions.load.LoadAction;
import com.ibm.team.filesystem.ide.ui.internal.wizards.load.LoadOperationInput;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.ui.operations.JoinOperation;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.wizards.join.JoinStreamChain;
import com.ibm.team.internal.filesystem.ui.wizards.join.NewWorkspaceSeedData;
import com.ibm.team.internal.filesystem.ui.wizards.newworkspace.NewWizardTeamAreaPickerPage;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.repository.rcp.ui.wizards.ChainedWizard;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewWorkspaceWizard extends ChainedWizard implements INewWizard
{
    private NewWizardTeamAreaPickerPage teamAreaPickerPage;
    /**
     * Built in the constructor from the same repository, load flag, force flag and default scope
     * the wizard keeps, and read again at finish for the workspace settings.
     */
    private JoinStreamChain joinStreamChain;
    /**
     * Supplies the display and the operation runner used at finish; set by the constructor and
     * replaced by init.
     */
    private UIContext context;
    
    /**
     * Load input for one component of the new workspace: the constructor registers that component
     * with requestLoad, and name and connection queries are answered from the two fields.
     */
    private class LoadOperation extends LoadOperationInput {
    	
    	private IComponent component;
    	private IWorkspaceConnection connection;

    	protected LoadOperation(IWorkspaceConnection connection, IComponent component) {
    		this.connection = connection;
    		this.component = component;
    		requestLoad(component, Collections.EMPTY_LIST);
    	}
		
		@Override
		public String getComponentName(UUID componentId) {
			return component.getName();
		}
		
		@Override
		public IConnection getConnection() {
			return connection;
		}

	}

    private boolean loadWorkspace;

    /**
     * Chains down to a null context and repository, loading enabled, no part result, the
     * repository not forced and a private default read scope; init then supplies the context.
     */
    public NewWorkspaceWizard()
    {
        this(null);
    }
    
    public NewWorkspaceWizard(UIContext context)
    {
        this(context, null);
    }

    public NewWorkspaceWizard(UIContext context, ITeamRepository initialRepo)
    {
        this(context, initialRepo, true, null);
    }

    @Override
    public boolean canFinish()
    {
    	return super.canFinish();
    }

    /**
     * When non-null it receives the new workspace wrapper: set on the display thread in the
     * non-collaborating path, otherwise handed to the join operation.
     */
    private IPartResult<AbstractPlaceWrapper> partResult;
	/**
	 * Seed data last given to the chain, kept so the chain's inputs are reset only when the
	 * picker's selection changes.
	 */
	private NewWorkspaceSeedData seedData;
	private ITeamRepository initialRepo;
	private boolean forceRepo;
	private IReadScope defaultScopeOption;

    /**
     * Set result to the new workspace on finish.
     *
     * @param context
     * @param initialRepo
     * @param loadWorkspace
     * @param partResult
     */
    public NewWorkspaceWizard(UIContext context, ITeamRepository initialRepo, boolean loadWorkspace, IPartResult<AbstractPlaceWrapper> partResult)
    {
    	this(context, initialRepo, loadWorkspace, partResult, false);
    }

    public NewWorkspaceWizard(UIContext context, ITeamRepository initialRepo, boolean loadWorkspace, IPartResult<AbstractPlaceWrapper> partResult, boolean forceRepo)
    {
    	this(context, initialRepo, loadWorkspace, partResult, forceRepo, IReadScope.FACTORY.createPrivateScope());
    }

    public NewWorkspaceWizard(UIContext context, ITeamRepository initialRepo, boolean loadWorkspace, IPartResult<AbstractPlaceWrapper> partResult, boolean forceRepo, IReadScope defaultScopeOption)
    {
    	this.context = context;
    	this.loadWorkspace = loadWorkspace;
    	this.partResult = partResult;
		this.initialRepo = initialRepo;
		this.forceRepo = forceRepo;
		this.defaultScopeOption = defaultScopeOption;
        this.joinStreamChain = new JoinStreamChain(initialRepo, loadWorkspace, forceRepo, defaultScopeOption);

        setWindowTitle(Messages.NewWorkspaceWizard_0);
        setDefaultPageImageDescriptor(ImagePool.NEW_WKSP_WIZBAN);
    }

    @Override
    public void addPages()
    {
        teamAreaPickerPage = new NewWizardTeamAreaPickerPage(initialRepo, forceRepo);
        addPage(teamAreaPickerPage);
        // The chain is bound to this wizard's page chain site after the picker page has been
        // added.
        joinStreamChain.init(getPageChainSite());
    }

    /**
     * Rebuilt on every call: the picker page always comes first, and the chain's pages follow only
     * once the picker page is complete, so an incomplete selection yields a one-page list.
     */
    @SuppressWarnings("unchecked")
    public List<IWizardPage> getPageOrder()
    {
        ArrayList<IWizardPage> result = NewCollection.arrayList();

        result.add(teamAreaPickerPage);
        if (teamAreaPickerPage.isPageComplete())
        {
            AbstractPlaceWrapper wrapper = teamAreaPickerPage.getStream();
			// With no stream wrapper the comparison uses a null workspace and the picker's
			// repository, otherwise the wrapper's workspace and repository; repeated calls with
			// the same selection leave the chain's inputs untouched.
			if (seedData == null || !seedData.sameAs(wrapper == null ? null : wrapper.getWorkspace(), wrapper == null ? teamAreaPickerPage.getRepository() : wrapper.getRepository())) {
				seedData = new NewWorkspaceSeedData(wrapper == null ? teamAreaPickerPage.getRepository() : wrapper.getRepository(), wrapper == null ? null : wrapper.getWorkspace(), defaultScopeOption);
				// The second argument is true when the user chose to collaborate, the inverse of
				// dontCollaborate.
				joinStreamChain.setInputs(seedData, !teamAreaPickerPage.dontCollaborate());
			}
            result.addAll(joinStreamChain.getPageOrder());
        }

        return result;
    }

    /**
     * Always returns true, so the wizard closes at once while the actual work is queued on the
     * context's operation runner.
     */
    public boolean performFinish()
    {
    	String operationName = NLS.bind(Messages.NewWorkspaceWizard_1, getWorkspaceName());
    	// Name and description are read now and captured as finals for the queued operation.
    	final String workspaceName = getWorkspaceName();
    	final String description = getWorkspaceDescription();
    	final Display display = context.getDisplay();

    	if (teamAreaPickerPage.dontCollaborate()) {
    		final ITeamRepository repo = teamAreaPickerPage.getRepository();
    		final boolean load = loadWorkspace;

    		context.getUserOperationRunner().enqueue(operationName, new RepositoryOperation(repo) {
    			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                    // Six units of progress are allotted, and each server call below takes one
                    // child unit.
                    SubMonitor progress = SubMonitor.convert(monitor, 6);
    	    		IContributor contributor = repo.loggedInContributor();

    	            IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
    	            final IWorkspaceConnection workspace = wm.createWorkspace(contributor, workspaceName, description, progress.newChild(1));
    	            // NOOP_OWNER leaves the owner as created; visibility comes from the read scope
    	            // chosen in the chain.
    	            workspace.setOwnerAndVisibility(IScmService.NOOP_OWNER, joinStreamChain.getReadScope(), progress.newChild(1));

    	            // Either a default component is created, added and optionally loaded, or the
    	            // empty workspace is made the active one in the file system plugin.
    	            if (shouldCreateDefaultComponent()) {

    	    			IComponent dftComponent = wm.createComponent(joinStreamChain.getDefaultComponentName(), contributor, progress.newChild(1));

    	                IFlowNodeConnection.IComponentAdditionOp op = workspace.componentOpFactory().addComponent(dftComponent, false);
    	                workspace.applyComponentOperations(Collections.singletonList(op), progress.newChild(1));
    	                // The component gets the same read scope as the workspace, so both share
    	                // one visibility.
    	                wm.setComponentOwnerAndVisibility(dftComponent, IScmService.NOOP_OWNER, joinStreamChain.getReadScope(), progress.newChild(1));
    	    			if (load) {
    	    				LoadOperation op2 = new LoadOperation(workspace, dftComponent);
    		                // The pending view is requested for the resolved workspace before the
    		                // load is queued on the same runner.
    		                LoadAction.requestShowPendingView(workspace.getResolvedWorkspace());
    		                op2.doLoad(context.getUserOperationRunner());
    	    			}
    	            } else {
						FileSystemResourcesPlugin.getActiveWorkspaceManager().activate(workspace.getResolvedWorkspace());
    	            }
					if (partResult != null) {
						// asyncExec sets the result on the display thread rather than on the
						// thread running this operation.
						display.asyncExec(new Runnable() {
							@Override
							public void run() {
								partResult.setResult(AbstractPlaceWrapper.newWrapper(workspace.getResolvedWorkspace()));
							}
						});
					}
    			}
    		});
    	} else {
    		// Collaborating path: the chain builds the join operation, which receives the part
    		// result before it is queued.
    		JoinOperation op = joinStreamChain.getJoinOperation(context);
    		op.setPartResult(partResult);
    		context.getUserOperationRunner().enqueue(operationName, op);
    	}

        return true;
    }

    private String getWorkspaceName()
    {
        return joinStreamChain.getWorkspaceName();
    }

    private String getWorkspaceDescription()
    {
        return joinStreamChain.getWorkspaceDescription();
    }

    private boolean shouldCreateDefaultComponent()
    {
        return joinStreamChain.shouldCreateDefaultComponent();
    }

    /**
     * Replaces any context given to a constructor with one bound to the active window's shell, so
     * that window's display and runner are used at finish.
     */
    public void init(final IWorkbench workbench, IStructuredSelection selection)
    {
        context = UIContext.createShellContext(workbench.getActiveWorkbenchWindow().getShell());
    }

}
