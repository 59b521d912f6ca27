/*
 * Loads the z/OS translators of a project area for a reference search and supplies the
 * type-specific pieces that ReferenceSearchQuery overrides. These are the label, the result
 * container, the loading step, the resolver contributions, the target type check and the tree node
 * built for each translator. The result container is created once and kept in the inherited
 * fSearchResult field.
 */
package com.ibm.team.enterprise.zos.ref.integrity.query.translators.internal;

import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceSearchQuery;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosTranslator;
import com.ibm.team.enterprise.zos.ref.integrity.internal.Activator;
import com.ibm.team.enterprise.zos.ref.integrity.internal.nls.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.search.ui.ISearchResult;

public class TranslatorSearchQuery extends ReferenceSearchQuery {

	@Override
	public String getLabel() {
		return Messages.translator_label;
	}

	@Override
	public ISearchResult getSearchResult() {
		// Created on the first call and reused afterwards, so every later call returns the same
		// TranslatorSearchResults bound to this query.
		if (fSearchResult == null)
			fSearchResult = new TranslatorSearchResults(this);

		return fSearchResult;
	}

	@Override
	public List<ISystemDefinition> getTypedSystemDefinitions(IProjectArea projectArea, ITeamRepository repository) {
		try {
			ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
			List<ISystemDefinition> sysDefs = client.findSystemDefinitions(IZosTranslator.ITEM_TYPE,
					projectArea, -1, true, null, new NullProgressMonitor());
			return sysDefs;
		} catch (TeamRepositoryException e) {
			// On failure the error is logged and printed, and an empty immutable list is returned
			// below, so callers see no translators rather than an exception.
			Activator.log(Messages.TranslatorSearchQuery_0, e);
			e.printStackTrace();
		}
		return Collections.emptyList();
	}
	
	@Override
	public List<IConfigurationElement> getResolvers() {
		// The key is a literal copy of this class's fully qualified name, so renaming or moving
		// the class leaves the lookup on the old name.
		return registry.getContributionsFor("com.ibm.team.enterprise.zos.ref.integrity.query.translators.internal.TranslatorSearchQuery");
	}	
	
	@Override
	protected boolean typeCheck(Object target) {
		// Tests against ITranslator, not the IZosTranslator item type used when loading
		// candidates.
		return (target instanceof ITranslator);
	}

	@Override
	protected TreeNode generateTreeNode(ISystemDefinition systemDefinition) {
		return new TranslatorTreeNode(systemDefinition);
	}
}
