/*
 * Wraps one build result record as a row of a BuildQueryResult and supplies the values shown in
 * display columns. Creating a row adds it to its owning result, so every row is already registered
 * when the constructor returns. Most getters read through the current record. The engine is cached
 * whenever a record is set and can also be replaced on its own. The reference time and the
 * repository come from the owning result, which all of its rows share.
 */
package com.ibm.team.build.internal.ui.query;

import com.ibm.team.build.common.model.IBuildAverageData;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.helper.BuildResultTextHelper;
import com.ibm.team.build.internal.ui.helper.ContributorHelper;
import com.ibm.team.repository.client.ITeamRepository;

import java.sql.Timestamp;

public class BuildQueryRow {
    /**
     * The result to which this row belongs.
     */
    protected final BuildQueryResult fBuildQueryResult;
    
    /**
     * Replaced by setBuildResultRecord; every getter derived from the record reads the current
     * value.
     */
    protected IBuildResultRecord fBuildResultRecord;
    
    private IBuildEngine fBuildEngine;
    
    /**
     * Construct a row instance and add the new instance to the query result.
     * 
     * @param buildQueryResult The result to which the row belongs.
     * @param buildResultRecord The build result record represented by this row.
     */
    public BuildQueryRow(BuildQueryResult buildQueryResult,
			IBuildResultRecord buildResultRecord) {
		ValidationHelper.validateNotNull("buildQueryResult", buildQueryResult); //$NON-NLS-1$
		ValidationHelper.validateNotNull("buildResultRecord", buildResultRecord); //$NON-NLS-1$
		fBuildQueryResult = buildQueryResult;
		fBuildResultRecord = buildResultRecord;
		// pre-fetch the embedded engine
		fBuildEngine = buildResultRecord.getBuildEngine();
		// This must come after the fields are set, because addRow keys the row by
		// getBuildResult().getItemId(). The owning result then holds this object before any
		// subclass constructor has finished.
		fBuildQueryResult.addRow(this);
	}
    
    public IBuildResultRecord getBuildResultRecord() {
    	return fBuildResultRecord;
    }
    
    /**
     * Set the {@link #fBuildResultRecord} with the given value.
     * @param buildResultRecord the value
     */
    public void setBuildResultRecord(IBuildResultRecord buildResultRecord)
    {
    	// The owning result is not re-keyed here and keeps this row under the item ID it had when
    	// it was added. The cached engine is reset to the new record's engine, which drops any
    	// value given to setBuildEngine.
    	fBuildResultRecord = buildResultRecord;
    	// pre-fetch the embedded engine
    	fBuildEngine = buildResultRecord.getBuildEngine();
    }
    
    public IBuildResult getBuildResult() {
        return fBuildResultRecord.getBuildResult();
    }
    
    public Timestamp getReferenceTime() {
        return fBuildQueryResult.getReferenceTime();
    }
    
    public ITeamRepository getTeamRepository() {
        return fBuildQueryResult.getTeamRepository();
    }
    
    public IBuildDefinition getBuildDefinition() {
        return fBuildResultRecord.getBuildDefinition();
    }
    
    public IBuildRequest getBuildRequest() {
        // Only the first request is used; an empty array gives null.
        IBuildRequest[] buildRequests = fBuildResultRecord.getBuildRequests();
        if (buildRequests.length > 0) {
            return buildRequests[0];
        }
        return null;
    }
    
    public Timestamp getRequestCreatedTime() {
        if (getBuildRequest() == null) {
            // no build request
            return null;
        } else {
            return getBuildRequest().getCreated();
        }
    }
    
    public String getBuildRequestorName() {
        // The null check comes first, so a scheduled build without a requestor yields null rather
        // than the scheduled-build text.
        if (fBuildResultRecord.getRequestor() == null) {
            // no requestor
            return null;
        } else if (fBuildResultRecord.isScheduledBuild()) {
            // scheduled build
            return BuildResultTextHelper.getScheduledBuildRequestorText();
        } else {
            return ContributorHelper.getContributorLabelText(fBuildResultRecord.getRequestor());
        }
    }
    
    public IBuildEngine getBuildEngine() {
        return fBuildEngine;
    }
    
    public void setBuildEngine(IBuildEngine buildEngine) {
        fBuildEngine = buildEngine;
    }
    
    public String getBuildEngineId() {
        if (getBuildEngine() == null) {
            return null;
        } else {
            return getBuildEngine().getId();
        }
    }
    
    public String getTags() {
        return getBuildResult().getTags();
    }
    
    public IBuildAverageData getBuildAverageData() {
    	return fBuildResultRecord.getBuildAverageData();
    }
    
    /**
     * Factory for rows.
     */
    public static class Factory {
        /**
         * The constructor has already added the new row to buildQueryResult. Calling addRow again
         * would put it in the row list twice while the map keeps a single entry.
         */
        public BuildQueryRow createBuildQueryRow(BuildQueryResult buildQueryResult, IBuildResultRecord resultRecord) {
            return new BuildQueryRow(buildQueryResult, resultRecord);
        }
    } 
    
}
