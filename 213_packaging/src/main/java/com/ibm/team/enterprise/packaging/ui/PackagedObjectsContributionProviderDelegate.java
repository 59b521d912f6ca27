package com.ibm.team.enterprise.packaging.ui;

import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.build.ui.editors.result.IBuildResultContributionProviderDelegate;

import org.eclipse.ui.forms.editor.FormEditor;

/**
 * This is the delegate object that the Build result UI creates.
 */
public class PackagedObjectsContributionProviderDelegate implements IBuildResultContributionProviderDelegate {

	
	/**
	 * Upon creation return the object that actually implements our functionality.
	 */
	public AbstractBuildResultContributionProvider getBuildResultContributionProvider(FormEditor buildEditor, String extensionId, IBuildResultContext context) {
		// Each request from the build result UI gets a new provider, built from the editor,
		// extension id and context it passes in.
		return new PackagedObjectContributionProvider(buildEditor, extensionId, context);
	}

}
