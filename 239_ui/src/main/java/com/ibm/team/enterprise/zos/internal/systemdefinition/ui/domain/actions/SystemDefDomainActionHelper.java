/*
 * Supplies the system definition browser's context-menu actions for new, archive, duplicate and
 * restore. Each getter looks at the node it is given, and the archive and restore getters also
 * check the whole selection held by the base class; a getter returns null when its action does not
 * apply. The new action builds an editor input for the kind of node and opens an editor with no
 * definition on the site's page.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.actions;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.domain.AbstractSystemDefDomainActionHelper;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.enterprise.systemdefinition.ui.editors.actions.ArchiveSystemDefinitionAction;
import com.ibm.team.enterprise.systemdefinition.ui.editors.actions.DuplicateSystemDefinitionAction;
import com.ibm.team.enterprise.systemdefinition.ui.editors.actions.UnArchiveSystemDefinitionAction;
import com.ibm.team.enterprise.systemdefinition.ui.node.AbstractEnterpriseExtensionsSystemDefinitionNode;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.ZDefUIPlugin;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.dsdef.DataSetDefinitionsNodeEE;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.langdef.LanguageDefinitionsNodeEE;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.langdef.TranslatorsNodeEE;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors.DataSetDefinitionEditorInput;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors.LanguageDefinitionEditorInput;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors.SystemDefinitionEditorInputFactory;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors.TranslatorEditorInput;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;

public class SystemDefDomainActionHelper extends AbstractSystemDefDomainActionHelper
{

    public SystemDefDomainActionHelper(IMenuManager tableMgr, IStructuredSelection structuredSelection, IWorkbenchPartSite site)
    {
        super(tableMgr, structuredSelection, site);
    }

    /**
     * returns a New Action.
     *
     */
    protected Action getNewSystemDefinitionAction(final IProjectAreaHandle projectAreaHandle,
        final AbstractEnterpriseExtensionsNode systemDefinition)
    {

        // The label follows the node kind; for any other node it stays null.
        String actionLabel = null;

        if (systemDefinition instanceof LanguageDefinitionsNodeEE)
        {
            actionLabel = Messages.LangDefDomainActionHelper_NEW_LANGUAGE_DEFINITION;
        }
        else if (systemDefinition instanceof TranslatorsNodeEE)
        {
            actionLabel = Messages.LangDefDomainActionHelper_NEW_TRANSLATOR;
        }
        else if (systemDefinition instanceof DataSetDefinitionsNodeEE)
        {
            actionLabel = Messages.DsDefDomainActionHelper_NEW_DATA_SET_DEFINITION;
        }

        return new Action(actionLabel)
        {
            // Set on each run; getId reports the editor id of the last input built, or null before
            // the first run.
            AbstractEditorInput input = null;

            public void run()
            {
                // Nothing opens when the site has no active page.
                IWorkbenchPage page = fPartSite.getPage();

                if (page != null)
                {
                    try
                    {
                        // The factory's input for a null definition is kept only when the node is
                        // none of the three known kinds; otherwise a node-specific input, also
                        // with no definition, replaces it.
                        input = SystemDefinitionEditorInputFactory.getSystemDefinitionEditorInput(null, projectAreaHandle);
                        if (systemDefinition instanceof LanguageDefinitionsNodeEE)
                        {
                            input = new LanguageDefinitionEditorInput(null, projectAreaHandle, systemDefinition);
                        }
                        else if (systemDefinition instanceof TranslatorsNodeEE)
                        {
                            input = new TranslatorEditorInput(null, projectAreaHandle, systemDefinition);
                        }
                        else if (systemDefinition instanceof DataSetDefinitionsNodeEE)
                        {
                            input = new DataSetDefinitionEditorInput(null, projectAreaHandle, systemDefinition);
                        }

                        // No input means no editor to open, so the action ends quietly.
                        if (input == null)
                        {
                            return;
                        }
                        page.openEditor(input, input.getEditorId());
                    }
                    catch (PartInitException exception)
                    {
                        // Failures opening the editor or building the input are only logged; the
                        // menu action itself does not fail.
                        ZDefUIPlugin.log(exception);
                    }
                    catch (TeamRepositoryException e)
                    {
                        ZDefUIPlugin.log(e);
                    }
                }
            }

            public String getId()
            {
                return (input == null) ? null : input.getEditorId();
            }

        };

    }

    /**
     * returns a Archive Action.
     *
     */
    protected Action getArchiveSystemDefinitionAction(final IProjectAreaHandle projectAreaHandle,
        final AbstractEnterpriseExtensionsNode systemDefinition)
    {

        // The archive action is offered only when every selected element is a system definition
        // node that is not archived, and an empty selection also passes. The action acts on the
        // given node alone, not on the whole selection.
        if (systemDefinition instanceof AbstractEnterpriseExtensionsSystemDefinitionNode
            && isSystemDefinitionArchived(fSelection))
        {

            return new ArchiveSystemDefinitionAction(fPartSite, projectAreaHandle, new StructuredSelection(systemDefinition));
        }

        return null;

    }

    /**
     * returns a Duplicate Action.
     *
     */
    protected Action getDuplicateSystemDefinitionAction(final IProjectAreaHandle projectAreaHandle,
        final AbstractEnterpriseExtensionsNode systemDefinition)
    {

        // Any system definition node can be duplicated, archived or not; other nodes give no
        // action.
        if (systemDefinition != null && systemDefinition instanceof AbstractEnterpriseExtensionsSystemDefinitionNode)
        {
            return new DuplicateSystemDefinitionAction(fPartSite, projectAreaHandle,
                (AbstractEnterpriseExtensionsSystemDefinitionNode)systemDefinition);
        }

        return null;

    }

    /**
     * returns a UnArchive Action.
     *
     */
    protected Action getRestoreSystemDefinitionAction(final IProjectAreaHandle projectAreaHandle,
        final AbstractEnterpriseExtensionsNode systemDefinition)
    {

        // Restore is offered only when every selected element is an archived system definition
        // node, or when the selection is empty.
        if (systemDefinition instanceof AbstractEnterpriseExtensionsSystemDefinitionNode
            && isSystemDefinitionUnArchived(fSelection))
        {

            return new UnArchiveSystemDefinitionAction(fPartSite, projectAreaHandle, new StructuredSelection(systemDefinition));
        }

        return null;
    }

    /**
     * Returns true when every selected element is a system definition node and none is archived.
     * The loop stops at the first failure: for a selection of an active node followed by an
     * archived one, the second sets the result to false and ends the loop. An empty selection
     * gives true.
     */
    private boolean isSystemDefinitionArchived(IStructuredSelection selection)
    {
        boolean result = true;
        // if there is something in the selection
        if (selection.size() > 0)
        {
            Iterator iterator = selection.iterator();

            //  for each Object in the Selection...
            while (iterator.hasNext() && result)
            {
                Object object = iterator.next();
                //  if belongs to a System Definitions, and also one selected in the
                // browser
                if (object instanceof AbstractEnterpriseExtensionsSystemDefinitionNode)
                {
                    ISystemDefinition systemDef = ((AbstractEnterpriseExtensionsSystemDefinitionNode)object).getSystemDefinition();

                    if (systemDef.isArchived())
                    {
                        result = false;
                    }
                }
                else
                {
                    // Anything other than a system definition node in the selection rules the
                    // action out.
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Mirror of isSystemDefinitionArchived: true only when every selected element is an archived
     * system definition node, or when the selection is empty; it stops at the first active
     * definition or other element.
     */
    private boolean isSystemDefinitionUnArchived(IStructuredSelection selection)
    {
        boolean result = true;
        // if there is something in the selection
        if (selection.size() > 0)
        {
            Iterator iterator = selection.iterator();

            //  for each Object in the Selection...
            while (iterator.hasNext() && result)
            {
                Object object = iterator.next();
                //  if belongs to a System Definitions, and also one selected in the
                // browser
                if (object instanceof AbstractEnterpriseExtensionsSystemDefinitionNode)
                {
                    ISystemDefinition systemDef = ((AbstractEnterpriseExtensionsSystemDefinitionNode)object).getSystemDefinition();

                    // One active definition in the selection makes restore unavailable.
                    if (!systemDef.isArchived())
                    {
                        result = false;
                    }
                }
                else
                {
                    result = false;
                }
            }
        }
        return result;
    }

}
