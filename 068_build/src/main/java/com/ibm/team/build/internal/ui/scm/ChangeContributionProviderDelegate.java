/*
 * Factory that creates a ChangeContributionProvider for the given editor, contribution id and
 * build result context, passing all three through unchanged.
 */
package com.ibm.team.build.internal.ui.scm;

import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.build.ui.editors.result.IBuildResultContributionProviderDelegate;

import org.eclipse.ui.forms.editor.FormEditor;

public class ChangeContributionProviderDelegate implements IBuildResultContributionProviderDelegate {

	public AbstractBuildResultContributionProvider getBuildResultContributionProvider(
		FormEditor editor,
		String id,
		IBuildResultContext context) {
		return new ChangeContributionProvider(editor, id, context);
	}

}
