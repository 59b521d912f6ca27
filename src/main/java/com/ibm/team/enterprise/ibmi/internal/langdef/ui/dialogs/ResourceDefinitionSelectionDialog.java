package com.ibm.team.enterprise.ibmi.internal.langdef.ui.dialogs;

import com.ibm.team.enterprise.ibmi.internal.definitions.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionDeferredContentProvider;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionLabelProvider;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionSelectionDialog;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;

/**
 * A custom resource definition selection dialog.
 *
 */
public class ResourceDefinitionSelectionDialog extends SystemDefinitionSelectionDialog {

    /**
     * Constructs a new resource definition selection dialog.
     * 
     * @param parentShell
     *            the parent shell
     * @param teamRepository
     *            the team repository
     * @param projectArea
     *            the project area
     * @throws TeamRepositoryException
     */
    public ResourceDefinitionSelectionDialog(Shell parentShell, ITeamRepository teamRepository, IProjectArea projectArea) throws TeamRepositoryException {
        // Defaults to no filter and single selection.
        this(parentShell, teamRepository, projectArea, null, false);
    }

    /**
     * Constructs a new resource definition selection dialog with a multiple selection option.
     * 
     * @param parentShell
     *            the parent shell
     * @param teamRepository
     *            the team repository
     * @param projectArea
     *            the project area
     * @param allowMultipleSelection
     *            true or false
     * @throws TeamRepositoryException
     */
    public ResourceDefinitionSelectionDialog(Shell parentShell, ITeamRepository teamRepository, IProjectArea projectArea, boolean allowMultipleSelection)
            throws TeamRepositoryException {
        // Same as the full constructor, with no viewer filter.
        this(parentShell, teamRepository, projectArea, null, allowMultipleSelection);
    }

    /**
     * Constructs a new resource definition selection dialog with filter.
     * 
     * @param parentShell
     *            the parent shell
     * @param teamRepository
     *            the team repository
     * @param projectArea
     *            the project area
     * @param filter
     *            the viewer filter to use
     * @throws TeamRepositoryException
     */
    public ResourceDefinitionSelectionDialog(Shell parentShell, ITeamRepository teamRepository, IProjectArea projectArea, ViewerFilter filter) throws TeamRepositoryException {
        // Same as the full constructor, with single selection.
        this(parentShell, teamRepository, projectArea, filter, false);
    }

    /**
     * Constructs a new resource definition selection dialog with filter.
     * 
     * @param parentShell
     *            the parent shell
     * @param teamRepository
     *            the team repository
     * @param projectArea
     *            the project area
     * @param filter
     *            the viewer filter to use
     * @param allowMultipleSelection
     *            true or false
     * @throws TeamRepositoryException
     */
    public ResourceDefinitionSelectionDialog(Shell parentShell, ITeamRepository teamRepository, IProjectArea projectArea, ViewerFilter filter, boolean allowMultipleSelection)
            throws TeamRepositoryException {
        // Every constructor ends here. The item type is fixed to IBM i resource definitions for
        // both the dialog and the deferred content provider, so only that kind of definition is
        // loaded and listed.
        super(parentShell, teamRepository, projectArea, IIBMiResourceDefinition.ITEM_TYPE, filter, allowMultipleSelection, new SystemDefinitionLabelProvider(),
                new SystemDefinitionDeferredContentProvider(teamRepository, IIBMiResourceDefinition.ITEM_TYPE));
    }

    /**
     * Set the title and message of the dialog.
     * 
     * @param itemType the system definition type
     */
    protected void setTitleMessage(IItemType itemType) {
        // The itemType argument is not used. The title and message are always the resource
        // definition texts.
        setTitle(Messages.ResourceDefinitionSelectionDialog_TITLE);
        setMessage(Messages.ResourceDefinitionSelectionDialog_DESCRIPTION);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected String getContextHelpId() {
    		// Context help id returned to the base dialog for this dialog's help.
    		return "com.ibm.team.build.ui.dialog_resourcedefinitionselection"; //$NON-NLS-1$
    }
}
