package com.ibm.team.enterprise.systemdefinition.ui.domain;

import com.ibm.team.enterprise.common.ui.IMenuAction;
import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainActionHelper;
import com.ibm.team.enterprise.systemdefinition.ui.ActionsContributionsRegistry;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Base for menu helpers on system definition nodes. Subclasses supply the New, Duplicate, Archive
 * and Restore actions; this class decides which of them apply and adds actions contributed through
 * the registry.
 */
public abstract class AbstractSystemDefDomainActionHelper extends EnterpriseExtensionsDomainActionHelper
{
    /**
     * These fields hide the same-named ones that EnterpriseExtensionsDomainActionHelper exposes to
     * subclasses. They are filled from the same constructor arguments.
     */
    private final IMenuManager          fMenuManager;

    protected IStructuredSelection      fSelection;

    protected IWorkbenchPartSite        fPartSite;

    public AbstractSystemDefDomainActionHelper(IMenuManager menuManager, IStructuredSelection selection, IWorkbenchPartSite partSite)
    {
        super(menuManager, selection, partSite);

        fMenuManager = menuManager;
        fSelection = selection;
        fPartSite = partSite;

    }

    @Override
    public void contributeActions()
    {
        // Base actions are added first, even when the selection is empty.
        super.contributeActions();

        if (fSelection.isEmpty())
        {
            return;
        }

        Object firstElement = fSelection.getFirstElement();
        // Only a single-node selection gets node actions. Built-in actions are appended before
        // registry contributions, so in a shared group they come first.
        if (fSelection.size() == 1 && firstElement instanceof AbstractEnterpriseExtensionsNode)
        {
            contributeSystemDefinitionsNodeActions((AbstractEnterpriseExtensionsNode) firstElement);

            addContributedActions(firstElement);
        }
    }

    /**
     * Add actions contributed via the extension registry to the pop up menu.
     */
    private void addContributedActions(Object firstElement)
    {
        // This cast is valid only because contributeActions has already checked the type.
        String nodeId = ((AbstractEnterpriseExtensionsNode) firstElement).getId();

        ActionsContributionsRegistry registry = ActionsContributionsRegistry.singleton;

        List<IConfigurationElement> actionList = registry.getContributionsFor(nodeId);

        for (Iterator<IConfigurationElement> aListIterator = actionList.iterator(); aListIterator.hasNext();)
        {
            IConfigurationElement element = aListIterator.next();
            IMenuAction menuAction = registry.getAction(element);
            menuAction.setPartSite(fPartSite);
            // getAttribute returns null when "group" is absent, so every contribution must declare
            // it. The match is case-sensitive, and an action whose group matches none of these
            // seven values is created but never added.
            if (element.getAttribute("group").compareTo("NEW") == 0) //$NON-NLS-1$ //$NON-NLS-2$
            {
                fMenuManager.appendToGroup("jazz.new.group", menuAction); //$NON-NLS-1$
            }
            else if (element.getAttribute("group").compareTo("OPEN") == 0) //$NON-NLS-1$ //$NON-NLS-2$
            {
                fMenuManager.appendToGroup("jazz.open.group", menuAction); //$NON-NLS-1$
            }
            else if (element.getAttribute("group").compareTo("REFACTORING") == 0) //$NON-NLS-1$ //$NON-NLS-2$
            {
                fMenuManager.appendToGroup("jazz.refactoring.group", menuAction); //$NON-NLS-1$
            }
            else if (element.getAttribute("group").compareTo("PROPERTIES") == 0) //$NON-NLS-1$ //$NON-NLS-2$
            {
                fMenuManager.appendToGroup("jazz.properties.group", menuAction); //$NON-NLS-1$
            }
            else if (element.getAttribute("group").compareTo("ADDITIONS") == 0) //$NON-NLS-1$ //$NON-NLS-2$
            {
                fMenuManager.appendToGroup("additions", menuAction); //$NON-NLS-1$
            }
            else if (element.getAttribute("group").compareTo("NAVIGATE") == 0) //$NON-NLS-1$ //$NON-NLS-2$
            {
                fMenuManager.appendToGroup("jazz.navigate.group", menuAction); //$NON-NLS-1$
            }
            else if (element.getAttribute("group").compareTo("COMPARE") == 0) //$NON-NLS-1$ //$NON-NLS-2$
            {
                fMenuManager.appendToGroup("jazz.compare.group", menuAction); //$NON-NLS-1$
            }
        }

    }

