/*
 * Represents one translator system definition as a leaf in the domain tree, supplying its name,
 * description and archived state for labels, icons and favorites. The node's parent is a
 * TranslatorsNodeEE. refresh() delegates to that parent's fetchAndUpdate, and the job it schedules
 * later swaps in the refetched definition through setTranslator. Opening a single selected
 * translator passes it to the edit action.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.langdef;

import com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosTranslator;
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
 * Domain Tree Node that represents a translator
 */
public class TranslatorNodeEE extends
		AbstractEnterpriseExtensionsSystemDefinitionNode implements
		IEnterpriseFavoritesItem {

	/**
	 * Set by the constructor and replaced by setTranslator after a refetch; the label, icon and
	 * item accessors all read it at call time.
	 */
	ISystemDefinition fTranslator;

	public TranslatorNodeEE(IProjectAreaHandle projectAreaHandle, ISystemDefinition translator, DomainSubtreeRoot domainSubtreeRoot, TranslatorsNodeEE translatorsNodeEE) {
		
		setProjectAreaHandle(projectAreaHandle);
		setDomainSubtreeRoot(domainSubtreeRoot);
		setParent(translatorsNodeEE);
		
		fTranslator = translator;
		// Every translator node gets this same fixed id.
		setId("com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.langdef.TranslatorNodeEE"); //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return fTranslator.getName();
	}

	@Override
	public ISystemDefinition getSystemDefinition() {
		return getTranslator();
	}
	
	public ISystemDefinition getTranslator() {
		return fTranslator;
	}
	
	public void setTranslator(ISystemDefinition def) {
		fTranslator = def;
	}
	
	public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
		// Only a single selection opens; multiple or empty selections return false.
		if(selection.size() != 1) {
			return false;
		}
		Object element = selection.getFirstElement();
		// Opens the selected node's translator, which need not be this node's own.
		if(element instanceof TranslatorNodeEE) {
			TranslatorNodeEE node = (TranslatorNodeEE)element;
			ISystemDefinition translatorNode = node.getTranslator();
	
			EditSystemDefinitionActionDelegate.run(translatorNode, getProjectAreaHandle(), getTeamRepository(), site.getPage());
			return true;
		}
		return false;
	}
	
	@Override
	public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {

		if(selection.isEmpty()) {
		    return;
		}
		
        SystemDefDomainActionHelper actionHelper = new SystemDefDomainActionHelper(manager, selection, getDomainSubtreeRoot().getDomain().getWorkbenchPart().getSite());
        actionHelper.contributeActions();

		super.contributeContextMenuActions(manager, selection);
	}

	
	@Override
	public Image getIcon() {
		// Archived translators get a separate icon, and they only appear when the archive filter
		// shows archived items.
		if (fTranslator.isArchived()) {
			return ZDefUIPlugin.getImage("icons/obj16/translator_arch_obj.gif"); //$NON-NLS-1$
		}
		return ZDefUIPlugin.getImage("icons/obj16/translator_obj.gif"); //$NON-NLS-1$

	}

	@Override
	public IItem getItem() {
		return fTranslator;
	}

	@Override
	public String getItemDescription() {
		return fTranslator.getDescription();
	}

	@Override
	public String getItemName() {
		return fTranslator.getName();
	}

	@Override
	public String getItemReferenceType() {
		// Returns the IZosTranslator interface name, not the runtime class of the stored
		// definition.
		return IZosTranslator.class.getName();
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public boolean refresh() {
		// The cast relies on the constructor having set a TranslatorsNodeEE as parent; the result
		// is true once the refetch job is scheduled.
		return ((TranslatorsNodeEE)getParent()).fetchAndUpdate(this);
	}
	
}
