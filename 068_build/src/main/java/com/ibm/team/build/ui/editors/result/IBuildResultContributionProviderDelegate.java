package com.ibm.team.build.ui.editors.result;

import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Implement this interface to specify how to create an 
 * {@link AbstractBuildResultContributionProvider}
 * for the build result editor. 
 */

public interface IBuildResultContributionProviderDelegate {
	
	/**
	 * Called by the build result editor.
	 * 
	 * @param buildEditor
	 * @param extensionId
	 * @param context
	 * @return AbstractBuildResultContributionProvider or <b>null</b>
	 */
	public AbstractBuildResultContributionProvider getBuildResultContributionProvider(FormEditor buildEditor, String extensionId, IBuildResultContext context);

}
