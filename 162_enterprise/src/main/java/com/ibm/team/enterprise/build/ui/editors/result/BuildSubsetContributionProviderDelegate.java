/*
 * Creates a new BuildSubsetContributionProvider on each call, passing the editor, extension id and
 * build result context through unchanged, so the build result editor obtains this provider through
 * the delegate interface.
 */
package com.ibm.team.enterprise.build.ui.editors.result;

import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.build.ui.editors.result.IBuildResultContributionProviderDelegate;

import org.eclipse.ui.forms.editor.FormEditor;

public class BuildSubsetContributionProviderDelegate implements IBuildResultContributionProviderDelegate {

    public AbstractBuildResultContributionProvider getBuildResultContributionProvider(FormEditor editor, String extentionId, IBuildResultContext context) {
        return new BuildSubsetContributionProvider(editor, extentionId, context);
    }

}
