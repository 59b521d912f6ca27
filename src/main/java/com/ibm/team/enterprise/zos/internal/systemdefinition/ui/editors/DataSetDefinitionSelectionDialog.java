/*
 * Sets up a selection dialog for choosing data set definitions from a project area by passing the
 * data set definition item type to the parent dialog and to a deferred content provider. The two
 * shorter constructors fill in defaults and chain into the full one, which configures the parent,
 * turns help off and sets the title and message text.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionDeferredContentProvider;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionLabelProvider;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionSelectionDialog;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;

public class DataSetDefinitionSelectionDialog extends SystemDefinitionSelectionDialog {

    public DataSetDefinitionSelectionDialog(Shell parentShell,
            ITeamRepository repository, IProjectAreaHandle projectArea) throws TeamRepositoryException {
        // Chains with no viewer filter and no extra help text, so only the standard description is
        // shown.
        this(parentShell, repository, projectArea, null, null);
    }

	public DataSetDefinitionSelectionDialog(
			Shell parentShell,
			ITeamRepository repository,
			IProjectAreaHandle projectArea,
			ViewerFilter filter,
			String moreHelpText)
	throws TeamRepositoryException {
		// Defaults to no full resolution and a null cache.
		this(parentShell, repository, projectArea, filter, moreHelpText, false, null);
	}
	
	public DataSetDefinitionSelectionDialog(
			Shell parentShell,
			ITeamRepository repository,
			IProjectAreaHandle projectArea,
			ViewerFilter filter,
			String moreHelpText, 
			boolean doFullResolution,
			ISystemDefinitionCache cache) 
	throws TeamRepositoryException {
		// The same item type goes to the parent and to the content provider, so both work only
		// with data set definitions.
		super(
				parentShell,
				repository,
				projectArea,
				IDataSetDefinition.ITEM_TYPE,
				filter,
				false,
				new SystemDefinitionLabelProvider(),
				new SystemDefinitionDeferredContentProvider(repository, IDataSetDefinition.ITEM_TYPE, doFullResolution));

        setHelpAvailable(false);
        setTitle(Messages.DATA_DEFINITION_SELECTION_DIALOG_TITLE);
		// Extra text follows a blank line, e.g. description "D" and text "T" give "D", two
		// separators, then "T".
		if (moreHelpText != null) {
			// Falls back to "\r" if the line.separator property is not set.
			final String nl = System.getProperty("line.separator", "\r"); //$NON-NLS-1$ //$NON-NLS-2$
			setMessage(Messages.DATA_DEFINITION_SELECTION_DIALOG_DESCRIPTION +
					nl + nl + moreHelpText);
		} else {
			setMessage(Messages.DATA_DEFINITION_SELECTION_DIALOG_DESCRIPTION);
		}
	}
	
    /**
     * Empty override, so no title or message is set from the item type here.
     */
    protected void setTitleMessage(IItemType itemType) {
        // Don't do anything
    }
}
