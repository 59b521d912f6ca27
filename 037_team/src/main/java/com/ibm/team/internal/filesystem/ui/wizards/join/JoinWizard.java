/*
 * Joins a stream to a new workspace. Page creation and page order are delegated to a
 * JoinStreamChain, and on finish the chain's join operation is queued on the context's user
 * operation runner. The chain is set to load the workspace by default and to force the seed
 * repository unless the UI is distributed.
 */
package com.ibm.team.internal.filesystem.ui.wizards.join;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.repository.rcp.ui.wizards.ChainedWizard;
import com.ibm.team.scm.client.IWorkspaceConnection;

import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;

/**
 * Wizard used for joining a stream to a workspace
 */
public class JoinWizard extends ChainedWizard {
	private IWorkspaceConnection stream;
	private final NewWorkspaceSeedData seedData;
	private JoinStreamChain joinStreamChain;
	
	private UIContext context;

	public JoinWizard(NewWorkspaceSeedData seedData, UIContext context) {
		this.seedData = seedData;
		this.context = context;
		// forceRepo is the negation of isDistributedUI, so the repository page can appear only in
		// a distributed UI.
		this.joinStreamChain = new JoinStreamChain(seedData.getTeamRepository(), true, !UiPlugin.isDistributedUI(),seedData.getReadScope());
		setWindowTitle(Messages.JoinWizard_windowTitle);
		setDefaultPageImageDescriptor(ImagePool.NEW_WKSP_WIZBAN);
		setForcePreviousAndNextButtons(true);
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		joinStreamChain.init(getPageChainSite());
		// Always passes collaborate as true, after init has registered the chain's pages.
		joinStreamChain.setInputs(seedData, true);
		super.addPages();
	}

	@Override
	public List<IWizardPage> getPageOrder() {
		return joinStreamChain.getPageOrder();
	}

	@Override
	public boolean performFinish() {
		// The join is only enqueued here. performFinish returns true right away, so the wizard
		// closes before the operation runs.
		context.getUserOperationRunner().enqueue(NLS.bind(Messages.JoinWizard_joinJobName, joinStreamChain.getWorkspaceName()),
				joinStreamChain.getJoinOperation(context));
		return true;
	}

	/**
	 * Returns the created workspace connection or <code>null</code> if not created
	 * 
	 * @return the created workspace connection or <code>null</code> if not created
	 */
	public IWorkspaceConnection getWorkspaceConnection() {
		return stream;
	}

}
