/*
 * Adapts the IDE encoding selector so the chosen encoding is written into the import configuration
 * instead of a preference store. It has no stored value to load, offers ISO-8859-1 as its default,
 * and sets the presents-default flag according to whether the value was loaded or reset to the
 * default.
 */
package com.ibm.team.scm.client.importz.internal.ui;

import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ide.dialogs.AbstractEncodingFieldEditor;

public class ImportEncodingFieldEditor extends AbstractEncodingFieldEditor {

	private final ImportConfiguration configuration;

    public ImportEncodingFieldEditor(final Composite parent, final ImportConfiguration configuration) { 
    	super("encodingField", SCMImportMessages.ImportEncodingFieldEditor_1 , SCMImportMessages.ImportEncodingFieldEditor_2, parent); //$NON-NLS-1$
        this.configuration = configuration;
    }

    @Override
	protected String getStoredValue() {
    	// There is no persisted value, so loading depends entirely on what the base editor does
    	// when no stored value exists.
    	return null;
    }

    @Override
	protected void doStore() {
        configuration.setDefaultEncoding(getSelectedEncoding());
    }

    @Override
	protected String findDefaultEncoding() {
    	return "ISO-8859-1"; //$NON-NLS-1$
    }

	@Override
	public void store() {
		// Writes straight to the configuration without the base store bookkeeping, so each call
		// overwrites the configuration's default encoding with the current selection.
		doStore();
		
	}

	@Override
	public void load() {
		setPresentsDefaultValue(false);		
		doLoad();
		
	}

	@Override
	public void loadDefault() {		
		doLoadDefault();
		setPresentsDefaultValue(true);		
		
	}
    
   
}
