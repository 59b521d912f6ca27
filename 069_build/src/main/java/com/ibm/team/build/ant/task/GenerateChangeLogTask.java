/*
 * Builds a change log report comparing an "after" snapshot with a "before" snapshot and writes it
 * to the configured file. Attribute setters fill the fields; collectAntAttributes exposes them for
 * validation, and validateAttribute enforces how many sources may be given for each side.
 * doExecute then resolves the snapshot handles through the repository and build client and hands
 * them to ChangeLogReport. When no before attribute is given, the before snapshot is inferred from
 * the latest earlier non-personal build of the same definition that has a snapshot.
 */
package com.ibm.team.build.ant.task;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultContributionsQueryModel.BuildResultContributionsQueryModel;
import com.ibm.team.build.internal.scm.ChangeLogReport;
import com.ibm.team.build.internal.scm.SourceControlUtility;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;

import java.io.File;
import java.util.List;

/**
 * Generates a change log file for a build.  The change log compares either the snapshot of a build
 * against the snapshot of an earlier build, or two explicitly given snapshots.
 */
public class GenerateChangeLogTask extends AbstractTeamBuildTask {

    /**
     * The output change log file
     */
    public static final String CHANGE_LOG_FILE = "changeLogFile"; //$NON-NLS-1$

    /**
     * The current build's (the "after" in the change set comparison) snapshot UUID
     */
    public static final String CURRENT_SNAPSHOT_UUID = "currentSnapshotUUID"; //$NON-NLS-1$

    /**
     * The current build's (the "after" in the change set comparison) snapshot name
     */
    public static final String CURRENT_SNAPSHOT_NAME = "currentSnapshotName"; //$NON-NLS-1$

    /**
     * The current build's (the "after" in the change set comparison) build result UUID
     */
    public static final String CURRENT_BUILD_RESULT_UUID = "currentBuildResultUUID"; //$NON-NLS-1$

    /**
     * The before build's (the "before" in the change set comparison) snapshot UUID
     */
    public static final String BEFORE_SNAPSHOT_UUID = "beforeSnapshotUUID"; //$NON-NLS-1$

    /**
     * The before build's (the "before" in the change set comparison) snapshot name
     */
    public static final String BEFORE_SNAPSHOT_NAME = "beforeSnapshotName"; //$NON-NLS-1$

    /**
     * The before build's (the "before" in the change set comparison) build result UUID
     */
    public static final String BEFORE_BUILD_RESULT_UUID = "beforeBuildResultUUID"; //$NON-NLS-1$

    /**
     * Attribute names for the two report options; showVersionIdentifiers is only accepted when
     * showFileChanges is also true (see validateAttribute).
     */
    public static final String SHOW_FILE_CHANGES = "showFileChanges"; //$NON-NLS-1$
    public static final String SHOW_VERSION_IDENTIFIERS = "showVersionIdentifiers"; //$NON-NLS-1$
    
    /**
     * Each field below starts as null or false and is set by the matching setter, which Ant calls
     * for each attribute present in the build script; a null string means the attribute was not
     * given.
     */
    private File fChangeLogFile = null;
    
    private String fCurrentSnapshotUUID = null;
    private String fCurrentSnapshotName = null;
    private String fCurrentBuildResultUUID = null;

    private String fBeforeSnapshotUUID = null;
    private String fBeforeSnapshotName = null;
    private String fBeforeBuildResultUUID = null;

