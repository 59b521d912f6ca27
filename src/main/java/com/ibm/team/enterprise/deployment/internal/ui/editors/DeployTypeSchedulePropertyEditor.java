package com.ibm.team.enterprise.deployment.internal.ui.editors;

import com.ibm.team.build.ui.properties.AbstractBuildPropertyEditor;
import com.ibm.team.build.ui.properties.IBuildPropertyEditorContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Property editor that shows the {@link DeployTypeSchedulePropertyDialog}.
 */
public class DeployTypeSchedulePropertyEditor extends AbstractBuildPropertyEditor {

    private DeployTypeSchedulePropertyDialog editor = null;

    /**
     * Returns true only when the dialog is confirmed and the new value is written back; on cancel
     * the property is left untouched.
     */
    public boolean editProperty(IBuildPropertyEditorContext editProvider) {
        String propertyValue = openDeployTypeScheduleEditor(editProvider.getShell(), editProvider.getProperty().getValue());
        if (propertyValue != null){
            editProvider.getProperty().setValue(propertyValue);
            return true;
        }
        return false;
    }

    /**
     * Opens the editor
     * @param shell the modal shell
     * @param initialValue The property value stored in the property
     * @return the new property value. Returns null if the operation is cancelled
     */
    private String openDeployTypeScheduleEditor(Shell shell, String initialValue){

        // A new dialog is built on every edit, replacing the one held from any earlier call.
        editor = new DeployTypeSchedulePropertyDialog(shell, initialValue);

        // Only an OK close returns the dialog's value; any other return code yields null, which
        // editProperty treats as a cancel.
        if (editor != null && editor.open() == Window.OK)
            return editor.getSchedulePropertyValue();
        else
            return null;
    }

    /**
     * Interprets the value of the property yields an adequate label for display
     */
    @Override
    public String getPropertyValueLabel(IBuildPropertyEditorContext context, IProgressMonitor monitor) throws TeamRepositoryException {
        String propertyValue = context.getProperty().getValue();
        // The comparisons ignore case, so stored values in any case map to the same label. A value
        // matching none of the three falls back to the superclass label.
        if (propertyValue.equalsIgnoreCase(DeployTypeSchedulePropertyDialog.LOAD_VALUE))
            return Messages.DeployTypeSchedulePropertyDialog_LOADBUTTON_LABEL;
        if (propertyValue.equalsIgnoreCase(DeployTypeSchedulePropertyDialog.DEPLOY_VALUE))
            return Messages.DeployTypeSchedulePropertyDialog_DEPLOYBUTTON_LABEL;
        if (propertyValue.equalsIgnoreCase(DeployTypeSchedulePropertyDialog.LOADDEPLOY_VALUE))
            return Messages.DeployTypeSchedulePropertyDialog_LOADDEPLOYBUTTON_LABEL;
        return super.getPropertyValueLabel(context, monitor);
    }
}
