/*
 * Factory hook through which the build result editor obtains a compile contribution provider; each
 * call builds a new provider bound to the given editor, extension id and result context.
 */
package com.ibm.team.build.internal.java.ui.editors.result.compile;

import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.build.ui.editors.result.IBuildResultContributionProviderDelegate;

import org.eclipse.ui.forms.editor.FormEditor;

public class CompileContributionProviderDelegate implements
		IBuildResultContributionProviderDelegate {

	public AbstractBuildResultContributionProvider getBuildResultContributionProvider(
			FormEditor editor, String extensionId, IBuildResultContext context) {
		return new CompileContributionProvider(editor, extensionId, context);
	}

}
