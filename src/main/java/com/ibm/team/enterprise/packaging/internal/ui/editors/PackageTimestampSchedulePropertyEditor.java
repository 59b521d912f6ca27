/*
 * Edits the timestamp build property. editProperty opens PackageTimestampSchedulePropertyDialog
 * with the current value and stores the entered text only when OK was pressed.
 * getPropertyValueLabel shows the raw value unchanged.
 */
package com.ibm.team.enterprise.packaging.internal.ui.editors;

import com.ibm.team.build.ui.properties.AbstractBuildPropertyEditor;
import com.ibm.team.build.ui.properties.IBuildPropertyEditorContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class PackageTimestampSchedulePropertyEditor extends AbstractBuildPropertyEditor {

    /**
     * Holds the dialog opened by the latest edit.
     */
    private PackageTimestampSchedulePropertyDialog dialog = null;

    public PackageTimestampSchedulePropertyEditor() {
        
    }

    @Override
    public boolean editProperty(IBuildPropertyEditorContext context) {
        String propertyValue = openPackageTimestampScheduleDialog(context.getShell(), context.getProperty().getValue());
        if ((propertyValue != null)) {
            // The text is stored exactly as typed, an empty string included.
            context.getProperty().setValue(propertyValue);
            return true;
        } else {
            // Cancelling leaves the property untouched and reports no edit.
            return false;
        }
    }

    private String openPackageTimestampScheduleDialog(Shell shell, String initialValue) {
        dialog = new PackageTimestampSchedulePropertyDialog(shell, initialValue);
        if (dialog != null) {
            int result = dialog.open();
            if (result == Window.OK) {
                return dialog.getSchedulePropertyValue();
            }
        }
        return null;
    }

    @Override
    public String getPropertyValueLabel(IBuildPropertyEditorContext context, IProgressMonitor monitor) throws TeamRepositoryException {
        String propertyValue = context.getProperty().getValue();
        // The label is the stored text itself, with no formatting or translation.
        return propertyValue;
    }
    

}
