/*
 * Connects an Eclipse encoding field editor to an ImportConfiguration rather than to a preference
 * store. Storing writes the selected encoding into the configuration's default encoding, and the
 * default shown is the configuration's ISO-8859-1 constant. The public store, load and loadDefault
 * methods let a wizard page drive the editor directly.
 */
package com.ibm.team.scm.client.importz.ui;

import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ide.dialogs.AbstractEncodingFieldEditor;

/**
 * Implement support for setting the default encoding for the target workspace
 */
public class ImportEncodingFieldEditor extends AbstractEncodingFieldEditor {


    private final ImportConfiguration configuration;

    public ImportEncodingFieldEditor(Composite parent, ImportConfiguration configuration) {
        super("encodingField",  SCMImportMessages.ImportEncodingFieldEditor_1, SCMImportMessages.ImportEncodingFieldEditor_2, parent); //$NON-NLS-1$
        this.configuration = configuration;
    }

    @Override
    protected String getStoredValue() {
        // Don't want a default value set for this 
        return null;
    }

    @Override
    protected void doStore() {
        configuration.setDefaultEncoding(getSelectedEncoding());
    }

    @Override
    protected String findDefaultEncoding() {
        return ImportConfiguration.DEFAULT_ENCODING;
    }
    
    public void store() {
        doStore();
    }
    
    /**
     * Marks the editor as not showing the default before loading, and loadDefault sets the marker
     * only after loading the default.
     */
    public void load() {
        setPresentsDefaultValue(false);
        doLoad();
    }

    public void loadDefault() {
        doLoadDefault();
        setPresentsDefaultValue(true);
    }
    
}
