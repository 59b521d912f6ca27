/*
 * Edits the hub URL preference through a single string field editor bound to the plugin's
 * preference store, with a note below that names the public URL. init sets that store so the
 * editor loads and saves the plugin's key. propertyChange checks each edit of the field with the
 * team server factory and keeps the page invalid, showing an error, while the URL fails
 * validation.
 */
package com.ibm.team.jazzhub.client.preference;

import com.ibm.team.jazzhub.client.ui.HelpContextIds;
import com.ibm.team.jazzhub.client.ui.JazzHubUIPlugin;
import com.ibm.team.jazzhub.client.ui.Messages;
import com.ibm.team.repository.transport.client.TeamServerFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class JazzHubPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage{

    StringFieldEditor hubURL;
    /**
     * Equals the property name that a field editor fires when its value changes.
     */
    private final String FIELD_EDITOR_VALUE = "field_editor_value";

    public JazzHubPreferencePage() {
        // GRID lays out field editors in two columns, which is why the note spans two.
        super(GRID);
    }

    protected void createFieldEditors() {
        initializeDialogUnits(getFieldEditorParent());
        HelpContextIds.hookHelpListener(getFieldEditorParent(), HelpContextIds.JAZZHUB_PREFERENCE);

        hubURL = new StringFieldEditor(JazzHubUIPlugin.PREF_JAZZHUB_URL, Messages.JazzHubPreferencePage_LocationLabel_IDS, getFieldEditorParent());
        addField(hubURL);

        Label note = new Label(getFieldEditorParent(), SWT.NONE);
        GridDataFactory.swtDefaults().span(2, 1).align(SWT.CENTER, SWT.FILL).applyTo(note);
        note.setText(NLS.bind(Messages.JazzHubPreferencePage_LocationHint, JazzHubUIPlugin.JAZZHUB_PUBLIC_URL));
        applyDialogFont(getFieldEditorParent());
    }

    public void propertyChange(PropertyChangeEvent event) {
        // Events for any other property or source are not passed to the superclass.
        if (event.getProperty().equals(FIELD_EDITOR_VALUE) && event.getSource() == hubURL) {
            // Any status other than IStatus.OK leaves the page invalid until a later edit
            // validates.
            int validationCode = TeamServerFactory.INSTANCE.validateURL(hubURL.getStringValue());
            if (validationCode != IStatus.OK) {
                setValid(false);
                setErrorMessage(Messages.JazzHubPreferencePage_InvalidURL);
            } else {
                setValid(true);
                setErrorMessage(null);
                super.propertyChange(event);
            }
        }
    }

    public void init(IWorkbench workbench) {
        setPreferenceStore(JazzHubUIPlugin.getDefault().getPreferenceStore());
    }

}
