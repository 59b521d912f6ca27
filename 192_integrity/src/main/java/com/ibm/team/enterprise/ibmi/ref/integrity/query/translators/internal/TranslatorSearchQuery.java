/*
 * Its overrides supply what a ReferenceSearchQuery needs for IBM i translators.
 * getTypedSystemDefinitions supplies the candidate definitions from a project area and typeCheck
 * accepts translator objects. generateTreeNode wraps a definition for the results tree, and
 * getResolvers finds the resolvers contributed under this class's name. Results collect in one
 * TranslatorSearchResults created on first request.
 */
package com.ibm.team.enterprise.ibmi.ref.integrity.query.translators.internal;

import com.ibm.team.enterprise.ibmi.ref.integrity.Activator;
import com.ibm.team.enterprise.ibmi.ref.integrity.internal.nls.Messages;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceSearchQuery;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiTranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.search.ui.ISearchResult;

/**
 * Given a system definition, searches for all artifacts that reference the translator.
 */
public class TranslatorSearchQuery extends ReferenceSearchQuery{

    @Override
    public String getLabel() {
    	return Messages.translator_label;
    }

	@Override
    public ISearchResult getSearchResult() {
        // Created on the first call and cached in the inherited field, so repeated calls share one
        // result object tied to this query.
        if (fSearchResult == null)
            fSearchResult= new TranslatorSearchResults(this);
        return fSearchResult;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceSearchQuery#getTypedSystemDefinitions(com.ibm.team.process.common.IProjectArea,
     *      com.ibm.team.repository.client.ITeamRepository)
     */
    @Override
    public List<ISystemDefinition> getTypedSystemDefinitions(IProjectArea projectArea,
            ITeamRepository repo) {
        try {
    		ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repo);
    		// Asks the model client for definitions of the IBM i translator item type in the given
    		// project area.
    		List<ISystemDefinition> sysDefs = client.findSystemDefinitions(IIBMiTranslator.ITEM_TYPE,
    				projectArea, -1, true, null, new NullProgressMonitor());
    		return sysDefs;
        } catch (TeamRepositoryException e) {
            // On a repository failure the error is logged and printed. An empty list is then
            // returned, so the search continues with no candidates instead of failing.
            Activator.log(Messages.TranslatorSearchQuery_0, e);  
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceSearchQuery#getResolvers()
     */
    @Override
    public List<IConfigurationElement> getResolvers() {
		// Resolvers are looked up by this class's fully qualified name, so a resolver contribution
		// must name TranslatorSearchQuery to take part.
		return registry.getContributionsFor(TranslatorSearchQuery.class.getName());
	}
    
    
    /* (non-Javadoc)
	 * @see com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceSearchQuery#typeCheck(java.lang.Object)
	 */
	@Override
	protected boolean typeCheck(Object opParam) {
		// Accepts any ITranslator, not only the IBM i subtype used in the lookup above. Null fails
		// the instanceof test and is rejected.
		if (opParam instanceof ITranslator)
			return true;
		return false;
	}

	@Override
	protected TreeNode generateTreeNode(ISystemDefinition sysDef) {
		// Each definition becomes a TranslatorTreeNode, which gives it translator icons and opens
		// it in the definition editor.
		return new TranslatorTreeNode(sysDef);
	}
}
