/*
 * Supplies no editor: createProcessAspectEditor returns null for every aspect id.
 */
package com.ibm.team.process.ide.ui;

public class HiddenAspectEditorFactory implements IProcessAspectEditorFactory {

	@Override
	public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
		return null;
	}

}
