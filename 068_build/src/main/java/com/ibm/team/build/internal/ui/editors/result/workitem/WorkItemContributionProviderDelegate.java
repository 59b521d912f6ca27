/*
 * Factory that hands the build result editor a WorkItemContributionProvider for a given editor, id
 * and context.
 */
package com.ibm.team.build.internal.ui.editors.result.workitem;

import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.build.ui.editors.result.IBuildResultContributionProviderDelegate;

import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Delegate for contributing a WorkItemContributionProvider.
 */
public class WorkItemContributionProviderDelegate
        implements IBuildResultContributionProviderDelegate {

    @Override
    public AbstractBuildResultContributionProvider getBuildResultContributionProvider(
            FormEditor editor, String id, IBuildResultContext context) {
        // Each call creates a new provider, so each one loads its own work item list.
        return new WorkItemContributionProvider(editor, id, context);
    }
}
