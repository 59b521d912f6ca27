/*
 * Implements the delegate interface by creating a new BuildReportContributionProvider on each
 * call. It passes the editor, the contribution id and the result context through unchanged.
 */
package com.ibm.team.enterprise.build.ui.editors.result;

import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.build.ui.editors.result.IBuildResultContributionProviderDelegate;

import org.eclipse.ui.forms.editor.FormEditor;

public class BuildReportContributionProviderDelegate implements
        IBuildResultContributionProviderDelegate {

    public AbstractBuildResultContributionProvider getBuildResultContributionProvider(
            FormEditor editor, String extendedContributionId,
            IBuildResultContext buildResultContext) {
        return new BuildReportContributionProvider(editor, extendedContributionId, buildResultContext);
    }

}
