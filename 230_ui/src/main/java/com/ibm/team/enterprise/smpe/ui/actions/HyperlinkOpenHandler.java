/*
 * Opens function and version definition links in the system definition editor. handles accepts a
 * URI when its item type is one of those two types. open fetches the complete definition on the
 * caller's thread with the given monitor, then passes it to EditSystemDefinitionActionDelegate,
 * which opens the editor from a background job.
 */
package com.ibm.team.enterprise.smpe.ui.actions;

import com.ibm.team.enterprise.common.client.util.URIUtilities;
import com.ibm.team.enterprise.common.ui.IEnterpriseOpenHandler;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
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
 * OpenHandler for System Definitions
 */

public class HyperlinkOpenHandler implements IEnterpriseOpenHandler
{
	
	/**
	 * Built with an instance initializer in an anonymous subclass; any item type outside these two
	 * makes handles return false.
	 */
	private static List<IItemType> types = new ArrayList<IItemType>(){{
		add(IFunctionDefinition.ITEM_TYPE);
		add(IVersionDefinition.ITEM_TYPE);
	}};
	
	

	public boolean handles(URI uri)
	{

		IItemType itemType = URIUtilities.findItemType(uri);
		return types.contains(itemType);
	}

	public void open(ITeamRepository repository, IItemHandle handle, IWorkbenchPage workbenchPage, IProgressMonitor monitor) throws TeamRepositoryException
	{

		ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
		// The handle is cast to a system definition handle and fetched completely before any
		// editor work starts.
		ISystemDefinition systemDefinition = client.fetchSystemDefinitionComplete((ISystemDefinitionHandle)handle, true, monitor);
		
		// Passes the definition's own project area with isLatest true, so the editor job neither
		// rebuilds the handle nor fetches the definition again.
		EditSystemDefinitionActionDelegate.run(systemDefinition, systemDefinition.getProjectArea(),
				workbenchPage, true);

	}

}
