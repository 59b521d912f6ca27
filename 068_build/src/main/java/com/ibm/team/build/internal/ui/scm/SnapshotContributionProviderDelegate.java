/*
 * Creates a new SnapshotContributionProvider on every call, passing the editor, the contribution
 * type and the build result context straight through. The factory keeps no state of its own.
 */
package com.ibm.team.build.internal.ui.scm;

import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.build.ui.editors.result.IBuildResultContributionProviderDelegate;

import org.eclipse.ui.forms.editor.FormEditor;

public class SnapshotContributionProviderDelegate implements IBuildResultContributionProviderDelegate {

	public AbstractBuildResultContributionProvider getBuildResultContributionProvider(FormEditor editor,
			String extendedContributionType, IBuildResultContext context) {
		return new SnapshotContributionProvider(editor, extendedContributionType, context);
	}

}
