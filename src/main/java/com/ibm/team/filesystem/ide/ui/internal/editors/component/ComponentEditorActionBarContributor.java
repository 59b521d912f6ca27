/*
 * Action bar contributor for the component editor; it adds no actions.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.component;

import org.eclipse.ui.part.EditorActionBarContributor;

public class ComponentEditorActionBarContributor extends EditorActionBarContributor {

	public ComponentEditorActionBarContributor() {
	}
}
