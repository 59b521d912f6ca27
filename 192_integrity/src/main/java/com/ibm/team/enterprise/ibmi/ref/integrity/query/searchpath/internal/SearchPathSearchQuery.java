/*
 * Defines the search-path variant of the reference search. It supplies the candidate definitions,
 * which are the project area's search paths, along with the resolvers registered under this class
 * name, the result container and the tree node built for each hit. typeCheck limits the targets to
 * search paths. getSearchResult creates its result object once and returns that same object on
 * later calls. Repository failures while listing candidates give an empty list rather than an
 * exception.
 */
package com.ibm.team.enterprise.ibmi.ref.integrity.query.searchpath.internal;

import com.ibm.team.enterprise.ibmi.ref.integrity.Activator;
import com.ibm.team.enterprise.ibmi.ref.integrity.internal.nls.Messages;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceSearchQuery;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiSearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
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

/**
 * Search query to find SearchPaths
 * 
 */
public class SearchPathSearchQuery extends ReferenceSearchQuery {

    @Override
    public List<ISystemDefinition> getTypedSystemDefinitions(IProjectArea projectArea, ITeamRepository repository) {
        try {
            ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
            // Asks the system definition client for definitions of the search path item type in
            // the given project area. The other arguments are passed through unchanged.
            List<ISystemDefinition> sysDefs = client.findSystemDefinitions(IIBMiSearchPath.ITEM_TYPE, projectArea, -1,
                true, null, new NullProgressMonitor());
            return sysDefs;
        } catch (TeamRepositoryException e) {
            Activator.log(Messages.LanguageDefinitionSearchQuery_0, e);
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    @Override
    public List<IConfigurationElement> getResolvers() {
        // Resolvers are looked up by this class's fully qualified name, so renaming or moving the
        // class changes which contributions are found.
        return registry.getContributionsFor(SearchPathSearchQuery.class.getName());
    }

    public String getLabel() {
        return Messages.search_path_label;
    }

    public ISearchResult getSearchResult() {
        // Lazily created, so repeated calls share one SearchPathSearchResults bound to this query.
        if (fSearchResult == null)
            fSearchResult = new SearchPathSearchResults(this);
        return fSearchResult;
    }

    @Override
    protected boolean typeCheck(Object target) {
        // Accepts any ISearchPath, which is a broader type than the item type used to list
        // candidates.
        return target instanceof ISearchPath;
    }

    @Override
    protected TreeNode generateTreeNode(ISystemDefinition systemDefinition) {
        return new SearchPathTreeNode(systemDefinition);
    }

}
