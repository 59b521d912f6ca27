/*
 * Stateless delegate that the build result editor calls to get an
 * AutoDeliverTargetContributionProvider; each call creates a new provider bound to the given
 * editor, id and context.
 */
package com.ibm.team.build.internal.ui.scm;

import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.build.ui.editors.result.IBuildResultContributionProviderDelegate;

import org.eclipse.ui.forms.editor.FormEditor;

public class AutoDeliverTargetContributionProviderDelegate implements
		IBuildResultContributionProviderDelegate {

	public AbstractBuildResultContributionProvider getBuildResultContributionProvider(
			FormEditor editor, String id, IBuildResultContext context) {
		return new AutoDeliverTargetContributionProvider(editor, id, context);
	}

}
