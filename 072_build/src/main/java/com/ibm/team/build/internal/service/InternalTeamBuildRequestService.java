/*
 * Adds argument checks in front of the inherited build-request operations and then hands each call
 * to the TeamBuildRequestService implementation. Updating an engine's last contact time runs
 * inside runWithItemLock, keyed on the engine handle. Fetching the next request for an engine also
 * records a fresh contact time afterwards. Completing a build with a change also refreshes
 * statistics for the result's build definition. Each override validates before calling super, so a
 * rejected argument stops the call before any inherited work runs.
 */
package com.ibm.team.build.internal.service;

import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;

/**
 * Overrides several of the "WithoutProcess" methods to validate their
 * arguments, and protects setting the last contact time of a Build Engine
 * with an item lock.
 */
public class InternalTeamBuildRequestService extends TeamBuildRequestService implements IInternalTeamBuildRequestService {

    @SuppressWarnings("javadoc")
    @Override
    public IBuildEngine setLastContactTimeWithoutProcess(final IBuildEngineHandle buildEngineHandle,
            final Timestamp lastContactTime) throws TeamRepositoryException {
        // Both arguments are checked before runWithItemLock is entered, so a bad call never
        // reaches the engine's item lock.
        ValidationHelper.validateNotNull("buildEngineHandle", buildEngineHandle); //$NON-NLS-1$
        ValidationHelper.validateNotNull("lastContactTime", lastContactTime); //$NON-NLS-1$
        return runWithItemLock(buildEngineHandle, new ITeamBuildRunnable<IBuildEngine>() {
            @Override
            public IBuildEngine run() throws TeamRepositoryException {
                // The qualified super is needed inside the anonymous runnable. An unqualified call
                // would resolve to this override and re-enter validation and the lock; this form
                // reaches the inherited implementation.
                return InternalTeamBuildRequestService.super.setLastContactTimeWithoutProcess(buildEngineHandle, lastContactTime);
            }});
    }

    @SuppressWarnings("javadoc")
    @Override
    public IBuildRequest claimRequestWithoutProcess(IBuildRequestHandle buildRequestHandle,
            IBuildEngineHandle buildEngineHandle, String[] flags) throws TeamRepositoryException {
        ValidationHelper.validateNotNull("buildRequestHandle", buildRequestHandle); //$NON-NLS-1$
        ValidationHelper.validateNotNull("buildEngineHandle", buildEngineHandle); //$NON-NLS-1$
        // Both handles must be non-null, while the flags array is only checked element by element.
        ValidationHelper.validateNotNullElements("properties", flags); //$NON-NLS-1$
        return super.claimRequestWithoutProcess(buildRequestHandle, buildEngineHandle, flags);
    }

    @SuppressWarnings("javadoc")
    @Override
    public IBuildResult[] getInProgressBuildsForEngine(final IBuildEngineHandle buildEngineHandle, String[] flags)
            throws TeamRepositoryException, IllegalArgumentException {
        // Only the engine handle is checked here; flags go to super without the element check the
        // other overrides apply.
        ValidationHelper.validateNotNull("buildEngineHandle", buildEngineHandle); //$NON-NLS-1$
        return super.getInProgressBuildsForEngine(buildEngineHandle, flags);
    }

    @SuppressWarnings("javadoc")
    @Override
    public IBuildRequest requestBuildWithoutProcess(IBuildRequestParams buildRequestParams) throws TeamRepositoryException {
        // No validation happens here; buildRequestParams reaches the superclass as given.
        return super.requestBuildWithoutProcess(buildRequestParams);
    }

    @SuppressWarnings("javadoc")
    @Override
    public IBuildRequest getNextRequestWithoutProcess(final String buildDefinitionId,
            final IBuildEngineHandle buildEngineHandle, final String[] flags) throws TeamRepositoryException {
        // buildDefinitionId is not checked, so a null id passes through to the superclass
        // unchanged.
        ValidationHelper.validateNotNull("buildEngineHandle", buildEngineHandle); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("properties", flags); //$NON-NLS-1$
        // The contact time is written only after super returns, so a call that throws leaves the
        // engine's last contact time untouched. Whatever super returns, including null, still
        // counts as contact.
        IBuildRequest buildRequest = super.getNextRequestWithoutProcess(buildDefinitionId, buildEngineHandle, flags);
        
        // Update the last contact time for the build engine, since it is contacting the server
        setLastContactTime(buildEngineHandle, new Timestamp(System.currentTimeMillis()));
        
        return buildRequest;
    }

    @SuppressWarnings("javadoc")
    @Override
    public IBuildResult makeBuildCompleteWithoutProcess(IBuildResultHandle buildResultHandle,
            boolean builtWithoutChange, BuildStatus buildStatus, String[] flags) throws TeamRepositoryException,
            TeamBuildStateException, IllegalArgumentException {
        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("properties", flags); //$NON-NLS-1$
        // For example, builtWithoutChange true with a null buildStatus passes this block, while
        // builtWithoutChange false with a null buildStatus is rejected before super runs.
        if (!builtWithoutChange)  {
            // If the build wasn't built without a change, then we expect a valid build result status
            ValidationHelper.validateNotNull("buildStatus", buildStatus); //$NON-NLS-1$
        }
        IBuildResult buildResult = super.makeBuildCompleteWithoutProcess(buildResultHandle, builtWithoutChange, buildStatus, flags);
        // Statistics change only for builds completed with a change that produced a result; a
        // build completed with builtWithoutChange true leaves its definition's statistics as they
        // were.
        if (!builtWithoutChange && buildResult != null) {
            updateBuildDefinitionStatistics(buildResult.getBuildDefinition());
        }
        return buildResult;
    }

    @SuppressWarnings("javadoc")
    @Override
    public IBuildResult makeBuildIncompleteWithoutProcess(IBuildResultHandle buildResultHandle, String[] flags)
            throws TeamRepositoryException {
        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("properties", flags); //$NON-NLS-1$
        return super.makeBuildIncompleteWithoutProcess(buildResultHandle, flags);
    }

    @SuppressWarnings("javadoc")
    @Override
    public IItem[] startBuildWithoutProcess(IBuildRequestHandle buildRequestHandle, String[] flags, Timestamp start)
            throws TeamRepositoryException, TeamBuildStateException {
        // The start timestamp is not validated and reaches super as given.
        ValidationHelper.validateNotNull("buildRequestHandle", buildRequestHandle); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("properties", flags); //$NON-NLS-1$
        return super.startBuildWithoutProcess(buildRequestHandle, flags, start);
    }

}
