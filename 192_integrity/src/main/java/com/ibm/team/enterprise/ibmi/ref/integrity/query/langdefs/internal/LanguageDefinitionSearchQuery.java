/*
 * Specializes the shared reference search for language definitions. It supplies the label, the
 * results object and the candidate definitions of a project area. It also supplies the resolvers
 * registered for this query, the type test for a target and the tree node that shows each hit. The
 * results object is created on first request and cached in the inherited fSearchResult field, so
 * it stays bound to this query.
 */
package com.ibm.team.enterprise.ibmi.ref.integrity.query.langdefs.internal;

import com.ibm.team.enterprise.ibmi.ref.integrity.Activator;
import com.ibm.team.enterprise.ibmi.ref.integrity.internal.nls.Messages;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceSearchQuery;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.search.ui.ISearchResult;

public class LanguageDefinitionSearchQuery extends ReferenceSearchQuery {


	public String getLabel() {
		return Messages.language_definition_label;
	}
	
	public ISearchResult getSearchResult() {
		// Lazy creation keeps one results instance per query, so repeated calls return the same
		// object.
		if (fSearchResult == null) {
			fSearchResult = new LanguageDefinitionSearchResults(this);
		}
		return fSearchResult;
	}

	public List<ISystemDefinition> getTypedSystemDefinitions(IProjectArea projectArea, ITeamRepository repository) {
		List<ISystemDefinition> sysDefs = Collections.emptyList();
		try {
			ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
			// Candidates are fetched by the IIBMiLanguageDefinition item type within the given
			// project area.
			sysDefs = client.findSystemDefinitions(IIBMiLanguageDefinition.ITEM_TYPE, projectArea, -1, true, null, new NullProgressMonitor());
		} catch(TeamRepositoryException e) {
			// On a repository failure the error is logged and printed, and an empty immutable list
			// is returned. Callers can iterate without a null check but cannot add to the result.
			Activator.log(Messages.LanguageDefinitionSearchQuery_0, e);
			e.printStackTrace();
			sysDefs = Collections.emptyList();
		}
		return sysDefs;
	}


	public List<IConfigurationElement> getResolvers() {
		// Resolvers are looked up under this class's fully qualified name. Moving or renaming the
		// class without updating this string stops the registered contributions from being found.
		return registry.getContributionsFor("com.ibm.team.enterprise.ibmi.ref.integrity.query.langdefs.internal.LanguageDefinitionSearchQuery"); //$NON-NLS-1$
	}


	protected boolean typeCheck(Object target) {
		// The test uses the general ILanguageDefinition interface, while candidates are fetched by
		// the IIBMiLanguageDefinition item type.
		return target instanceof ILanguageDefinition;
	}


	protected TreeNode generateTreeNode(ISystemDefinition systemDefinition) {
		return new LanguageDefinitionTreeNode(systemDefinition);
	}
	
}
