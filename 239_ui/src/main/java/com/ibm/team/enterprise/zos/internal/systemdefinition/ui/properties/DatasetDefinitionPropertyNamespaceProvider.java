/*
 * Supplies a property namespace whose editor lets the user pick a data set definition in a
 * selection dialog and stores that definition's UUID as the property value. getName and
 * getDisplayLabel return fixed localized strings. editProperty finds the repository from the
 * shared resource, opens the dialog, and builds a new entry from the choice. It returns null when
 * the dialog is cancelled and when a repository error occurs, which it logs.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.properties;

import com.ibm.team.enterprise.common.ui.util.Utils;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.ZDefUIPlugin;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors.DataSetDefinitionSelectionDialog;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.rcp.ui.IPropertyEntry;
import com.ibm.team.filesystem.rcp.ui.PropertyNamespaceProvider;
import com.ibm.team.filesystem.rcp.ui.internal.properties.SCMPropertyEntry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class DatasetDefinitionPropertyNamespaceProvider extends PropertyNamespaceProvider {

    public DatasetDefinitionPropertyNamespaceProvider() {
    }

    @Override
    public String getName() {
        return Messages.DatasetDefinitionPropertyNamespaceProvider_Namespace;
    }

    @Override
    public String getDisplayLabel(String propertyName) {
        // The property name is ignored, so every property in this namespace shows the same label.
        return Messages.DatasetDefinitionPropertyNamespaceProvider_DatasetDefinitionPropertyLabel;
    }

    @Override
    public IPropertyEntry editProperty(Shell parentShell, IShareable resource, IPropertyEntry entry) {

        // Dataset selection dialog
        ITeamRepository repo = Utils.getTeamRepository(resource);
        try {
            DataSetDefinitionSelectionDialog dialog = new DataSetDefinitionSelectionDialog(parentShell, repo, null);
            int result = dialog.open();
            // Any result other than OK, such as a cancel or a closed window, returns null and
            // creates no entry.
            if (result != Window.OK) {
                return null;
            }

            // Only the UUID string of the selected item's id is kept, not the item itself.
            String dsDefUUID = dialog.getSelectedSystemDefinition().getItemId().getUuidValue();
            // Reusing the existing entry's name keeps the same property and gives it the new
            // value.
            return new SCMPropertyEntry(entry.getName(), dsDefUUID);
        } catch (TeamRepositoryException e) {
            // A repository failure is logged and returns null, the same result as a cancelled
            // dialog.
            ZDefUIPlugin.log(e);
            return null;
        }
    }
}
