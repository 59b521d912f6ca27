package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.actions;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

/**
 * This populates the Editor's toolbar and global menu items.
 * 
 * @see MultiPageEditorPart
 */
public class SystemDefinitionEditorActionBarContributor extends MultiPageEditorActionBarContributor
{

	/**
	 * Empty, so switching editor pages adds or changes no actions in the editor's bars.
	 */
	public void setActivePage(IEditorPart activeEditor)
	{
		// Overriding parent method
	}
}
