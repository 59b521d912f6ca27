/*
 * Opens query descriptors that are reached through enterprise hyperlinks. handles reports whether
 * the URI's item type is in the supported list, which holds only the query descriptor type. open
 * then checks that the handle is an IScdQueryDescriptorHandle and runs that descriptor's query
 * through a RunAction bound to the page's active part.
 */
package com.ibm.team.enterprise.metadata.ui.query.action;

import com.ibm.team.enterprise.common.client.util.URIUtilities;
import com.ibm.team.enterprise.common.ui.IEnterpriseOpenHandler;
import com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptor;
import com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptorHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Open a team artifact in the given editor
 */
public class HyperlinkOpenHandler implements IEnterpriseOpenHandler {

	/**
	 * A double-brace initialised list whose instance block adds the one supported item type; a
	 * subclass of ArrayList, hence the serialVersionUID.
	 */
	private static List<IItemType> types = new ArrayList<IItemType>() {
	
		private static final long serialVersionUID = 1L;
	
		{
			add(IScdQueryDescriptor.ITEM_TYPE);
		}
	};

	/**
	 * Determine if we can open the handle
	 * 
	 * @see com.ibm.team.enterprise.common.ui.IEnterpriseOpenHandler#handles(java.net.URI)
	 */
	public boolean handles(URI uri) {
		IItemType itemType = URIUtilities.findItemType(uri);
		// Membership is tested with equals against the item type resolved from the URI.
		return types.contains(itemType);
	}

	/**
	 * Open the handle
	 * 
	 * @see com.ibm.team.enterprise.common.ui.IEnterpriseOpenHandler#open(com.ibm.team.repository.client.ITeamRepository,
	 *      com.ibm.team.repository.common.IItemHandle,
	 *      org.eclipse.ui.IWorkbenchPage, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void open(final ITeamRepository repo, IItemHandle handle, IWorkbenchPage page,
			IProgressMonitor monitor) throws TeamRepositoryException {
		
		// Any other handle type is ignored without an error.
		if (handle instanceof IScdQueryDescriptorHandle) {
			IScdQueryDescriptorHandle queryDescriptorHandle = (IScdQueryDescriptorHandle)handle;
			RunAction runAction = new RunAction();
			// RunAction is given the page's active part before it runs, as the other actions here
			// require.
			runAction.setActivePart(page.getActivePart());
			runAction.runWithQueryDescriptor(queryDescriptorHandle, repo);
		}


	}

}
