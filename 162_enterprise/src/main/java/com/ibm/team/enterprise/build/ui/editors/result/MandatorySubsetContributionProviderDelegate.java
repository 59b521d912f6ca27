/*
 * Hands the build result editor a new MandatorySubsetContributionProvider on each request, passing
 * the editor, contribution id and context through unchanged.
 */
package com.ibm.team.enterprise.build.ui.editors.result;

import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.build.ui.editors.result.IBuildResultContributionProviderDelegate;

import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Instantiates the MandatorySubsetContributionProvider class
 */
public class MandatorySubsetContributionProviderDelegate implements IBuildResultContributionProviderDelegate {

    /**
     * Nothing is cached here, so no state is shared between the providers it returns.
     */
    public AbstractBuildResultContributionProvider getBuildResultContributionProvider(FormEditor editor,
            String extendedContributionId, IBuildResultContext buildResultContext) {
        return new MandatorySubsetContributionProvider(editor, extendedContributionId, buildResultContext);
    }

}
