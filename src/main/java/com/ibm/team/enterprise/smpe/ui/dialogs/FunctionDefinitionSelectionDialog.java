package com.ibm.team.enterprise.smpe.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionDeferredContentProvider;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionLabelProvider;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionSelectionDialog;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;

/**
 * Selection dialog for users to choose an <code>IFunctionDefinition</code>.
 * <p>
 * @see SystemDefinitionSelectionDialog
 */
public class FunctionDefinitionSelectionDialog extends SystemDefinitionSelectionDialog {

    /**
     * Default constructor for the function definition selection dialog.
     * @param parentShell the parent shell
     * @param teamRepository the <code>ITeamRepository</code> instance
     * @param projectArea the <code>IProjectArea</code> for the repository project area
     * @param platform the <code>IPlatformObject</code> class (not used)
     */
    public FunctionDefinitionSelectionDialog(Shell parentShell, ITeamRepository teamRepository,
                                             IProjectArea projectArea, Class<? extends IPlatformObject> platform) {
        // The platform argument is ignored. This constructor passes no filter and always lists
        // function definitions.
        this(parentShell, teamRepository, projectArea, null, IFunctionDefinition.ITEM_TYPE);
    }

    /**
     * Secondary constructor for the function definition selection dialog.
     * @param parentShell the parent shell
     * @param teamRepository the <code>ITeamRepository</code> instance
     * @param projectArea the <code>IProjectArea</code> for the repository project area
     * @param filter the <code>ViewerFilter</code> for table filtering
     * @param itemType the <code>IItemType</code> for the function definition table
     */
    public FunctionDefinitionSelectionDialog(Shell parentShell, ITeamRepository teamRepository,
                                             IProjectArea projectArea, ViewerFilter filter, IItemType itemType) {
        /*
         * Call the super-class constructor to initialize the dialog.
         */
        super(parentShell, teamRepository, projectArea, itemType, filter, false,
              new SystemDefinitionLabelProvider(),
              new SystemDefinitionDeferredContentProvider(teamRepository,
                                                          IFunctionDefinition.ITEM_TYPE));
    }

    /**
     * Get the selected function definition.  If the dialog was successfully closed, then this
     * will be the handle of the selected function definition.
     * @return the <code>ISystemDefinitionHandle</code> that was selected
     */
    public ISystemDefinitionHandle getSelectedFunctionDefinition() {
        // This dialog keeps no selection of its own and returns whatever the superclass recorded.
        // Check the result of open() first: the handle is only described as the selection after a
        // successful close.
        return super.getSelectedSystemDefinition();
    }
}
