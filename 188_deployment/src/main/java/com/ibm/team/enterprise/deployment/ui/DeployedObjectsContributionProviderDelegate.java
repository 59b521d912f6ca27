/*
 * Implements the build result contribution delegate: each request returns a new
 * DeployObjectContributionProvider bound to the given editor, extension id and result context.
 */
package com.ibm.team.enterprise.deployment.ui;

import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.build.ui.editors.result.IBuildResultContributionProviderDelegate;

import org.eclipse.ui.forms.editor.FormEditor;

public class DeployedObjectsContributionProviderDelegate implements
		IBuildResultContributionProviderDelegate {

	public DeployedObjectsContributionProviderDelegate(){
		
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.ui.editors.result.IBuildResultContributionProviderDelegate#getBuildResultContributionProvider(org.eclipse.ui.forms.editor.FormEditor, java.lang.String, com.ibm.team.build.ui.editors.result.IBuildResultContext)
	 */
	public AbstractBuildResultContributionProvider getBuildResultContributionProvider(
			FormEditor formEditor, String extensionId,
			IBuildResultContext buildResultContext) {
		// Nothing is cached, so every provider starts with its own empty state until
		// initializeContributionProvider runs on it.
		return new DeployObjectContributionProvider(formEditor, extensionId, buildResultContext);
	}

}
