/*
 * Creates a links contribution provider on request; it holds no state and passes each call's
 * editor, extension id and build result context unchanged to a new LinksContributionProvider.
 */
package com.ibm.team.build.internal.ui.editors.result.links;

import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.build.ui.editors.result.IBuildResultContributionProviderDelegate;

import org.eclipse.ui.forms.editor.FormEditor;

/**
 * The delegate for creating the links contribution provider.
 */
public class LinksContributionProviderDelegate implements IBuildResultContributionProviderDelegate {

	public LinksContributionProviderDelegate() {
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.ui.editors.result.IBuildResultContributionProviderDelegate#getBuildResultContributionProvider(org.eclipse.ui.forms.editor.FormEditor, java.lang.String, com.ibm.team.build.ui.editors.result.IBuildResultContext)
	 */
	public AbstractBuildResultContributionProvider getBuildResultContributionProvider(FormEditor buildResultEditor, String extensionId, IBuildResultContext buildResultContext) {
		// Each call returns a separate provider, so the contributions one provider caches are
		// never shared with another.
		return new LinksContributionProvider(buildResultEditor, extensionId, buildResultContext);
	}

}
