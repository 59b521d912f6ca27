package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;

/**
 * Local repository command to reset the repository identifier by replacing the
 * repository root with a new one that keeps its name, mode and license state.
 */
public class ResetRepositoryRootCommand extends LocalRepositoryCommand {
	
	/** Failed to connect to the repository database. */
    private static final int RC_FAILED_TO_CONNECT_TO_DB = 1;

	@Override
	protected int execute() throws Exception {
		// The registry is started outside the try, so a failed start skips the stop below.
		TeamServiceRegistry.INSTANCE.start(new String[0]);
		try {
		    boolean loginSuccessful = login();
		    if (!loginSuccessful) {
		        return RC_FAILED_TO_CONNECT_TO_DB;
		    }

		    RepositoryRoot oldRoot = (RepositoryRoot) getRepositoryItemService().getRepositoryRoot();

		    
		    // A newly created item gets its own identifier. Only name, mode and license state
		    // carry over from the old root.
		    RepositoryRoot newRoot = (RepositoryRoot) IRepositoryRoot.ITEM_TYPE.createItem();
		    newRoot.setName(oldRoot.getName());
		    newRoot.setMode(oldRoot.getMode());
		    newRoot.setLicenseState(oldRoot.getLicenseState());

		    /* Save the new item and then delete the existing one. */
		    getRepositoryItemService().saveItem(newRoot);
		    // The old root is deleted only after the save returned. A failure in saveItem leaves
		    // the old root in place, and a failure here leaves both roots.
		    getRepositoryItemService().deleteItem(oldRoot);
		    
		    logInfo("Successfully reset repository root identifier."); //$NON-NLS-1$
		} finally {
			// This stops the registry on every path, including a failed login.
			TeamServiceRegistry.INSTANCE.stop();
		}
		return 0;
	}
	
	private IRepositoryItemService getRepositoryItemService() {
		return getService(IRepositoryItemService.class);
	}
}
