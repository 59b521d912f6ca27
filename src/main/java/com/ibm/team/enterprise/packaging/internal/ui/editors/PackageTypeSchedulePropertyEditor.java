/*
 * Edits the package type build property. editProperty opens PackageTypeSchedulePropertyDialog with
 * the current value and writes the selection back only when OK was pressed. getPropertyValueLabel
 * turns "true" into the work item label and "false" into the ship list label, ignoring case, and
 * passes other values to the superclass.
 */
package com.ibm.team.enterprise.packaging.internal.ui.editors;

import com.ibm.team.build.ui.properties.AbstractBuildPropertyEditor;
import com.ibm.team.build.ui.properties.IBuildPropertyEditorContext;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class PackageTypeSchedulePropertyEditor extends AbstractBuildPropertyEditor {

    /**
     * Holds the dialog opened by the latest edit.
     */
    private PackageTypeSchedulePropertyDialog dialog = null;

    public PackageTypeSchedulePropertyEditor() {
        
    }

    @Override
    public boolean editProperty(IBuildPropertyEditorContext context) {
        String propertyValue = openPackageTypeScheduleDialog(context.getShell(), context.getProperty().getValue());
        // Null means the dialog closed without OK; the property is left unchanged and false is
        // returned.
        if (propertyValue != null) {
            context.getProperty().setValue(propertyValue);
            return true;
        } else {
            return false;
        }
    }

    private String openPackageTypeScheduleDialog(Shell shell, String initialValue) {
        // The dialog constructor calls equalsIgnoreCase on the initial value, so it must be
        // non-null.
        dialog = new PackageTypeSchedulePropertyDialog(shell, initialValue);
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
        // For example "TRUE" gives the work item label, "false" the ship list label, and "" the
        // superclass label; a null value throws here.
        if (propertyValue.equalsIgnoreCase(Boolean.TRUE.toString())) {
            return Messages.PackageTypeSchedulePropertyEditor_PROPERTYLABEL_WORKITEM;
        } else if (propertyValue.equalsIgnoreCase(Boolean.FALSE.toString())) {
            return Messages.PackageTypeSchedulePropertyEditor_PROPERTYLABEL_SHIPLIST;
        
        } else
            return super.getPropertyValueLabel(context, monitor);
    }

}
