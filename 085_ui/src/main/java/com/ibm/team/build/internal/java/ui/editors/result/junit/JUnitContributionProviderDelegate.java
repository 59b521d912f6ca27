/*
 * Factory used by the build result editor. Each call builds a new JUnitContributionProvider for
 * the given editor, extension id and context, and the factory keeps no state of its own.
 */
package com.ibm.team.build.internal.java.ui.editors.result.junit;

import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.build.ui.editors.result.IBuildResultContributionProviderDelegate;

import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Creates the JUnitContributionProvider.
 * 
 */
public class JUnitContributionProviderDelegate implements IBuildResultContributionProviderDelegate {

    public AbstractBuildResultContributionProvider getBuildResultContributionProvider(
            FormEditor editor, String id, IBuildResultContext context) {
        return new JUnitContributionProvider(editor, id, context);
	}
}
