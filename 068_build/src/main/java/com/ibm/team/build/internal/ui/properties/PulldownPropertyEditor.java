package com.ibm.team.build.internal.ui.properties;

import com.ibm.team.build.internal.ui.dialogs.RequestBuildDialog;
import com.ibm.team.build.ui.properties.AbstractBuildPropertyEditor;
import com.ibm.team.build.ui.properties.IBuildPropertyEditorContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * A pulldown menu property editor.
 */
public class PulldownPropertyEditor extends AbstractBuildPropertyEditor {
    /**
     * The pulldown property editor ID.
     */
    public static final String ID = "com.ibm.team.build.property.pulldown"; //$NON-NLS-1$

    /**
     * Looking for a string containing "PULLDOWN" followed by a '{' then followed by the
     * values separated by a '|' and closed with a '}'.
     */
    private static final String PULLDOWN_VALUES_REGEXP = ".*\\s*PULLDOWN\\s*\\{(.*)\\}.*"; //$NON-NLS-1$

    /**
     * The property is changed and true is returned only when OK is pressed with a selection.
     */
    @Override
    public boolean editProperty(IBuildPropertyEditorContext context) {
        String newValue = context.getProperty().getValue();
        String[] values = getValues(context);
        final ListDialog listDialog = new ListDialog(context.getShell());
        listDialog.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                // The empty string is the "no value" entry and is shown with a placeholder label.
                if (element.equals("")) { //$NON-NLS-1$
                    return "-- None --"; // TODO: translate //$NON-NLS-1$
                }
                return super.getText(element);
            }
        });
        listDialog.setContentProvider(new ArrayContentProvider());
        listDialog.setInput(values);
        // A null value is treated as empty so the "none" entry is preselected.
        if (newValue == null) {
            newValue = ""; //$NON-NLS-1$
        }
        listDialog.setInitialSelections(new String[] { newValue });
        listDialog.setTitle("Select Property Value"); //$NON-NLS-1$ // TODO: translate
        listDialog.setMessage(NLS.bind("Select a value for the property.", context.getProperty().getName(), new Object[0])); //$NON-NLS-1$ // TODO: translate

        // Only change value if user pressed OK
        if (listDialog.open() == Window.OK) {
            Object[] result = listDialog.getResult();
            if (result != null && result.length > 0) {
                newValue = (String) result[0];
                context.getProperty().setValue(newValue);
                return true;
            }
        }
        return false;
    }

    /**
     * Get the array from the property.
     * 
     * @param context The build property editor context.
     * @return The array of values from the property's description.
     */
    private String[] getValues(IBuildPropertyEditorContext context) {
        List<String> values = new ArrayList<>();
        /*
         * The empty value is not offered when the editor is used from a build request dialog.
         */
        if (!isContextBuildRequest(context)) {
            // The empty entry comes first so that outside a build request the property can be
            // cleared.
            values.add("");//$NON-NLS-1$
        }

        // For the description "Pick PULLDOWN{a|b|c}" the values are "a", "b", "c". The capture is
        // greedy up to the last '}'. Without DOTALL, a description containing a line break does
        // not match, leaving only the empty entry.
        Matcher matcher = Pattern.compile(PULLDOWN_VALUES_REGEXP).matcher(context.getProperty().getDescription());
        if (matcher.matches()) {
            String valuesGroup = matcher.group(1);
            if (valuesGroup != null) {
                // split drops trailing empties ("a|b|" gives "a", "b") but keeps inner ones
                // ("a||b" gives "a", "", "b").
                values.addAll(Arrays.asList(valuesGroup.split("\\|"))); //$NON-NLS-1$
            }
        }

        return values.toArray(new String[values.size()]);
    }

    /**
     * @param context
     * @return true if the dialog that pulldown is in is a RequestBuildDialog
     */
    private boolean isContextBuildRequest(IBuildPropertyEditorContext context) {
        // A build request is recognized by the parent shell's data being a RequestBuildDialog.
        if (context.getShell().getParent() != null && context.getShell().getParent().getData() instanceof RequestBuildDialog) {
            return true;
        }
        return false;
    }

    @Override
    public String getPropertyValueLabel(IBuildPropertyEditorContext context, IProgressMonitor monitor) throws TeamRepositoryException {
        // The stored value is its own label; no lookup is needed.
        return context.getProperty().getValue();
    }
}
