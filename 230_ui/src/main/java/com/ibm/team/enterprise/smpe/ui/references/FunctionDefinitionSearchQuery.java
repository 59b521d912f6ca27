/*
 * Specializes the inherited reference search for function definitions. getTypedSystemDefinitions
 * lists the function definitions of a project area through the repository's system definition
 * client. typeCheck accepts only IFunctionDefinition targets, and generateTreeNode wraps each one
 * in a FunctionDefinitionTreeNode. getSearchResult creates one FunctionDefinitionSearchResults on
 * first use, keeps it in the inherited fSearchResult field, and returns it on later calls.
 */
package com.ibm.team.enterprise.smpe.ui.references;

import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceSearchQuery;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.search.ui.ISearchResult;

public class FunctionDefinitionSearchQuery extends ReferenceSearchQuery
{
	@Override
	protected TreeNode generateTreeNode(ISystemDefinition systemDefinition)
	{
		return new FunctionDefinitionTreeNode(systemDefinition);
	}

	@Override
	public String getLabel()
	{
		return Messages.FunctionDefinition_References_Label;
	}

	@Override
	public List<IConfigurationElement> getResolvers()
	{
		// Resolvers are looked up by this class's fully qualified name, so contributions must be
		// registered under exactly that key; renaming or moving the class leaves none found.
		return registry.getContributionsFor(FunctionDefinitionSearchQuery.class.getName());
	}

	@Override
	public ISearchResult getSearchResult()
	{
		if (fSearchResult == null)
		{
			fSearchResult = new FunctionDefinitionSearchResults(this);
		}
		return fSearchResult;
	}

	@Override
	public List<ISystemDefinition> getTypedSystemDefinitions(IProjectArea projectArea,
		ITeamRepository repository)
	{
		ISystemDefinitionModelClient client = ClientFactory
				.getSystemDefinitionModelClient(repository);
		// The empty list is what callers get when the lookup fails: the error is logged and
		// printed rather than thrown, so a repository failure looks like a project area with no
		// function definitions.
		List<ISystemDefinition> functionDefinitions = new ArrayList<ISystemDefinition>();
		try
		{
			functionDefinitions = client.findSystemDefinitions(IFunctionDefinition.ITEM_TYPE,
				projectArea, -1, true, null, new NullProgressMonitor());
		}
		catch (TeamRepositoryException e)
		{
			SmpeUIPlugin.log(Messages.FunctionDefinition_References_SearchQuery, e);
			e.printStackTrace();
		}

		return functionDefinitions;

	}


	@Override
	protected boolean typeCheck(Object target)
	{
		// Only function definitions pass; any other target, including null, is rejected.
		return (target instanceof IFunctionDefinition);
	}
}
