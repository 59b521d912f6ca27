package com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.resourcedef;

import com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.actions.SystemDefDomainActionHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.node.AbstractEnterpriseExtensionsSystemDefinitionNode;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.common.IItem;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Node which represents a single existing library for {@link ExistingLibrariesNodeEE}.
 * 
 */
public class ExistingLibraryNodeEE extends AbstractEnterpriseExtensionsSystemDefinitionNode implements IEnterpriseFavoritesItem {
    
    /**
     * This field must not be null. getIcon, getLabel and the favorites methods read it without a
     * check. It is replaced after each refetch.
     */
    IResourceDefinition existingLibrary;

    /**
     * Creates a new node for the existingLibraryNode.
     * 
     * @param projectAreaHandle  the handle of the project area of this library definition
     * @param existingLibrary    the system definition which this node represents
     * @param domainSubtreeRoot  the domain subtree root which this element is in
     * @param existingLibrariesNode the parent node of this node
     */
    public ExistingLibraryNodeEE(IProjectAreaHandle projectAreaHandle, IResourceDefinition existingLibrary, DomainSubtreeRoot domainSubtreeRoot, ExistingLibrariesNodeEE existingLibrariesNode) {
        setProjectAreaHandle(projectAreaHandle);
        setDomainSubtreeRoot(domainSubtreeRoot);
        setParent(existingLibrariesNode);
        this.existingLibrary = existingLibrary;
        // Every library node gets this same id, whichever library it shows.
        setId("com.ibm.team.enterprise.ibmi.internal.systemdefinition.ui.domain.resourcedef.ExistingLibraryNodeEE"); //$NON-NLS-1$
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.systemdefinition.ui.node.AbstractEnterpriseExtensionsSystemDefinitionNode#contributeContextMenuActions(org.eclipse.jface.action.IMenuManager, org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
        
        // An empty selection adds no actions, not even those from the superclass.
        if (selection.isEmpty())
            return;
        
        SystemDefDomainActionHelper actionHelper = new SystemDefDomainActionHelper(manager, selection, getDomainSubtreeRoot().getDomain().getWorkbenchPart().getSite());
        actionHelper.contributeActions();
        
        super.contributeContextMenuActions(manager, selection);
    }
        
    /**
     * Static icon retriever
     * @return Image containing icon used for ExistingLibraryNode
     */
    public Image getIcon() {
        // Archived libraries are shown with a separate icon.
        if (existingLibrary.isArchived())
            return DefUIPlugin.getImage("icons/obj16/libdef_dis.gif");  //$NON-NLS-1$
        else
            return DefUIPlugin.getImage("icons/obj16/libdef.gif");  //$NON-NLS-1$
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem#getItem()
     */
    public IItem getItem() {
        return existingLibrary;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem#getItemDescription()
     */
    public String getItemDescription() {
        return existingLibrary.getDescription();
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem#getItemName()
     */
    public String getItemName() {
        return existingLibrary.getName();
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem#getItemReferenceType()
     */
    public String getItemReferenceType() {
        // The reference type is always the interface name, whatever the runtime class of the
        // definition is.
        return IIBMiResourceDefinition.class.getName();
    }
    
    /**
     * Label retriever - string for this existing library node
     * @return library name
     */
    public String getLabel() {
        return existingLibrary.getName();
    }
    
    /**
     * We do not have children, no + shown
     * @return false
     */
    public boolean hasChildren() {
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.systemdefinition.ui.node.AbstractEnterpriseExtensionsSystemDefinitionNode#getSystemDefinition()
     */
    public ISystemDefinition getSystemDefinition() {
        // Returns the same object as getExistingLibrary, so a refetched definition is seen through
        // both methods.
        return getExistingLibrary();
    }
    
    /**
     * @return the library definition represented by this element
     */
    public IResourceDefinition getExistingLibrary() {
        return existingLibrary;
    }
    
    /**
     * @param library the definition to set into this node
     */
    public void setExistingLibrary(IResourceDefinition library) {
        this.existingLibrary = library;
    }
    
    public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
        // Only a single selected element opens an editor. A multiple selection returns false.
        if (selection.size() != 1) {
            return false;
        }
        
        Object element = selection.getFirstElement();
        // The definition opened is the one of the selected node, which need not be this node. The
        // project area and repository, however, come from this node.
        if (element instanceof ExistingLibraryNodeEE) {
            ExistingLibraryNodeEE node = (ExistingLibraryNodeEE)element;
            IResourceDefinition resourceDefNode = node.getExistingLibrary();
            
            EditSystemDefinitionActionDelegate.run(resourceDefNode, getProjectAreaHandle(), getTeamRepository(), site.getPage());
            return true;
        }
        return false;
    }
    
    public boolean refresh() {
     
        // The parent is always the ExistingLibrariesNodeEE passed to the constructor. The refresh
        // runs as a job, and true is returned before it finishes.
        return ((ExistingLibrariesNodeEE)getParent()).fetchAndUpdate(this);
    }
}
