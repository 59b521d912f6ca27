/*
 * Factory that the build result editor framework calls to create the downloads contribution
 * provider for a given editor, page id and build result context.
 */
package com.ibm.team.build.internal.ui.editors.result.download;

import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.build.ui.editors.result.IBuildResultContributionProviderDelegate;

import org.eclipse.ui.forms.editor.FormEditor;

/**
 * The <b>DownloadsContributionProviderDelegate</b> class is used to instantiate a {@link DownloadsContributionProvider} object.
 */
public class DownloadsContributionProviderDelegate implements IBuildResultContributionProviderDelegate {

	@Override
	public AbstractBuildResultContributionProvider getBuildResultContributionProvider(
			FormEditor editor, String id, IBuildResultContext context) {
		// A new provider is built on every call, so editors never share provider state.
		return new DownloadsContributionProvider(editor, id, context);
	}
}
