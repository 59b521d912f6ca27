/*
 * Represents one language definition as a leaf in the navigator tree, wrapping the
 * ISystemDefinition it shows. The label, favorites name and description all read from that wrapped
 * definition, and the icon switches on its archived flag. Opening hands the selected definition to
 * the edit action. Refresh asks the parent LanguageDefinitionsNodeEE to refetch the definition in
 * a background job, which later swaps the fetched copy in through setLanguageDefinition.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.langdef;

import com.ibm.team.enterprise.common.ui.IEnterpriseFavoritesItem;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.actions.SystemDefDomainActionHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.node.AbstractEnterpriseExtensionsSystemDefinitionNode;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.common.IItem;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPartSite;

public class LanguageDefinitionNodeEE extends AbstractEnterpriseExtensionsSystemDefinitionNode
        implements IEnterpriseFavoritesItem
{
    /**
     * Replaced as a whole by setLanguageDefinition after a refresh fetch, so every getter reads
     * whichever copy was set last.
     */
    ISystemDefinition          langDef;
    
    
    /**
     * The parent must be a LanguageDefinitionsNodeEE, because refresh casts getParent() back to
     * that type; every instance shares the same fixed id string.
     */
    public LanguageDefinitionNodeEE(IProjectAreaHandle projectAreaHandle, ISystemDefinition langDef,
            DomainSubtreeRoot domainSubtreeRoot, LanguageDefinitionsNodeEE languageDefinitionsNodeEE)
    {
        setProjectAreaHandle(projectAreaHandle);
        setDomainSubtreeRoot(domainSubtreeRoot);
        setParent(languageDefinitionsNodeEE);
        this.langDef = langDef;
        this.setId("com.ibm.team.enterprise.ibmi.internal.systemdefinition.ui.domain.langdef.LanguageDefinitionNodeEE");
    }

    @Override
    public IItem getItem()
    {
        return langDef;
    }

    @Override
    public String getItemDescription()
    {
        return langDef.getDescription();
    }

    @Override
    public String getItemName()
    {
        return langDef.getName();
    }

    @Override
    public String getItemReferenceType()
    {
        // The favorites reference type is the IBM i language definition interface name, whatever
        // the runtime class of langDef is.
        return IIBMiLanguageDefinition.class.getName();
    }

    @Override
    public String getLabel()
    {
        return langDef.getName();
    }

    @Override
    public ISystemDefinition getSystemDefinition()
    {
        return getLanguageDefinition();
    }

    public ISystemDefinition getLanguageDefinition()
    {
        return langDef;
    }

    /**
     * Called from the parent's refresh job with the definition just fetched from the repository,
     * so it runs off the UI thread.
     */
    public void setLanguageDefinition(ISystemDefinition def)
    {
        langDef = def;
    }

    @Override
    public boolean open(IWorkbenchPartSite site, IStructuredSelection selection)
    {
        // Only a single selection opens an editor; with no elements or several elements selected
        // it returns false and nothing opens.
        if (selection.size() != 1)
            return false;
        Object element = selection.getFirstElement();
        if (element instanceof LanguageDefinitionNodeEE)
        {
            final LanguageDefinitionNodeEE node = (LanguageDefinitionNodeEE) element;
            ISystemDefinition languageDefNode = node.getLanguageDefinition();
            // Edits the definition of the selected node, which may be a different instance from
            // this one, but uses this node's project area and repository.
            EditSystemDefinitionActionDelegate.run(languageDefNode, getProjectAreaHandle(),
                    getTeamRepository(), site.getPage());
            return true;
        }
        return false;
    }

    @Override
    public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection)
    {
        // An empty selection contributes nothing, not even the superclass actions.
        if (selection.isEmpty())
        {
            return;
        }
        SystemDefDomainActionHelper actionHelper = new SystemDefDomainActionHelper(manager,
                selection, this.getDomainSubtreeRoot().getDomain().getWorkbenchPart().getSite());
        actionHelper.contributeActions();
        // The superclass actions are added after the helper's, so they follow them in the menu.
        super.contributeContextMenuActions(manager, selection);
    }

    public Image getIcon()
    {
        if (langDef.isArchived())
            return DefUIPlugin.getImage("icons/obj16/langdef_arch_obj.gif"); //$NON-NLS-1$
        return DefUIPlugin.getImage("icons/obj16/langdef_obj.gif"); //$NON-NLS-1$
    }

    @Override
    public boolean refresh()
    {
        // Returns whatever the parent's fetchAndUpdate returns, which is true as soon as the job
        // is scheduled and before the fetch has run.
        return ((LanguageDefinitionsNodeEE)getParent()).fetchAndUpdate(this);
    }

    @Override
    public boolean hasChildren()
    {
        // Language definitions have no child nodes in this tree.
        return false;
    }

}
