/*
 * Leaf tree node for one language definition in the Enterprise view. It holds an ISystemDefinition
 * from which it derives its label, icon, favorites data and the item opened in the editor. The
 * constructor stores the parent LanguageDefinitionsNodeEE. refresh hands this node back to that
 * parent's fetchAndUpdate, and setLanguageDefinition lets a new definition replace the held one.
 * Context menu entries from SystemDefDomainActionHelper are added before the superclass adds its
 * own.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.langdef;

import com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.node.AbstractEnterpriseExtensionsSystemDefinitionNode;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.ZDefUIPlugin;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.actions.SystemDefDomainActionHelper;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.common.IItem;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Language Definition node in Enterprise View
 *
 */
public class LanguageDefinitionNodeEE extends AbstractEnterpriseExtensionsSystemDefinitionNode
		implements IEnterpriseFavoritesItem {

    /**
     * Read fresh by every getter, so a replacement through setLanguageDefinition shows in the
     * label, icon and item data on the next call.
     */
    ISystemDefinition langDef;
    /**
     * @param projectAreaHandle
     * @param langDef
     * @param domainSubtreeRoot
     * @param languageDefinitionsNodeEE 
     */
    public LanguageDefinitionNodeEE(IProjectAreaHandle projectAreaHandle,
    	    ISystemDefinition langDef,
    		    DomainSubtreeRoot domainSubtreeRoot,
    		    LanguageDefinitionsNodeEE languageDefinitionsNodeEE) {
    			this.setProjectAreaHandle(projectAreaHandle);
    		this.setDomainSubtreeRoot(domainSubtreeRoot);	
    		this.setParent(languageDefinitionsNodeEE);
    	this.langDef=langDef;
    	// Type-level id shared by all language definition nodes, whichever definition is held.
    	this.setId("com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.langdef.LanguageDefinitionNodeEE");
        }

    

	@Override
	public String getLabel() {
		return this.langDef.getName();
	
	}

	@Override
	public ISystemDefinition getSystemDefinition() {
		return getLanguageDefinition();
	}
	
	public ISystemDefinition getLanguageDefinition() {
		return langDef;
	}
	
	
	/**
	 * Swaps only the held definition; the tree is not repainted here.
	 */
	public void setLanguageDefinition(ISystemDefinition def) {
		langDef=def;
	}



	@Override
	public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
		// Only a single selection opens; with several items selected nothing is edited.
		if(selection.size() != 1) {
			return false;
		}
		Object element = selection.getFirstElement();
		// The definition opened comes from the selected element, not from this node, so the node
		// handling the open need not be the selected one.
		if (element instanceof LanguageDefinitionNodeEE) {
			LanguageDefinitionNodeEE node = (LanguageDefinitionNodeEE)element;
			ISystemDefinition languageDefNode = node.getLanguageDefinition();
			EditSystemDefinitionActionDelegate.run(languageDefNode, getProjectAreaHandle(), getTeamRepository(), site.getPage());
			return true;
		}
		return false;
	}
	@Override
	public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
		// Returning here also skips the superclass contributions.
		if (selection.isEmpty())
			return;

		SystemDefDomainActionHelper actionHelper = new SystemDefDomainActionHelper(manager, selection, getDomainSubtreeRoot().getDomain().getWorkbenchPart().getSite());
		actionHelper.contributeActions();
		super.contributeContextMenuActions(manager, selection);
	}

	@Override
	public Image getIcon() {
		// The archived flag of the held definition picks between the two icons.
		if (langDef.isArchived())
			return ZDefUIPlugin.getImage("icons/obj16/langdef_arch_obj.gif"); //$NON-NLS-1$
		else
			return ZDefUIPlugin.getImage("icons/obj16/langdef_obj.gif"); //$NON-NLS-1$
	}

	@Override
	public IItem getItem() {
		return this.langDef;
	}

	@Override
	public String getItemDescription() {
		return this.langDef.getDescription();
	}

	@Override
	public String getItemName() {
		return this.langDef.getName();
	}

	@Override
	public String getItemReferenceType() {
		// The reference type is the z/OS language definition interface, though the field is the
		// general ISystemDefinition.
		return IZosLanguageDefinition.class.getName();
	}

	
	@Override
	public boolean hasChildren() {
		return false;
	}



	@Override
	public boolean refresh() {
		// The cast relies on the parent being the LanguageDefinitionsNodeEE set in the
		// constructor; any other parent type throws ClassCastException.
		return ((LanguageDefinitionsNodeEE)getParent()).fetchAndUpdate(this);
	}

}
