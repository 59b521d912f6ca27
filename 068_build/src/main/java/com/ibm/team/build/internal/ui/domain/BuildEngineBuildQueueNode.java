package com.ibm.team.build.internal.ui.domain;

import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.query.BuildQueryForBuildQueue;
import com.ibm.team.build.internal.ui.views.query.AdaptableBuildQueryRow;
import com.ibm.team.process.common.IProjectAreaHandle;

import org.eclipse.swt.graphics.Image;

/**
 * A node in the Build domain tree which, when opened, will open the 
 * build query view and display the builds represented by this node in the tree.
 */
public class BuildEngineBuildQueueNode extends BuildDomainProjectAreaQueryNode {

    public BuildEngineBuildQueueNode(IProjectAreaHandle projectAreaHandle, String label, int sortPosition) {
        super(projectAreaHandle, label, sortPosition);
    }

    @Override
    public BuildQuery getQuery() {
        // A new query object is built on every call; nothing is cached.
        return new BuildQueryForBuildQueue(Messages.BuildDomainActionHelper_QUERY_NAME_BUILD_QUEUE, null,
            AdaptableBuildQueryRow.Factory, getProjectAreaHandle(), getTeamRepository());
    }

    @Override
    public Image getImage() {
        return BuildUIPlugin.getImage("icons/elcl16/buildque.gif"); //$NON-NLS-1$
    }
    
}
