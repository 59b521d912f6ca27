package com.ibm.team.build.internal.ui.editors;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

/**
 * Action bar contributor for the build item editor.
 * <p>
 * No actions are contributed; actions such as Save and Refresh are contributed by the editor itself.
 * </p>
 */
public class BuildItemEditorActionBarContributor extends MultiPageEditorActionBarContributor {

	/**
	 * Create a new contributor instance.
	 */
	public BuildItemEditorActionBarContributor() {
		// Nothing is contributed and setActivePage does nothing, because Save and Refresh live in
		// the editor header.
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.MultiPageEditorActionBarContributor.setActivePage(IEditorPart)
	 */
	public void setActivePage(IEditorPart part) {

	}
}
