/*
 * Builds an Eclipse preference page from field editors that read and write the build UI plugin's
 * preference store, which `init` attaches. `createFieldEditors` adds a folder-visibility checkbox
 * and an editable result-limit combo. The combo accepts only positive integers or the localized
 * "all" label. Two notification checkboxes are placed inside their own group.
 */
package com.ibm.team.build.internal.ui.preferences;

import com.ibm.team.build.internal.ui.BuildUIMessages;
import com.ibm.team.build.internal.ui.BuildUIPlugin;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for build preferences
 */
public class BuildPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    public BuildPreferencePage() {
        // GRID style lays out each field editor's label and control as columns of a grid on the
        // field editor parent.
        super(GRID);
    }

    @Override
    public void createFieldEditors() {
        // Show build folders preference
        addField(new BooleanFieldEditor("show_build_folders", //$NON-NLS-1$
                BuildUIMessages.NotificationDialogPreferencePage_SHOW_BUILD_FOLDERS_PROPERTY_PREFERENCE_MESSAGE,
                getFieldEditorParent()));

        // Editable combo box for the result limit
        final String[][] result = new String[][] { { "100", "100" }, //$NON-NLS-1$ //$NON-NLS-2$
                { "200", "200" }, { "500", "500" }, { "1000", "1000" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                { BuildUIMessages.BuildPreferencePage_RESULT_LIMIT_ALL, BuildUIMessages.BuildPreferencePage_RESULT_LIMIT_ALL } };

        
        // Create a composite control so that we can make the combo editor 
        // span 2 columns for the standard page layout.
        final Composite resultLimitControlComposite = new Composite(getFieldEditorParent(), SWT.NONE);
        // This composite has its own two-column grid with no horizontal margin, so the combo
        // editor's label and combo sit side by side.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginWidth = 0;
        resultLimitControlComposite.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.FILL, GridData.CENTER, true, false);
        // Spanning both columns of the parent grid gives the combo editor a full row of its own.
        gridData.horizontalSpan = 2;
        resultLimitControlComposite.setLayoutData(gridData);
        
        // Each combo entry uses the same text as label and value, so the stored preference is the
        // shown text, including the localized "all" label.
        addField(new EditableComboBoxFieldEditor("build_result_limit", //$NON-NLS-1$
                                                 BuildUIMessages.BuildPreferencePage_RESULT_LIMIT_TITLE, result, resultLimitControlComposite) {
            @Override
            protected void fireValueChanged(String property, Object oldValue, Object newValue) {
                // A rejected value sets the page error and marks the page invalid without calling
                // the superclass, so listeners never receive the change. An accepted value clears
                // any earlier error first.
                if(isValidValue(newValue)) {
                    clearErrorMessage();
                    setValid(true);
                    super.fireValueChanged(property, oldValue, newValue);
                } else {
                    setErrorMessage(BuildUIMessages.BuildPreferencePage_RESULT_LIMIT_INVALID_MESSAGE);
                    setValid(false);
                }
            }

            @Override
            protected boolean isValidValue(Object newValue) {
                String value = (String)newValue;

                // For example, "250" passes while "0", "-5", "abc" or an empty string fail. The
                // only non-numeric value allowed is an exact match of the "all" label.
                return (value != null && !value.isEmpty() && (isNumeric(value) || value.equals(BuildUIMessages.BuildPreferencePage_RESULT_LIMIT_ALL)));
            }

            private boolean isNumeric(String str) {
                try {
                    // Text beyond the int range, such as "3000000000", throws
                    // NumberFormatException and so counts as invalid.
                    int value = Integer.parseInt(str);
                    if(value >= 1) {
                        return true;
                    }   
                } catch (NumberFormatException nfe) {
                    // Not an integer
                }
                // Not an integer OR is an integer less than 1.
                return false;
            }
        });

        // Add the dialog preference checkbox into its own group of checkboxes
        Group notificationDialogGroup = new Group(getFieldEditorParent(), SWT.NONE);
        // The group grabs extra horizontal space but not vertical space.
        GridDataFactory.fillDefaults().grab(true, false).applyTo(notificationDialogGroup);
        notificationDialogGroup.setText(BuildUIMessages.BuildPreferencePage_NotificationDialogGroupName);

        // These checkboxes are children of the group rather than of the field editor parent, so
        // they draw inside its border.
        addField(new BooleanFieldEditor("show_ignored_property_dialog", //$NON-NLS-1$
                BuildUIMessages.NotificationDialogPreferencePage_IGNORED_PASTED_BUILD_PROPERTY_PREFERENCE_MESSAGE,
                notificationDialogGroup));
        addField(new BooleanFieldEditor("show_overwritten_property_dialog", //$NON-NLS-1$
                BuildUIMessages.NotificationDialogPreferencePage_OVERWRITTEN_BUILD_PROPERTY_PREFERENCE_MESSAGE,
                notificationDialogGroup));

        // The group's layout uses the standard dialog margins, so its checkboxes are inset from
        // the border.
        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).applyTo(notificationDialogGroup);
    }

    @Override
    public void init(IWorkbench workbench) {
        // Field editors load and store their values through this preference store.
        setPreferenceStore(BuildUIPlugin.getDefault().getPreferenceStore());
    }
}
