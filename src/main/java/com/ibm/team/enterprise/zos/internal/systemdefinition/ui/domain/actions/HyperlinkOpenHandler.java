/*
 * Opens system definitions reached through hyperlink URIs, for three item types: data set
 * definitions, z/OS language definitions and z/OS translators. handles reads the item type from
 * the URI and checks it against that fixed list. open loads the complete definition through the
 * model client and passes it to EditSystemDefinitionActionDelegate as fully resolved, so the job
 * does not fetch it again.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.actions;

import com.ibm.team.enterprise.common.client.util.URIUtilities;
import com.ibm.team.enterprise.common.ui.IEnterpriseOpenHandler;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosTranslator;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;

public class HyperlinkOpenHandler implements IEnterpriseOpenHandler
{

	/**
	 * A shared static list built with an anonymous subclass initializer; it is filled once and
	 * never changed afterwards.
	 */
	private static List<IItemType> types = new ArrayList<IItemType>()
	{
		private static final long serialVersionUID = 1L;

		{
			add(IDataSetDefinition.ITEM_TYPE);
			add(IZosLanguageDefinition.ITEM_TYPE);
			add(IZosTranslator.ITEM_TYPE);
		}
	};

	public boolean handles(URI uri)
	{
		IItemType itemType = URIUtilities.findItemType(uri);
		// A URI with an item type outside the three listed, or with none found, is not handled
		// here.
		return types.contains(itemType);
	}

	public void open(ITeamRepository repository, IItemHandle handle, IWorkbenchPage page, IProgressMonitor monitor) throws TeamRepositoryException
	{
		ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
		// The handle is cast to a system definition handle, so a handle of any other kind raises
		// ClassCastException.
		ISystemDefinition systemDefinition = client.fetchSystemDefinitionComplete((ISystemDefinitionHandle) handle, true, monitor);
		// The definition's own project area is passed and the definition is marked as latest and
		// fully resolved.
		EditSystemDefinitionActionDelegate.run(systemDefinition, systemDefinition.getProjectArea(), page, true, true);
	}
}
