package com.ibm.team.process.ide.ui;

/**
 * Provides the <code>ProcessAspectEditor</code> for a given
 * <code>ProcessAspect</code> id.
 * 
 */
public interface IProcessAspectEditorFactory {
	
	/**
	 * Returns the editor for the aspect id. This may be null, as in HiddenAspectEditorFactory.
	 */
	ProcessAspectEditor createProcessAspectEditor(String processAspectId);

}
