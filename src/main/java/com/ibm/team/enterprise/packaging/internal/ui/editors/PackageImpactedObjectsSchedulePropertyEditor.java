/*
 * Edits a true/false build property through PackageImpactedOutputsSchedulePropertyDialog and
 * supplies its display label. editProperty opens the dialog with the current value and writes the
 * chosen value back only when OK was pressed. getPropertyValueLabel maps "true" and "false", in
 * any case, to yes and no message labels, and leaves any other value to the superclass.
 */
package com.ibm.team.enterprise.packaging.internal.ui.editors;

import com.ibm.team.build.ui.properties.AbstractBuildPropertyEditor;
import com.ibm.team.build.ui.properties.IBuildPropertyEditorContext;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class PackageImpactedObjectsSchedulePropertyEditor extends AbstractBuildPropertyEditor {

    /**
     * Holds the dialog opened by the latest edit; each edit replaces it.
     */
    private PackageImpactedOutputsSchedulePropertyDialog dialog = null;

    public PackageImpactedObjectsSchedulePropertyEditor() {
        
    }

    @Override
    public boolean editProperty(IBuildPropertyEditorContext context) {
        String propertyValue = openPackageImpactedObjectseScheduleDialog(context.getShell(), context.getProperty().getValue());
        // A null result means the dialog closed without OK, so the property stays unchanged and
        // false tells the caller nothing was edited.
        if ((propertyValue != null)) {
            context.getProperty().setValue(propertyValue);
            return true;
        } else {
            return false;
        }
    }

    private String openPackageImpactedObjectseScheduleDialog(Shell shell, String initialValue) {
        // The dialog constructor calls equalsIgnoreCase on initialValue, so the property value
        // must be non-null.
        dialog = new PackageImpactedOutputsSchedulePropertyDialog(shell, initialValue);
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
        // The value must be non-null here as well; for example "TRUE" gives the yes label and ""
        // falls through to the superclass.
        if (propertyValue.equalsIgnoreCase("true")) {
            return Messages.PackageImpactedObjectSchedulePropertyEditor_PROPERTYLABEL_YES;
        } else if (propertyValue.equalsIgnoreCase("false")) {
            return Messages.PackageImpactedObjectSchedulePropertyEditor_PROPERTYLABEL_NO;
        } else
            return super.getPropertyValueLabel(context, monitor);
    }

}
