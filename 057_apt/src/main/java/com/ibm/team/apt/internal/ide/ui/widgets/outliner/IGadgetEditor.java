/*
 * An editing session attached to one gadget.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

public interface IGadgetEditor {

	public Gadget getGadget();
	
}