    private boolean fShowFileChanges = false;
    private boolean fShowVersionIdentifiers = false;
    
    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.build.ant.task.AbstractTeamBuildTask#collectAntAttributes()
     */
    protected void collectAntAttributes(List antAttributes) {
        // Registers every attribute with its current field value so the base class can validate
        // it; the names used here are the same constants that validateAttribute checks by
        // substring.
        antAttributes.add(new FileAntAttribute(CHANGE_LOG_FILE, fChangeLogFile, true, false));
        
        antAttributes.add(new UUIDAntAttribute(CURRENT_SNAPSHOT_UUID, fCurrentSnapshotUUID, false));
        antAttributes.add(new AntAttribute(CURRENT_SNAPSHOT_NAME, fCurrentSnapshotName, false));
        antAttributes.add(new UUIDAntAttribute(CURRENT_BUILD_RESULT_UUID, fCurrentBuildResultUUID, false));
        
        antAttributes.add(new UUIDAntAttribute(BEFORE_SNAPSHOT_UUID, fBeforeSnapshotUUID, false));
        antAttributes.add(new AntAttribute(BEFORE_SNAPSHOT_NAME, fBeforeSnapshotName, false));
        antAttributes.add(new UUIDAntAttribute(BEFORE_BUILD_RESULT_UUID, fBeforeBuildResultUUID, false));
        
        antAttributes.add(new BooleanAntAttribute(SHOW_FILE_CHANGES, fShowFileChanges, false));
        antAttributes.add(new BooleanAntAttribute(SHOW_VERSION_IDENTIFIERS, fShowVersionIdentifiers, false));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.build.ant.task.AbstractTeamBuildTask#validateAttribute(com.ibm.team.build.ant.task.AbstractTeamBuildTask.AntAttribute)
     */
    protected void validateAttribute(AntAttribute theAttribute) throws IllegalAntAttributeException {
        // Base checks run first, so a malformed value fails before the cross-attribute rules are
        // applied.
        super.validateAttribute(theAttribute);
        
        // The checks match by substring: every CURRENT_* name contains "current" and every
        // BEFORE_* name contains "before", while changeLogFile and the two show* names contain
        // neither and skip both group checks.
        if (theAttribute.getName().contains("current")) { //$NON-NLS-1$
            // Exactly one of the current attributes must be set
            validateCurrentAttributes();
        } else if (theAttribute.getName().contains("before")) { //$NON-NLS-1$
            // At most one of the before attributes may be set (none means an earlier build's snapshot is used)
            validateBeforeAttributes();
        }
                
        // Applied on every call, whatever the attribute. For example showVersionIdentifiers=true
        // with showFileChanges=false is rejected, while both true or both false pass.
        if (fShowVersionIdentifiers && !fShowFileChanges) {
            throw new AbstractTeamBuildTask.IllegalAntAttributeException(NLS.bind(AntMessages.GenerateChangeLogTask_SHOW_FILE_CHANGES_NOT_ENABLED, SHOW_FILE_CHANGES, new Object[0]));
        }
    }
    
    /**
     * Counts how many of the three current sources are set; two or more gives TOO_MANY_ATTRIBUTES
     * and none gives CURRENT_NO_SNAPSHOT. An empty string still counts as set because only null is
     * excluded.
     */
    private void validateCurrentAttributes() throws IllegalAntAttributeException {
        String[] currentSnapshotStrings = new String [] {fCurrentSnapshotUUID, 
                                                         fCurrentSnapshotName, 
                                                         fCurrentBuildResultUUID};
        
        int numNonNull = getNumNonNull(currentSnapshotStrings);
        
        if (numNonNull > 1) {
            throw new AbstractTeamBuildTask.IllegalAntAttributeException(
                    NLS.bind(AntMessages.GenerateChangeLogTask_TOO_MANY_ATTRIBUTES, 
                            CURRENT_SNAPSHOT_UUID, 
                            new Object[]{CURRENT_SNAPSHOT_NAME, CURRENT_BUILD_RESULT_UUID}));
        } else if (numNonNull < 1) {
            throw new AbstractTeamBuildTask.IllegalAntAttributeException(
                    NLS.bind(AntMessages.GenerateChangeLogTask_CURRENT_NO_SNAPSHOT, 
                            CURRENT_SNAPSHOT_UUID,
                            new Object[]{CURRENT_SNAPSHOT_NAME, CURRENT_BUILD_RESULT_UUID}));
        }
    }
    
    /**
     * Unlike the current side, zero before sources is allowed, and doExecute treats that as the
     * signal to infer the before snapshot.
     */
    private void validateBeforeAttributes() throws IllegalAntAttributeException {
        String[] beforeSnapshotStrings = new String [] {fBeforeSnapshotUUID, 
                                                        fBeforeSnapshotName, 
                                                        fBeforeBuildResultUUID};
        int numNonNull = getNumNonNull(beforeSnapshotStrings);
        if (numNonNull > 1) {
            throw new AbstractTeamBuildTask.IllegalAntAttributeException(
                    NLS.bind(AntMessages.GenerateChangeLogTask_TOO_MANY_ATTRIBUTES, 
                            BEFORE_SNAPSHOT_UUID, 
                            new Object[]{BEFORE_SNAPSHOT_NAME, BEFORE_BUILD_RESULT_UUID}));
        }
    }
    
    // Helper method that figures out how many non-null String objects there are within an array
    private int getNumNonNull(String[] strings) {
        // Counts entries that are not null. For example {"abc", null, ""} gives 2, since an empty
        // string is counted.
        int output = 0;

        for (String string : strings) {
            if (string != null) {
                output++;
            }
        }
        
        return output;
    }
    
    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.build.ant.task.AbstractTeamBuildTask#doExecute()
     */
    protected void doExecute() throws Exception {
    	// Every branch below assigns this, so it is never null when outputToFile is reached.
    	ChangeLogReport changeSetReport = null;
        
    	// Figure out if we are comparing two explicit snapshots or against an earlier build's snapshot.
        String[] beforeSnapshotStrings = new String [] {fBeforeSnapshotUUID, 
                                                        fBeforeSnapshotName, 
                                                        fBeforeBuildResultUUID};
    	// The same count used by validateBeforeAttributes; here it chooses between the implicit
    	// and explicit comparison.
    	int numNonNull = getNumNonNull(beforeSnapshotStrings);
        
    	// Zero before sources selects the implicit path, where the before snapshot is found by
    	// query rather than by attribute.
    	if (numNonNull < 1) { 
    		// When a build result is given, its single buildSnapshot contribution becomes the
    		// after side, and the same result anchors the search for the earlier build.
    		if (fCurrentBuildResultUUID != null) {	    
			// Compare the build result's snapshot against the most recent
			// snapshot of an earlier build of the same definition
    		IBuildResultHandle currentBuildResult = getBuildResultFromUUID(fCurrentBuildResultUUID, getCurrentBuildResultUUIDStrings());
    		
    		// Arguments are passed as repository, after snapshot, before snapshot, then the two
    		// display flags; the explicit branch below uses the same order.
    		ChangeLogReport currentReport = new ChangeLogReport(getTeamRepository(), 
    											getSnapshotContribution(currentBuildResult, getCurrentBuildResultUUIDStrings()), 
    											getMostRecentSnapshotFromResult(currentBuildResult), 
    											fShowFileChanges,
    											fShowVersionIdentifiers);
			changeSetReport = currentReport;
    		} else {
    			// Compare the given snapshot against the most recent snapshot of an
    			// earlier build of the build that contributed the given snapshot
    			IBaselineSetHandle currentSnapshotHandle = getCurrentSnapshot();
    					// Reached with only a snapshot UUID or name. The build that contributed
    					// this snapshot is looked up first, then its predecessor's snapshot is
    					// used as the before side.
    					ChangeLogReport currentSnapshotReport = new ChangeLogReport(getTeamRepository(), 
    											currentSnapshotHandle, 
    											getMostRecentSnapshotFromSnapshot(currentSnapshotHandle, getCurrentSnapshotStrings()), 
    											fShowFileChanges,
    											fShowVersionIdentifiers);
				changeSetReport = currentSnapshotReport;
    		}
    	} else {
    		// This is the case where you create a change set report between
    		// the before and after snapshots explicitly
    		ChangeLogReport beforeAndAfterReport = new ChangeLogReport(getTeamRepository(), 
    											getCurrentSnapshot(), 
    											getBeforeSnapshot(), 
    											fShowFileChanges,
    											fShowVersionIdentifiers);
			changeSetReport = beforeAndAfterReport;
    	}

    	// Writes the finished report; any error in resolving handles has already been thrown, so
    	// no file is written in that case.
    	changeSetReport.outputToFile(fChangeLogFile);
    }
    
    /**
     * Checks the sources in a fixed precedence, snapshot UUID, then name, then build result UUID.
     * The final branch assumes the build result UUID is the one set.
     */
    private IBaselineSetHandle getCurrentSnapshot() throws Exception {
        if (fCurrentSnapshotUUID != null) {
            return getSnapshotFromUUID(fCurrentSnapshotUUID, getCurrentSnapshotUUIDStrings());
        } else if (fCurrentSnapshotName != null) {
            return getSnapshotFromName(fCurrentSnapshotName, getCurrentSnapshotNameStrings());
        } else {
            return getSnapshotFromResultUUID(fCurrentBuildResultUUID, getCurrentBuildResultUUIDStrings());
        }
    }
    
    /**
     * Uses the same precedence as getCurrentSnapshot, applied to the before attributes.
     */
    private IBaselineSetHandle getBeforeSnapshot() throws Exception {
        if (fBeforeSnapshotUUID != null) {
            return getSnapshotFromUUID(fBeforeSnapshotUUID, getBeforeSnapshotUUIDStrings());
        } else if (fBeforeSnapshotName != null) {
            return getSnapshotFromName(fBeforeSnapshotName, getBeforeSnapshotNameStrings());
        } else {
            return getSnapshotFromResultUUID(fBeforeBuildResultUUID, getBeforeBuildResultUUIDStrings());
        }
    }
    
    /**
     * The strings pair (attribute name, value) is passed into each error message so the user sees
     * which attribute failed.
     */
    private IBaselineSetHandle getSnapshotFromUUID(String snapshotUuidString, String[] strings) 
                throws TeamRepositoryException {
        try {
            // Parses the text as a repository UUID before any server call is made.
            UUID itemUUID = UUID.valueOf(snapshotUuidString);
            IItemHandle itemHandle = IBaselineSet.ITEM_TYPE.createItemHandle(itemUUID, null);
            
            // Fetches the item with the handle typed as a snapshot; if the server returns a
            // different item type, the check below reports that type's name.
            IItem item = getTeamRepository().itemManager().fetchPartialItem(itemHandle, 1, null, null);
            
            if (!item.getItemType().equals(IBaselineSet.ITEM_TYPE)) {
                throw new TeamBuildException(
                        NLS.bind(AntMessages.GenerateChangeLogTask_UUID_WRONG_TYPE,
                                strings,
                                new Object[]{item.getItemType().getName()}));
            }
            
            return (IBaselineSet) item;
        } catch (TeamRepositoryException e) {
            // TeamBuildException is a TeamRepositoryException, so the wrong-type error thrown
            // above is also caught here; handleExceptions returns it unchanged because its class
            // matches neither special case.
            throw handleExceptions(e, strings);
        }
    }
    
    /**
     * Mirrors getSnapshotFromUUID, but for build results: it parses, fetches partially, checks the
     * type and maps errors the same way.
     */
    private IBuildResultHandle getBuildResultFromUUID(String resultUuidString, String[] strings) 
                                                         throws TeamRepositoryException {
        try {
            UUID itemUUID = UUID.valueOf(resultUuidString);
            IItemHandle itemHandle = IBuildResult.ITEM_TYPE.createItemHandle(itemUUID, null);
            
            IItem item = getTeamRepository().itemManager().fetchPartialItem(itemHandle, 1, null, null);
            
            if (!item.getItemType().equals(IBuildResult.ITEM_TYPE)) {
                throw new TeamBuildException(
                        NLS.bind(AntMessages.GenerateChangeLogTask_UUID_WRONG_TYPE,
                                strings,
                                new Object[]{item.getItemType().getName()}));
            }
                        
            return (IBuildResult) item;
        } catch (TeamRepositoryException e) {
            throw handleExceptions(e, strings);
        }
    }
    
    /**
     * A build result's snapshot is its single buildSnapshot contribution; both lookups report
     * failures against the same attribute pair.
     */
    private IBaselineSetHandle getSnapshotFromResultUUID(String buildResultUUID, String[] strings) 
                                                            throws TeamRepositoryException {
        IBuildResultHandle buildResult = getBuildResultFromUUID(buildResultUUID, strings);
        return getSnapshotContribution(buildResult, strings);
    }
    
    /**
     * Returns rather than throws, so callers write "throw handleExceptions(...)". The class is
     * compared exactly, so subclasses of the two handled types are returned as they are.
     */
    private TeamRepositoryException handleExceptions(TeamRepositoryException e, String[] strings) {
        if (e.getClass().equals(ItemNotFoundException.class)) {
            return new TeamBuildException(
                    NLS.bind(AntMessages.GenerateChangeLogTask_UUID_NO_ITEM,
                            strings,
                            new Object[]{}));
        } else if (e.getClass().equals(InternalRepositoryException.class)) {
            // The type name is taken as all text after this marker in the repository message. For
            // example "... is not a valid property for BuildResult" yields "BuildResult".
            String baseMessage = " is not a valid property for ";   //$NON-NLS-1$
            
            String itemType = e.getMessage().substring(e.getMessage().indexOf(baseMessage) + baseMessage.length());
            
            return new TeamBuildException(
                    NLS.bind(AntMessages.GenerateChangeLogTask_UUID_WRONG_TYPE,
                            strings,
                            new Object[]{itemType}));
        } else {
            return e;
        }
    }
    
    private IBaselineSetHandle getSnapshotFromName(String name, String[] strings) throws Exception {
        // A name lookup must match exactly one snapshot; two or more is reported as ambiguous and
        // none as not found.
        List<IBaselineSetHandle> snapshots = SourceControlUtility.getSnapshotsFromName(getTeamRepository(), name, null);
        
        if (snapshots.size() == 1) {
            return snapshots.get(0);
        } else if (snapshots.size() > 1) {
            throw new TeamBuildException(NLS.bind(AntMessages.GenerateChangeLogTask_NAME_AMBIGUOUS, strings, new Object[0]));
        } else {
            throw new TeamBuildException(NLS.bind(AntMessages.GenerateChangeLogTask_NAME_NO_ITEM, strings, new Object[0]));
        }
    }
    
    /**
     * Asks the build client only for contributions of type "buildSnapshot" on this result.
     */
    private IBaselineSetHandle getSnapshotContribution(IBuildResultHandle buildResult, String[] strings) throws TeamRepositoryException {
        IBuildResultContribution[] contributions = 
            getTeamBuildClient().getBuildResultContributions(
                    buildResult, 
                    new String[] {"buildSnapshot"}, //$NON-NLS-1$
                    null);
        
        // Exactly one contribution is required; zero or several both end in RESULT_NO_SNAPSHOT.
        // The extended contribution of that entry is the snapshot handle.
        if (contributions.length == 1) {
            return (IBaselineSetHandle) contributions[0].getExtendedContribution();
        } else {
            throw new TeamBuildException(
                    NLS.bind(AntMessages.GenerateChangeLogTask_RESULT_NO_SNAPSHOT,
                            strings,
                            new Object[]{}));
        }
    }
    
    /**
     * Finds a build result that has the given snapshot as a contribution, then delegates to
     * getMostRecentSnapshotFromResult to find the snapshot before it.
     */
    private IBaselineSetHandle getMostRecentSnapshotFromSnapshot(IBaselineSetHandle currentSnapshotHandle, String[] strings) 
    															throws TeamRepositoryException {
    	BuildResultContributionsQueryModel model = BuildResultContributionsQueryModel.ROOT;
    	IBuildResultHandle resultHandle = null;

		IDataQuery resultQuery = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
		resultQuery.select(model.buildResult().itemId());
		resultQuery.filter(
			model.contributions().extendedContribution()._eq(resultQuery.newItemHandleArg())
		);
		// The single handle argument fills the newItemHandleArg placeholder, and the page size of
		// 1 means only the first matching result is read.
		IDataQueryPage resultPage = getTeamBuildClient().uncommittedQueryData(resultQuery, new Object[] { currentSnapshotHandle }, 1, null);
        
        if (resultPage.getSize() > 0) {
        	UUID resultUUID = resultPage.getRow(0).getUUID(0);
    		resultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(resultUUID, null);
        	return getMostRecentSnapshotFromResult(resultHandle);
    	} else {
            // A snapshot that no build contributed cannot be compared implicitly, so the task
            // fails instead of guessing a before snapshot.
            throw new TeamBuildException(AntMessages.GenerateChangeLogTask_IMPLICIT_NO_BUILD_RESULT);
    	}
    }
    
    private IBaselineSetHandle getMostRecentSnapshotFromResult(IBuildResultHandle buildResultHandle) 
    															throws TeamRepositoryException {
    	
    	BuildResultContributionsQueryModel model = BuildResultContributionsQueryModel.ROOT;
    	// The complete item is fetched because its definition and start time are needed as query
    	// arguments below.
    	IBuildResult buildResult = (IBuildResult) getTeamRepository().itemManager().fetchCompleteItem(buildResultHandle, 1, null);
 
    	// Find the snapshot of the most recent other non-personal build of the same
    	// definition that started at or before the given build.
    	IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
    	// Only the contribution's item id is selected; that id is the before snapshot's UUID.
    	query.select(model.contributions().extendedContribution().itemId());
        // Placeholders are numbered in creation order: definition first, this build second, start
        // time third. The argument array in the uncommittedQueryData call must keep that order.
        IPredicate isSameDefinition = model.buildResult().buildDefinition()._eq(query.newItemHandleArg());
        IPredicate isNotMe = model.buildResult()._eq(query.newItemHandleArg())._not();
        IPredicate isNotPersonal = model.buildResult().personalBuild()._isFalse();
        // Uses "at or before" so a build with the same start time still qualifies, while isNotMe
        // keeps the given build itself out of the results.
        IPredicate startTimeLessEqual = model.buildResult().buildStartTime()._ltOrEq(query.newLongArg());
        IPredicate hasSnapshot = model.contributions().extendedContributionTypeId()._eq("buildSnapshot");
        // Descending start time plus a limit of 1 picks the latest qualifying build. For example,
        // with matching builds at times 100, 200 and 300 and the given build at 300, the one at
        // 200 is chosen.
        query.orderByDsc(model.buildResult().buildStartTime());
        IPredicate filter = isSameDefinition._and(isNotPersonal)._and(startTimeLessEqual)._and(hasSnapshot)._and(isNotMe);
        query.filter(filter);
        query.setResultLimit(1);

        IDataQueryPage resultPage = getTeamBuildClient().uncommittedQueryData(
        		query, 
        		new Object[] { buildResult.getBuildDefinition(), buildResult, buildResult.getBuildStartTime() }, 
        		1, 
        		null);
        
        // No earlier non-personal build of the definition with a snapshot means no before side, so
        // BEFORE_NO_SNAPSHOT is thrown.
        if (resultPage.getSize() > 0) {
        	UUID currentSnapshotUUID = resultPage.getRow(0).getUUID(0);
        	return (IBaselineSetHandle) IBaselineSet.ITEM_TYPE.createItemHandle(currentSnapshotUUID, null);
        	
    	} else {
            throw new TeamBuildException(AntMessages.GenerateChangeLogTask_BEFORE_NO_SNAPSHOT);
    	}
    }
    
    /**
     * Each helper pairs an attribute name with its value, for binding into error messages about
     * that attribute.
     */
    private String[] getCurrentSnapshotUUIDStrings() {
        return new String[] {CURRENT_SNAPSHOT_UUID, fCurrentSnapshotUUID};
    }
    
    private String[] getCurrentSnapshotNameStrings() {
        return new String[] {CURRENT_SNAPSHOT_NAME, fCurrentSnapshotName};
    }
    
    private String[] getCurrentBuildResultUUIDStrings() {
        return new String[] {CURRENT_BUILD_RESULT_UUID, fCurrentBuildResultUUID};
    }
    
    private String[] getBeforeSnapshotUUIDStrings() {
        return new String[] {BEFORE_SNAPSHOT_UUID, fBeforeSnapshotUUID};
    }
    
    private String[] getBeforeSnapshotNameStrings() {
        return new String[] {BEFORE_SNAPSHOT_NAME, fBeforeSnapshotName};
    }
    
    private String[] getBeforeBuildResultUUIDStrings() {
        return new String[] {BEFORE_BUILD_RESULT_UUID, fBeforeBuildResultUUID};
    }
    
    /**
     * Used when the current side came from a snapshot attribute; the name pair is chosen whenever
     * no UUID was given.
     */
    private String[] getCurrentSnapshotStrings() {
    	if (fCurrentSnapshotUUID == null) {
    		return getCurrentSnapshotNameStrings();
    	} else {
    		return getCurrentSnapshotUUIDStrings();
    	}
    }
    
    /**
     * Ant calls each setter when the matching attribute appears in the task element; fields for
     * absent attributes keep their defaults.
     */
    public void setChangeLogFile(File changeLogFile) {
    	fChangeLogFile = changeLogFile;
    }
    
    public void setBeforeSnapshotUUID(String beforeSnapshotUUID) {
        fBeforeSnapshotUUID = beforeSnapshotUUID;
    }
    
    public void setBeforeSnapshotName(String beforeSnapshotName) {
        fBeforeSnapshotName = beforeSnapshotName;
    }
    
    public void setBeforeBuildResultUUID(String beforeBuildResultUUID) {
        fBeforeBuildResultUUID = beforeBuildResultUUID;
    }
    
    public void setCurrentSnapshotUUID(String currentSnapshotUUID) {
        fCurrentSnapshotUUID = currentSnapshotUUID;
    }
    
    public void setCurrentSnapshotName(String currentSnapshotName) {
        fCurrentSnapshotName = currentSnapshotName;
    }
    
    public void setCurrentBuildResultUUID(String currentBuildResultUUID) {
        fCurrentBuildResultUUID = currentBuildResultUUID;
    }
    
    public void setShowFileChanges(boolean showFileChanges) {
    	fShowFileChanges = showFileChanges;
    }
    
    public void setShowVersionIdentifiers(boolean showVersionIdentifiers) {
    	fShowVersionIdentifiers = showVersionIdentifiers;
    }
}
