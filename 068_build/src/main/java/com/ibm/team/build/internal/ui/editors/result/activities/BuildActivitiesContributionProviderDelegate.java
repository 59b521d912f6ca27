/*
 * Supplies the activities contribution for the build result editor. Each call to
 * getBuildResultContributionProvider builds a new BuildActivitiesContributionProvider from the
 * given editor, extension id and context, and the delegate itself keeps no state.
 */
package com.ibm.team.build.internal.ui.editors.result.activities;

import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.build.ui.editors.result.IBuildResultContributionProviderDelegate;

import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Delegate for a build result contribution provider that provides the activities.
 */
public class BuildActivitiesContributionProviderDelegate implements IBuildResultContributionProviderDelegate {

    /*
     * @see com.ibm.team.build.ui.editors.result.IBuildResultContributionProviderDelegate#getBuildResultContributionProvider(FormEditor,
     *      java.lang.String, com.ibm.team.build.ui.editors.result.IBuildResultContext)
     */
    public AbstractBuildResultContributionProvider getBuildResultContributionProvider(FormEditor editor, String id, IBuildResultContext context) {
        // A new provider is made on every call, so no two calls share the fetched activities or
        // the incomplete count.
        return new BuildActivitiesContributionProvider(editor, id, context);
    }
}
