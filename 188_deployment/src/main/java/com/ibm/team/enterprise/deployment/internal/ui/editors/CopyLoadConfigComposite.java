/*
 * Form for a load method with no settings: a single-column layout holding one label taken from the
 * no-configuration message. It binds nothing, so setProperties finds no controls, no change events
 * fire, and clearing error messages does nothing.
 */
package com.ibm.team.enterprise.deployment.internal.ui.editors;

import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * CopyLoadConfigComposite
 */
public class CopyLoadConfigComposite extends AbstractLoadConfigComposite {


	/**
	 * Constructor
	 * 
	 * @param parent
	 *            the parent of this composite
	 */
	public CopyLoadConfigComposite(Composite parent, AbstractConfigurationElementEditor editor, FormToolkit toolkit) {
		super(parent, editor, toolkit);

		setLayout(getTableWrapLayout(1));
		toolkit.createLabel(this, Messages.CopyLoadConfigComposite_NO_CONFIGURATION_AVAILABLE);
	}


	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.deployment.internal.ui.editors.AbstractLoadConfigComposite#clearErrorMessages()
	 */
	@Override
	public void clearErrorMessages() {
		// NOP
	}

}
