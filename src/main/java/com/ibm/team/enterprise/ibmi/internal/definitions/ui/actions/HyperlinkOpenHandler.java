/*
 * Opens IBM i definition items reached through hyperlinks. handles accepts a URI only when its
 * item type is one of four IBM i definition types. open fetches the complete definition through
 * the system definition model client and hands it to EditSystemDefinitionActionDelegate.run, which
 * opens the editor from a background job.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.actions;

import com.ibm.team.enterprise.common.client.util.URIUtilities;
import com.ibm.team.enterprise.common.ui.IEnterpriseOpenHandler;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiSearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiTranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;

public class HyperlinkOpenHandler implements IEnterpriseOpenHandler {

	/**
	 * handles does a linear contains over these four types, so a URI with an unknown or null item
	 * type returns false.
	 */
	private static List<IItemType> types = new ArrayList<IItemType>() {
		private static final long serialVersionUID = 1L;

		{
			add(IIBMiLanguageDefinition.ITEM_TYPE);
			add(IIBMiResourceDefinition.ITEM_TYPE);
			add(IIBMiSearchPath.ITEM_TYPE);
			add(IIBMiTranslator.ITEM_TYPE);
		}
	};

	public boolean handles(URI uri) {
		IItemType itemType = URIUtilities.findItemType(uri);
		return types.contains(itemType);
	}

	public void open(ITeamRepository repository, IItemHandle handle, IWorkbenchPage page,
			IProgressMonitor monitor) throws TeamRepositoryException {
		ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) ClientFactory
				.getSystemDefinitionModelClient(repository);

		// Because the complete definition is fetched here, the call below passes true for fully
		// resolved, which lets the job skip its own findSystemDefinitionComplete lookup. It also
		// passes true for latest and takes the project area from the fetched definition.
		ISystemDefinition systemDefinition = client.fetchSystemDefinitionComplete(
				(ISystemDefinitionHandle) handle, true, monitor);
		
		EditSystemDefinitionActionDelegate.run(systemDefinition, systemDefinition.getProjectArea(), page, true, true);
	}
}