    /**
     * Creates a set of actions that are valid for the selected node and adds them to the menu manager
     * 
     * @param selectedNode
     *            the selected node
     */
    private void contributeSystemDefinitionsNodeActions(AbstractEnterpriseExtensionsNode selectedNode)
    {
        // The subtree root is expected to be a team area or a project area. A team area is
        // resolved to its project area, and any other type fails the cast below.
        Object rootObject = selectedNode.getDomainSubtreeRoot().getCategoryElement();

        if (rootObject instanceof ITeamArea)
        {
            rootObject = ((ITeamArea) rootObject).getProjectArea();
        }

        IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) rootObject;

        // Nodes with children get "New" in the open group. Leaf nodes get "Duplicate", plus
        // optional "Archive" and "Restore", in the refactoring group.
        if (selectedNode.hasChildren())
        {
            // not a leaf node, add "New" action
            fMenuManager.appendToGroup("jazz.open.group", //$NON-NLS-1$
                                       getNewSystemDefinitionAction(projectAreaHandle, selectedNode));
        }
        else
        {
            fMenuManager.appendToGroup("jazz.refactoring.group", //$NON-NLS-1$
                                       getDuplicateSystemDefinitionAction(projectAreaHandle, selectedNode));
            // This is reached only with a one-element selection, so the same-class check passes
            // here.
            if (archivingIsActive())
            {
                Action archive = getArchiveSystemDefinitionAction(projectAreaHandle, selectedNode);
                // A null action means the subclass offers no archive action for this node.
                if (archive != null)
                {
                    fMenuManager.appendToGroup("jazz.refactoring.group", archive); //$NON-NLS-1$
                }
                Action restore = getRestoreSystemDefinitionAction(projectAreaHandle, selectedNode);
                if (restore != null)
                {
                    fMenuManager.appendToGroup("jazz.refactoring.group", restore); //$NON-NLS-1$
                }
            }
        }
    }

    // Archive and restore actions are only offered when all selected elements have the same class
    private boolean archivingIsActive()
    {
        // An empty selection returns false. Classes must match exactly, so a subclass instance
        // counts as different.
        if (fSelection.size() > 0)
        {
            Class selectedClass = fSelection.getFirstElement().getClass();
            for (Iterator iter = fSelection.iterator(); iter.hasNext();)
            {
                Object element = iter.next();
                if (!element.getClass().equals(selectedClass))
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 
     * @param projectAreaHandle
     *            The project area of the selected node
     * @param selectedNode
     *            The node under which the sysdef should be created
     * @return the "New" action
     */
    protected abstract Action getNewSystemDefinitionAction(IProjectAreaHandle projectAreaHandle,
                                                           AbstractEnterpriseExtensionsNode selectedNode);

    /**
     * 
     * @param projectAreaHandle
     *            The project area of the selected node
     * @param selectedNode
     *            The selected node
     * @return the "Duplicate" action
     */
    protected abstract Action getDuplicateSystemDefinitionAction(IProjectAreaHandle projectAreaHandle,
                                                                 AbstractEnterpriseExtensionsNode selectedNode);

    /**
     * 
     * @param projectAreaHandle
     *            The project area of the selected node
     * @param selectedNode
     *            The selected node
     * @return the "Archive" action, or <code>null</code> if none
     */
    protected abstract Action getArchiveSystemDefinitionAction(IProjectAreaHandle projectAreaHandle,
                                                               AbstractEnterpriseExtensionsNode selectedNode);

    /**
     * 
     * @param projectAreaHandle
     *            The project area of the selected node
     * @param selectedNode
     *            The selected node
     * @return the "Restore" action, or <code>null</code> if none
     */
    protected abstract Action getRestoreSystemDefinitionAction(IProjectAreaHandle projectAreaHandle,
                                                               AbstractEnterpriseExtensionsNode selectedNode);
}
