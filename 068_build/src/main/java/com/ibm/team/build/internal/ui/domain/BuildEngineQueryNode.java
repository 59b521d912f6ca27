/*
 * Represents one build engine as a tree node whose label, icon and queries come from an engine
 * status record that can be replaced later. The label joins the engine id with a state word, and
 * the icon gains a warning overlay when the record reports a warning. Two queries, one for all
 * builds and one for in-progress builds on the engine, are created lazily under a shared lock and
 * then reused. Equality and hashing depend only on the engine's item id.
 */
package com.ibm.team.build.internal.ui.domain;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.internal.common.model.dto.IBuildEngineStatusRecord;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.query.BuildQueryByEngine;
import com.ibm.team.build.internal.ui.query.InProgressBuildQueryByEngine;
import com.ibm.team.build.internal.ui.views.query.AdaptableBuildQueryRow;
import com.ibm.team.process.common.IProjectAreaHandle;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

/**
 * The node for a build engine in the Build Engines folder in the build domain tree
 */
public class BuildEngineQueryNode extends BuildDomainProjectAreaQueryNode {

    private IBuildEngineStatusRecord fEngineStatusRecord;
    /**
     * Guards the lazy creation of both cached queries, so concurrent callers get the same
     * instance.
     */
    private final Object fBuildQueryLock = new Object();
    private BuildQuery fBuildQuery;
    private BuildQuery fActiveBuildQuery;

    public BuildEngineQueryNode(IProjectAreaHandle projectAreaHandle, IBuildEngineStatusRecord engineStatusRecord) {
        // The engine id serves as the superclass label and the sort position is zero. The
        // displayed label is built in getLabel instead.
        super(projectAreaHandle, engineStatusRecord.getBuildEngine().getId(), 0);

        fEngineStatusRecord = engineStatusRecord;
    }

    @Override
    public BuildQuery getQuery() {
        synchronized (fBuildQueryLock) {
            // Built once from the record that is current at the first call. A later
            // setBuildEngineStatusRecord does not rebuild it.
            if (fBuildQuery == null) {
                fBuildQuery = new BuildQueryByEngine(
                    NLS.bind(Messages.BuildDomainContentProvider_ALL_BUILDS_ON_ENGINE,
                        fEngineStatusRecord.getBuildEngine().getId()), null, AdaptableBuildQueryRow.Factory,
                    fEngineStatusRecord.getBuildEngine(), getProjectAreaHandle(), getTeamRepository());
            }
        }
        return fBuildQuery;
    }
    
    public BuildQuery getActiveBuildQuery() {
        synchronized (fBuildQueryLock) {
            if (fActiveBuildQuery == null) {
                // Unlike the all-builds query, this one is given no project area.
                fActiveBuildQuery = new InProgressBuildQueryByEngine(
                    NLS.bind(Messages.BuildDomainContentProvider_BUILDS_RUNNING_ON_ENGINE,
                        fEngineStatusRecord.getBuildEngine().getId()), null, AdaptableBuildQueryRow.Factory,
                    fEngineStatusRecord.getBuildEngine(), getTeamRepository());
            }
        }
        return fActiveBuildQuery;
    }

    @Override
    public Image getImage() {
        Image image = BuildUIPlugin.getImage("icons/obj16/build_engine_obj.gif"); //$NON-NLS-1$

        if (fEngineStatusRecord.isEngineInWarningState()) {
            image = BuildCompositeImageRegistry.getImage(image, BuildStatus.WARNING);
        }
        return image;
    }

    @Override
    public String getLabel() {
        return NLS.bind(Messages.BuildDomainContentProvider_BUILD_ENGINE_NODE_LABEL, fEngineStatusRecord
            .getBuildEngine().getId(), getActivityIndicator());
    }

    public IBuildEngineStatusRecord getBuildEngineStatusRecord() {
        return fEngineStatusRecord;
    }

    /**
     * Replacing the record changes the label, icon and state word, but not equality, because
     * equality rests on the engine item id.
     */
    public void setBuildEngineStatusRecord(IBuildEngineStatusRecord record) {
        fEngineStatusRecord = record;

    }

    private String getActivityIndicator() {
        // The checks run in priority order: warning, then inactive, then busy, then idle. For
        // example, an active engine with two in-progress builds and no warning shows busy, while
        // an inactive engine in warning shows the warning word.
        if (fEngineStatusRecord.isEngineInWarningState()) {
            return Messages.BuildEngineQueryNode_WARNING;
        }

        if (!fEngineStatusRecord.getBuildEngine().isActive()) {
            return Messages.BuildEngineQueryNode_INACTIVE;
        }

        if (fEngineStatusRecord.getInProgressBuilds().length > 0) {
            return Messages.BuildDomainContentProvider_BUILD_ENGINE_BUSY;
        }

        return Messages.BuildDomainContentProvider_BUILD_ENGINE_IDLE;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BuildEngineQueryNode) {
            return ((BuildEngineQueryNode) obj).getBuildEngineStatusRecord().getBuildEngine().getItemId().equals(
                getBuildEngineStatusRecord().getBuildEngine().getItemId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getBuildEngineStatusRecord().getBuildEngine().getItemId().hashCode();
    }

}
