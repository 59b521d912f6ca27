package com.ibm.team.filesystem.ui.editors.component;

import org.eclipse.ui.IWorkbenchPage;

/**
 * An editor for creating and editing components.
 * @see ComponentEditorInput
 * Delegates to the class in the IDE plugin at: {@code com.ibm.team.filesystem.ide.ui.internal.editors.component.ComponentEditor}
 */
public class ComponentEditor {
	/**
	 * Forwards to the IDE plugin's editor with the same page and input; this class adds no checks
	 * or behavior of its own.
	 */
	public static void open(IWorkbenchPage page,
			com.ibm.team.filesystem.ide.ui.internal.editors.component.ComponentEditorInput input) {
		com.ibm.team.filesystem.ide.ui.internal.editors.component.ComponentEditor.open(page, input);
	}
}
