/*
 * An Action with a fixed, untranslated label that does not override run.
 */
package com.ibm.team.filesystem.ui.changes.views;

import org.eclipse.jface.action.Action;

public class DummyAction extends Action {

	public DummyAction(){
		super("Dummy Action");  //$NON-NLS-1$
	}

}
