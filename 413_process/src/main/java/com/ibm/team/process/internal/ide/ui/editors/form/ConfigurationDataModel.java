/*
 * Reads and writes the "final" flag of a ConfigurationDataAspect through an IMemento and holds no
 * state of its own.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;

public class ConfigurationDataModel {

	private ConfigurationDataAspect fAspect;

	public ConfigurationDataModel(ConfigurationDataAspect aspect) {
		fAspect = aspect;
	}

	public void restoreState(IMemento memento) {
		// A memento without a "final" attribute returns null, and that is treated as not final.
		Boolean isFinal = memento.getBoolean("final"); //$NON-NLS-1$
		fAspect.setFinal(isFinal == null ? false : isFinal.booleanValue());
	}

	public void init() {
		fAspect.setFinal(false);
	}

	public void saveState(IMemento memento) {
		memento.putBoolean("final", fAspect.isFinal()); //$NON-NLS-1$
	}

	public void setFinal(boolean isFinal) {
		fAspect.setFinal(isFinal);
	}

	public boolean isFinal() {
		return fAspect.isFinal();
	}

}
