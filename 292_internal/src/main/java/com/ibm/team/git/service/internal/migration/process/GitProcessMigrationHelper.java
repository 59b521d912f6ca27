/*
 * Supplies the rename table that process migration applies when the Git data provider moves from
 * version 0 to version 1, mapping the old push operation ID to the new one. initialize reads the
 * new and previous provider versions for the Git provider ID from the migration context, logs
 * them, and parses them into ints that getIdsToRename then compares. initialize must run first:
 * until then both versions are -1, so getIdsToRename returns an empty table.
 */
package com.ibm.team.git.service.internal.migration.process;

import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.process.internal.service.migration.AbstractProcessMigrationHelper;
import com.ibm.team.process.internal.service.migration.IProcessMigrationHelperContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Process migration helper to rename the old Git push operation IDs to the new IDs.
 * 
 * From 5.0.0 to 5.0.1 (Data Provider Version 0 to 1). 
 */
public class GitProcessMigrationHelper extends AbstractProcessMigrationHelper {
	private static final Log _trace = GitCommonPlugin.getComponentLogger();
	
	private static final String PROVIDER_ID = "com.ibm.team.git";

	private static final int PROCESS_SPEC_VERSION_5_0 = 0;
	private static final int PROCESS_SPEC_VERSION_5_0_1 = 1;
	
	public static final String PUSH_OPERATION_ID_5_0 = "com.ibm.team.scm.git.operation.push";
	public static final String PUSH_OPERATION_ID_5_0_1 = "com.ibm.team.process.git.operation.push";
	public static final String REGISTER_OPERATION_ID_5_0 = "com.ibm.team.scm.git.operation.registering_git_repository";
	
	private String sNewProviderVersion = null;
	/**
	 * Both ints stay -1 until initialize parses the version strings; the string fields keep the
	 * raw values for logging.
	 */
	private int newProviderVersion = -1;
	
	private String sPreviousProviderVersion = null;
	private int previousProviderVersion = -1;
	
	@SuppressWarnings("deprecation")
    @Override
	public void initialize(IProcessMigrationHelperContext context) {
		super.initialize(context);

		if (_trace.isDebugEnabled())
			_trace.debug(String.format("GitProcessMigrationHelper.initialize(): Current Version = %s", getCurrentVersion(PROVIDER_ID)));		

		// The exported-version lookup only feeds logging, so any failure is swallowed and
		// initialization goes on.
		try {
			if (_trace.isDebugEnabled())
				_trace.debug(String.format("GitProcessMigrationHelper.initialize(): Exported Version = %s", getExportedVersion(PROVIDER_ID)));
		} catch (Exception e) {
			_trace.debug("GitProcessMigrationHelper.initialize(): Exported Version = null");
		}

	    // extract data provider versions
	    sNewProviderVersion = getNewProcessDataProviderVersion(PROVIDER_ID);
		
	    if (_trace.isDebugEnabled()) 
	    	_trace.debug(String.format("GitProcessMigrationHelper.initialize(): New Provider Version = %s", sNewProviderVersion));
	    	    
	    // A failed lookup leaves the previous version string null, which is later read as version
	    // 0.
	    try {
	    	sPreviousProviderVersion = getPreviousProcessDataProviderVersion(PROVIDER_ID);
	    	_trace.debug(String.format("GitProcessMigrationHelper.initialize(): Previous Provider Version = %s", sPreviousProviderVersion));
	    } catch (TeamRepositoryException e) {
	    	_trace.debug("GitProcessMigrationHelper.initialize(): error fetching previous data provider version; assuming 5.0");
	    }
	    
	    // Integer.parseInt throws NumberFormatException if the new version string is null or not
	    // numeric, so initialize fails then.
	    newProviderVersion = Integer.parseInt(sNewProviderVersion);
	    previousProviderVersion = (sPreviousProviderVersion == null) ? PROCESS_SPEC_VERSION_5_0 : Integer.parseInt(sPreviousProviderVersion);
	}
	
	public String[][] getIdsToRename() {
		// There is no renaming on a same-version or downgrade run: previous 1 and new 1 gives an
		// empty table.
		if (previousProviderVersion >= newProviderVersion) {
			return new String[0][0];
		}

		List<String[]> renameTable = new ArrayList<String[]>();
				
		// Only the exact 0-to-1 step adds a row. For example, previous 0 and new 2 passes the
		// check above yet returns an empty table.
		if (previousProviderVersion == PROCESS_SPEC_VERSION_5_0 && newProviderVersion == PROCESS_SPEC_VERSION_5_0_1) {
			if (_trace.isDebugEnabled()) 
				_trace.debug("GitProcessMigrationHelper.getIdsToRename(): Migrating from 5.0 to 5.0.1");
			renameTable.add(new String[] { PUSH_OPERATION_ID_5_0, PUSH_OPERATION_ID_5_0_1 });
		}

		for (String[] sa : renameTable) {
			if (_trace.isDebugEnabled()) 
				_trace.debug(String.format("GitProcessMigrationHelper.getIdsToRename(): ids array = %s", Arrays.toString(sa)));
		}

		// Each row is a two-element array of old ID then new ID.
		return renameTable.toArray(new String[renameTable.size()][]);
	}
}
