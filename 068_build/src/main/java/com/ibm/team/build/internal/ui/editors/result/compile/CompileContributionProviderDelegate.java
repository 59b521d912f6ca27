/*
 * Factory that gives the editor a new CompileContributionProvider on each call, passing the
 * editor, id and context through unchanged.
 */
package com.ibm.team.build.internal.ui.editors.result.compile;

import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.build.ui.editors.result.IBuildResultContributionProviderDelegate;

import org.eclipse.ui.forms.editor.FormEditor;

public class CompileContributionProviderDelegate implements IBuildResultContributionProviderDelegate {
	
	public AbstractBuildResultContributionProvider getBuildResultContributionProvider(FormEditor editor, String id, IBuildResultContext context) {
		return new CompileContributionProvider(editor, id, context);
	}
}
