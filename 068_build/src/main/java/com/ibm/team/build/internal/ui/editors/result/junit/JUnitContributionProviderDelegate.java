/*
 * Creates the JUnit contribution provider for a build result editor. Each call returns a new
 * JUnitContributionProvider bound to the given editor, extension id and context, with no state
 * kept between calls.
 */
package com.ibm.team.build.internal.ui.editors.result.junit;

import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.build.ui.editors.result.IBuildResultContributionProviderDelegate;

import org.eclipse.ui.forms.editor.FormEditor;

public class JUnitContributionProviderDelegate implements
		IBuildResultContributionProviderDelegate {

	public AbstractBuildResultContributionProvider getBuildResultContributionProvider(
			FormEditor editor, String id, IBuildResultContext context) {
		return new JUnitContributionProvider(editor, id, context);
	}
}
