/*
 * Represents one IBM i translator as a leaf in the navigator, wrapping its ISystemDefinition. Its
 * name, label and description come from that definition, and the icon reflects whether the
 * definition is archived. Opening passes the selected translator to the edit action, and refresh
 * delegates to the parent TranslatorsNodeEE, whose fetchAndUpdate decides how the translator is
 * reloaded.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.langdef;

import com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.actions.SystemDefDomainActionHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiTranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.node.AbstractEnterpriseExtensionsSystemDefinitionNode;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.common.IItem;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPartSite;

public class TranslatorNodeEE extends AbstractEnterpriseExtensionsSystemDefinitionNode
		implements IEnterpriseFavoritesItem {
    /**
     * Replaced by setTranslator; every getter reads the current value, so a swapped-in definition
     * shows on the next label or icon request.
     */
    ISystemDefinition  fTranslator;

    /**
     * The parent passed here must be a TranslatorsNodeEE, because refresh casts getParent() to
     * that type.
     */
    public TranslatorNodeEE(IProjectAreaHandle projectAreaHandle,
            ISystemDefinition translator, DomainSubtreeRoot domainSubtreeRoot,
            TranslatorsNodeEE translatorsNodeEE) {
        this.setProjectAreaHandle(projectAreaHandle);
        this.setDomainSubtreeRoot(domainSubtreeRoot);
        this.setParent(translatorsNodeEE);
        this.fTranslator = translator;
        this.setId("com.ibm.team.enterprise.ibmi.internal.systemdefinition.ui.domain.langdef.TranslatorNodeEE");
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
        // The favorites reference type is the IBM i translator interface name, whatever the
        // wrapped object's class is.
        return IIBMiTranslator.class.getName();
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
        this.fTranslator = def;
    }

    @Override
    public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
        // Any selection other than exactly one element returns false without opening an editor.
        if (selection.size() != 1)
            return false;
        Object element = selection.getFirstElement();
        if (element instanceof TranslatorNodeEE) {
            final TranslatorNodeEE node = (TranslatorNodeEE) element;
            ISystemDefinition translatorNode = node.getTranslator();
            // The translator comes from the selected node, while the project area and repository
            // come from this node.
            EditSystemDefinitionActionDelegate.run(translatorNode, getProjectAreaHandle(),
                    getTeamRepository(), site.getPage());
            return true;
        }
        return false;
    }

    @Override
    public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
        // With nothing selected, neither the helper's actions nor the superclass's actions are
        // added.
        if (selection.isEmpty()) {
            return;
        }
        SystemDefDomainActionHelper actionHelper = new SystemDefDomainActionHelper(manager,
                selection, this.getDomainSubtreeRoot().getDomain().getWorkbenchPart().getSite());
        actionHelper.contributeActions();
        super.contributeContextMenuActions(manager, selection);
    }

    @Override
    public Image getIcon() {
    	// Archived translators get a separate icon, so they can be told apart when archived items
    	// are shown.
    	if(fTranslator.isArchived()) return DefUIPlugin.getImage("icons/obj16/translator_arch_obj.gif"); //$NON-NLS-1$
    	return DefUIPlugin.getImage("icons/obj16/translator_obj.gif"); //$NON-NLS-1$
    }

    @Override
    public boolean refresh() {
        // The result is whatever the parent's fetchAndUpdate returns.
        return ((TranslatorsNodeEE)getParent()).fetchAndUpdate(this);
    }

    @Override
    public boolean hasChildren() {
        // Translators have no child nodes in this tree.
        return false;
    }
}
