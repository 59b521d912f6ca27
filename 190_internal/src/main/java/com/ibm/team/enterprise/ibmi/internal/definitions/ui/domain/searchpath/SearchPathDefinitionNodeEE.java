/*
 * Represents one search path system definition as a leaf node in the team navigator tree, and also
 * serves as a favorites item. The node holds the definition in a field, and its label, icon and
 * favorites name, description and item all come from that field. Opening a single selected node
 * launches the definition editor. Refreshing asks the parent folder node to fetch the definition
 * again in a background job, which then swaps the new copy in through setSearchPath and redraws
 * the node.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.searchpath;

import com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.actions.SystemDefDomainActionHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiSearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.node.AbstractEnterpriseExtensionsSystemDefinitionNode;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.common.IItem;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPartSite;

public class SearchPathDefinitionNodeEE extends AbstractEnterpriseExtensionsSystemDefinitionNode implements IEnterpriseFavoritesItem {
    /**
     * Replaced through setSearchPath after a refetch; every getter reads this field, so the label
     * and icon follow the latest fetched copy.
     */
    ISystemDefinition searchPath; 
    public SearchPathDefinitionNodeEE(
            IProjectAreaHandle projectAreaHandle,
            ISystemDefinition searchPath,
            DomainSubtreeRoot domainSubtreeRoot,
            SearchPathDefinitionsNodeEE searchPathDefinitionsNodeEE)
    {
        setProjectAreaHandle(projectAreaHandle);
        setDomainSubtreeRoot(domainSubtreeRoot);
        setParent(searchPathDefinitionsNodeEE);
        this.searchPath = searchPath;
        // All instances share this one fixed id.
        setId("com.ibm.team.enterprise.ibmi.internal.systemdefinition.ui.domain.searchpath.SearchPathDefinitionNodeEE");
    }
   
    @Override
    public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {

        // With an empty selection nothing is contributed, not even the superclass actions.
        if (selection.isEmpty()) 
        {
            return;
        }
    
        SystemDefDomainActionHelper actionHelper =
            new SystemDefDomainActionHelper(
                    manager, selection, getDomainSubtreeRoot().getDomain().getWorkbenchPart().getSite());
        actionHelper.contributeActions();
        super.contributeContextMenuActions(manager, selection);
    }

    public Image getIcon() {
        // An archived definition gets the disabled-looking icon; any other definition gets the
        // normal one.
        if (searchPath.isArchived())
        {
            return DefUIPlugin.getImage("icons/obj16/searchpth_dis.gif");
        }
        else
        {
            return DefUIPlugin.getImage("icons/obj16/searchpth.gif");
        }
    }
    
    public IItem getItem() {
        return searchPath;
    }
    
    public String getItemDescription() {
        return searchPath.getDescription();
    }
    
    public String getItemName() {
        return searchPath.getName();
    }
        
    public String getItemReferenceType() {
        // The reference type is always the search path interface name, even though the field is
        // typed as the general definition.
        return IIBMiSearchPath.class.getName();
    }

    public String getLabel() {
        return searchPath.getName();
    }

    public boolean hasChildren() {
       return false;
    }
    
    @Override
    public ISystemDefinition getSystemDefinition() {
        return getSearchPath();
    }
    
    public ISystemDefinition getSearchPath() {
        return searchPath;
    }
     
    public void setSearchPath(ISystemDefinition handle) {
        this.searchPath = handle;
    }
    
    public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
        // Only a single selection opens an editor; zero or several elements return false.
        if (selection.size() != 1) {
            return false;
        }
        Object element = selection.getFirstElement();
        if (element instanceof SearchPathDefinitionNodeEE) {
            SearchPathDefinitionNodeEE node = (SearchPathDefinitionNodeEE)element;
            // The definition opened is the selected element's, which need not be this node's own.
            ISystemDefinition searchPathNode = (ISystemDefinition)node.getSearchPath();
            EditSystemDefinitionActionDelegate.run(searchPathNode, getProjectAreaHandle(), getTeamRepository(), site.getPage());
            return true;
        }
        return false;
    }
	    
    public boolean refresh() {
        // The constructor sets the parent to the folder node, so the cast holds for nodes built
        // there. This returns true at once, because the refetch only runs later in a job.
        return ((SearchPathDefinitionsNodeEE) getParent()).fetchAndUpdate(this);
    }
}
