package com.ibm.team.filesystem.ui.editors.component;

import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;

/**
 * Input to a {@link ComponentEditor}.
 * Delegates to the class in the IDE plugin at: {@code com.ibm.team.filesystem.ide.ui.internal.editors.component.ComponentEditorInput}
 */
public class ComponentEditorInput {
	
	/**
	 * Creates an editor input to edit the component wrappered by {@code componentWrapper}.
	 * @param componentWrapper The component to edit
	 * @return The new editor input
	 */
	public static com.ibm.team.filesystem.ide.ui.internal.editors.component.ComponentEditorInput newForEdit(ComponentWrapper componentWrapper){
		// The returned input is the IDE plugin's type, not this package's, so callers can pass it
		// straight to ComponentEditor.open.
		return com.ibm.team.filesystem.ide.ui.internal.editors.component.ComponentEditorInput.newForEdit(componentWrapper);
	}
}
