/*
 * Builds a grid-laid-out container for field editors. createContents creates the outer composite
 * and then calls the subclass's createFieldEditors, which can call getFieldEditorParent for nested
 * child composites and addField to record its editors. getFieldEditorParent parents each new child
 * on the stored composite, so it only works after createContents has set that field.
 */
package com.ibm.team.projects.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class EditorFieldComposite {
	private Composite composite;
	private List<FieldEditor> fields = new ArrayList<>();
	
	public Composite getFieldEditorParent() {
		Composite root = new Composite(composite, 0);
    	root.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL | GridData.GRAB_HORIZONTAL));
    	root.setLayout(new GridLayout());
    	return root;
	}

	/**
	 * Creates the container composite and lets subclasses add their field editors.
	 */
	public Control createContents(Composite parent) {
    	composite  = new Composite(parent, 0);
    	composite.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL | GridData.GRAB_HORIZONTAL));
    	composite.setLayout(new GridLayout());

		createFieldEditors();

        return composite;
	}
	
	protected void addField(FieldEditor fieldEditor) {
		fields.add(fieldEditor);
	}

	public abstract void createFieldEditors();
	
	public List<FieldEditor> getFields() {
		// Returns the live list rather than a copy, so callers see editors added later and can
		// change it.
		return fields;
	}
}
