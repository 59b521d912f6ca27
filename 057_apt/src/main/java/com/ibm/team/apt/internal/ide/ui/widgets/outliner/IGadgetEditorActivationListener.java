/*
 * Notified when a gadget editor becomes active or inactive.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

public interface IGadgetEditorActivationListener {
	
	void activated(IGadgetEditor editor);
	void deactivated(IGadgetEditor editor);
	
}
