/*
 * Tree node for search path system definitions in search results: it gives the search path icons
 * for active and archived definitions, and opening it starts the system definition editor.
 */
package com.ibm.team.enterprise.ibmi.ref.integrity.query.searchpath.internal;

import com.ibm.team.enterprise.ibmi.internal.definitions.ui.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.ibmi.ref.integrity.Images;
import com.ibm.team.enterprise.ref.integrity.internal.search.SystemDefinitionTreeNode;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchSite;

/**
 * See getActiveImage and getArchivedImage
 * 
 */
public class SearchPathTreeNode extends SystemDefinitionTreeNode {

    public SearchPathTreeNode(Object value) {
        super(value);
    }

    @Override
    public Image getActiveImage() {
        return Images.getSearchPathImage();
    }

    @Override
    public Image getArchivedImage() {
        return Images.getSearchPathArchivedImage();
    }

    @Override
    protected void open(IWorkbenchSite site) {
        // Opens the editor on the page of the given site, using the definition's own project area
        // and its origin cast to a team repository, which fails for any other origin type.
        EditSystemDefinitionActionDelegate.run(systemDefinition, systemDefinition.getProjectArea(),
            (ITeamRepository) systemDefinition.getOrigin(), site.getPage());
    }

}
