/*
 * Factory that creates a new BuildReportContributionProvider on each call, passing the editor, id
 * and context through unchanged.
 */
package com.ibm.team.enterprise.build.ui.editors;

import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.build.ui.editors.result.IBuildResultContributionProviderDelegate;

import org.eclipse.ui.forms.editor.FormEditor;

public class BuildReportContributionProviderDelegate implements
		IBuildResultContributionProviderDelegate {

	public AbstractBuildResultContributionProvider getBuildResultContributionProvider(FormEditor editor, String id,
			IBuildResultContext context) {
		// No caching: each provider starts with an empty label and URL until its own
		// initialization runs.
		return new BuildReportContributionProvider(editor,id,context);
	}
	
}
