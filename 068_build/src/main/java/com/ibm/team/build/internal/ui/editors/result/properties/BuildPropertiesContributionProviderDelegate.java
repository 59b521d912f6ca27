/*
 * Factory for the build result editor: each call returns a new BuildPropertiesContributionProvider
 * for the given editor, extension id and context, holding no state of its own.
 */
package com.ibm.team.build.internal.ui.editors.result.properties;

import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.build.ui.editors.result.IBuildResultContributionProviderDelegate;

import org.eclipse.ui.forms.editor.FormEditor;

public class BuildPropertiesContributionProviderDelegate implements IBuildResultContributionProviderDelegate {

	public AbstractBuildResultContributionProvider getBuildResultContributionProvider(FormEditor buildEditor,
			String extensionId, IBuildResultContext context) {
		return new BuildPropertiesContributionProvider(buildEditor, extensionId, context);
	}
}
