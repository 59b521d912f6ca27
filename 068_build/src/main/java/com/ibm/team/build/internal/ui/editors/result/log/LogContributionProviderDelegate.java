/*
 * Factory for the build result editor: each call builds a fresh LogContributionProvider bound to
 * the given editor, extension id and result context, keeping no state here.
 */
package com.ibm.team.build.internal.ui.editors.result.log;

import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.build.ui.editors.result.IBuildResultContributionProviderDelegate;

import org.eclipse.ui.forms.editor.FormEditor;

public class LogContributionProviderDelegate implements IBuildResultContributionProviderDelegate {

	public AbstractBuildResultContributionProvider getBuildResultContributionProvider(FormEditor editor,
			String extensionId, IBuildResultContext buildResultContext) {
		return new LogContributionProvider(editor, extensionId, buildResultContext);
	}

}
