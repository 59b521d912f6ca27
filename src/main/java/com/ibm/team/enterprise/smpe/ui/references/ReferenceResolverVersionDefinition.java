package com.ibm.team.enterprise.smpe.ui.references;

import com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceResolver;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceTreeNode;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves references to version definitions for the reference search. referencesTo returns a new
 * empty list for any input, so no references are ever reported. reReference changes nothing and
 * returns a one-entry log saying the function is disabled. getLoglabel supplies the label used for
 * its log.
 */
public class ReferenceResolverVersionDefinition implements IReferenceResolver
{

	public String getLoglabel()
	{
		return Messages.VersionDefinition_References_Resolver;
	}

	public List<ReferenceTreeNode> referencesTo(List<ISystemDefinition> jazzObjects,
		ITeamRepository repository) throws Exception
	{
		List<ReferenceTreeNode> results = new ArrayList<ReferenceTreeNode>();
		// Neither the definitions nor the repository are read, so the result is empty even when
		// the input list is empty or null.
		return results;
	}

	public List<String> reReference(ArrayList<ReferenceTreeNode> previouslySelected_nodes,
		ISystemDefinition newTarget, ISystemDefinition oldTarget, ITeamRepository repository)
	{
		List<String> log = new ArrayList<String>();
		// The message is a fixed literal rather than an entry from Messages, so it is not
		// localized.
		log.add("This function is disabled.");
		return log;
	}
}
