package com.ibm.team.enterprise.smpe.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionDeferredContentProvider;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionLabelProvider;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionSelectionDialog;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;

/**
 * Selection dialog for users to choose an <code>IVersionDefinition</code>.
 * <p>
 * @see SystemDefinitionSelectionDialog
 */
public class VersionDefinitionSelectionDialog extends SystemDefinitionSelectionDialog {

    /**
     * @param parentShell the parent shell
     * @param teamRepository the <code>ITeamRepository</code> instance
     * @param projectArea the <code>IProjectArea</code> for the repository project area
     * @param filter the filter applied to the listed definitions, or null
     * @param itemType the item type the dialog selects
     */
    public VersionDefinitionSelectionDialog(Shell parentShell, ITeamRepository teamRepository,
                                            IProjectArea projectArea, ViewerFilter filter, IItemType itemType) {
        super(parentShell, teamRepository, projectArea, itemType, filter, false,
              new SystemDefinitionLabelProvider(),
              new SystemDefinitionDeferredContentProvider(teamRepository,
                                                          IVersionDefinition.ITEM_TYPE));
    }
}
