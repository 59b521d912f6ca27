/*
 * Copies each requirement's primary text from pages of REST resource rows into the ODS
 * REQUIREMENT_PTEXT table. The constructor prepares five statements once on the connection it is
 * given; execute, needsMigration and the private helpers reuse them, and cleanup closes them, so
 * cleanup belongs after the last of those calls. For each page row, execute filters it, maps its
 * UUID to a REQUIREMENT_ID through REQUIREMENT.EXTERNAL_ID, then inserts or updates the PTEXT row
 * keyed by that id. Per-row failures are counted against the failure threshold, and passing it
 * ends the page and clears continueOnFailure.
 */
package com.ibm.team.datawarehouse.service.rrc.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.rrc.IRRCODSETLBuild;
import com.ibm.team.datawarehouse.service.rrc.RRCETLFilter;
import com.ibm.team.datawarehouse.service.rrc.RRCETLMetrics;
import com.ibm.team.datawarehouse.service.rrc.util.ETLTracer;
import com.ibm.team.datawarehouse.service.rrc.util.FullTableName;
import com.ibm.team.datawarehouse.service.rrc.util.RESTResourceRow;
import com.ibm.team.datawarehouse.service.rrc.util.RRCLookups;
import com.ibm.team.datawarehouse.service.rrc.util.RRCUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class updates REQUIREMENT_PTEXT with primary text for ODS migration.
 */
public class RRCMigrateRequirementPrimaryText extends RRCJobETL implements
        IRRCODSETLBuild
{
    public static final String REQUIREMENT_PTEXT_TABLE = "REQUIREMENT_PTEXT";
    public static final String REQUIREMENT_TABLE_NAME = "REQUIREMENT";

    /**
     * Counts rows that reached the insert branch of loadRecordIntoDW, including rows whose empty
     * text meant nothing was written.
     */
    private long insertedRecordsCount = 0;
    private long deletedRecordsCount = 0;
    /**
     * Never reset, so failures add up across every execute call on the same instance before being
     * compared with failureThreshold.
     */
    private long failedRecordCount = 0;

    /**
     * Starts true and becomes false only when the failure threshold is exceeded in execute.
     */
    private boolean continueOnFailure = true;

    private boolean statementsPrepared = false;

    /**
     * All five statements are bound to the constructor's connection and are closed and set to null
     * by cleanup.
     */
    private PreparedStatement requirementLookupStmt = null;
    private PreparedStatement requirementCountStmt = null;
    private PreparedStatement reqmntIdExistsStmt = null;
    private PreparedStatement insertPrimaryTextStmt = null;
    private PreparedStatement updatePrimaryTextStmt = null;

    private static final Log g_logger = LogFactory.getLog(RRCMigrateRequirementPrimaryText.class);

    private String metricsOp = "RRC Requirement Primary Text Migration Job";

    public RRCMigrateRequirementPrimaryText(Connection conn, IInternalDataWarehouseService dwHelperService,
    	int failureThreshold, RRCETLMetrics metrics, boolean filterETLRows, ETLTracer tracer, RRCUtil.VersionInfo vInfo) throws SQLException, TeamRepositoryException
    {
        // The superclass must be set up first because initPrepareStatements reads the inherited
        // odsSchemaName and tracer.
        super(dwHelperService, failureThreshold, metrics, filterETLRows, tracer, vInfo);

        if (!statementsPrepared) {
        	initPrepareStatements(conn);
        	statementsPrepared = true;
        }
    }

    /**
     * Checks whether the migration needs to run for the given resource id.
     */
    public boolean needsMigration(String resourceId)
		throws SQLException
    {

    	getTracer().record("needsMigration(resourceId)", "CALL", resourceId);

    	boolean needs = true;
    	ResultSet count = null;
		try {
			// Counts REQUIREMENT rows whose SOURCE_ID equals the resource id.
			requirementCountStmt.setString(1, resourceId);
			count = requirementCountStmt.executeQuery();
			// COUNT(*) yields one row even when nothing matches, so next() lands on a value. For
			// example, a count of 0 gives false and a count of 3 gives true.
			count.next();
			needs = count.getLong(1) > 0;
		} finally {
			RRCUtil.close(count, g_logger);
		}

		return needs;
    }

    /**
     * Executes the migration
     */
    @Override
    public boolean execute(Connection dwConnection, List<RESTResourceRow> page,
            String modifiedSince)
    {
        String traceSource = getSource("execute(?,...)");
        getTracer().record(traceSource, "CALL");
        metrics.start(metricsOp, 3);
        g_logger.info("***********Start to execute the Java ETL of " + this.getClass().getName() + "********************");

        // A null page means there is nothing more to process and is reported as success.
        if (page == null) {
        	getTracer().record(traceSource, "Page is null");
            g_logger.debug("Null page; no more pages?");
            return true;
        }

        try {
            long requirementID = -1;
            // Holds only this page's UUIDs that had no usable requirement, so repeated rows for
            // the same UUID skip the lookup query.
            Set<String> notFound = new HashSet<String>(page.size());

            getTracer().record(traceSource, "Processing page results", Integer.valueOf(page.size()));

            for(RESTResourceRow row:page) {
                // Null rows, rows marked deleted and UUIDs already known to be missing are skipped
                // before any database work.
                if (row == null || row.IsDeleted || notFound.contains(row.UUID)) {
                    continue;
                }

                // These checks apply only when row filtering is on; each rejected row is written
                // to the filter log and skipped.
                if (filterRowsON())
                {
                    if (RRCUtil.isNullOrEmpty(row.URL))
                    {
                        RRCETLFilter.warning(this.getClass(), "No url detected for the artifact. Filtering row:");
                        RRCETLFilter.warning(this.getClass(), row.toString());
                        continue;
                    }
                    if (RRCUtil.isNullOrEmpty(row.UUID))
                    {
                        RRCETLFilter.warning(this.getClass(),"No external identifier detected for the artifact. Filtering row:");
                        RRCETLFilter.warning(this.getClass(),row.toString());
                        continue;
                    }
                    if (RRCUtil.isNullOrEmpty(row.Format))
                    {
                        RRCETLFilter.warning(this.getClass(),"No format detected for the artifact. Filtering row:");
                        RRCETLFilter.warning(this.getClass(),row.toString());
                        continue;
                    }
                }

                // skip Modules and Collections
                if ("Collection".equals(row.Format) || "Module".equals(row.Format))
                {
                	g_logger.debug("Skipping " + row.Format + " " + row.URL);   // $NON-NLS-1$ //$NON-NLS-2$
                    continue;
                }


                // A result of -1 covers both a missing requirement and a soft-deleted one.
                try {
                    requirementID = lookupRequirement(dwConnection, row.UUID, requirementLookupStmt);
                    if (-1 == requirementID) {
                        g_logger.debug(row.URL + " not found; skipping..."); //$NON-NLS-1$
                        notFound.add(row.UUID);
                        continue;
                    }

                    reloadPrimaryText(dwConnection, requirementID, row.PrimaryText);
                }
                catch(Exception e) {
                    // Any exception from the lookup or the load lands here, so one bad row does
                    // not stop the page until the threshold is passed.
                    failedRecordCount++;

                    g_logger.error(String.format("Could not transform requirement %s", row.Name));  // $NON-NLS-1$
                    g_logger.error("\t" + row.toString());  // $NON-NLS-1$

                    // A threshold of -1 turns stopping off. With a threshold of 2, the third
                    // failure makes the count 3, which is greater than 2, so the exception is
                    // rethrown.
                    if (failureThreshold > -1 && failedRecordCount > failureThreshold) {
                    	g_logger.warn(String.format("Failure threshold %s exceeded", failureThreshold));  // $NON-NLS-1$
                        continueOnFailure = false;
                        // The rethrow reaches the outer catch, which logs it, dumps the tracer and
                        // makes execute return false.
                        throw e;
                    }
                }
            }

            g_logger.info("Total Cleaned Records = " + deletedRecordsCount);  // $NON-NLS-1$
            g_logger.info("Total Records Inserted in DataWarehouse = " + insertedRecordsCount);  // $NON-NLS-1$
            g_logger.info("***********End to execute the Java ETL of " + this.getClass().getName() + "********************");
            // Returns true even when some rows failed, as long as the threshold was never passed.
            return true;
        }
        catch (Exception e) {
            g_logger.error(e);
            getTracer().dump();
        }
        finally {
        	// Runs on success and on failure once the try is entered, balancing the metrics.start
        	// call above.
        	metrics.stop(metricsOp);
        }
        return false;
    }

    private void reloadPrimaryText(Connection dwConnection, long requirementId, String primaryText)
		throws SQLException
    {
        g_logger.trace("Reload links for requirement id " + requirementId);  // $NON-NLS-1$
        getTracer().record(getSource("reloadLinks(?, requirementId, primaryText)"), "CALL", Long.valueOf(requirementId)); //$NON-NLS-1$

        try {

        	// Negative ids are ignored; execute already skips the -1 result from the lookup.
        	if (requirementId > -1) {
	           	// loadRecordIntoDW treats a returned -1 as meaning no PTEXT row exists yet for
	           	// this requirement.
	           	long primaryTextId = RRCLookups.checkID(dwConnection, requirementId, reqmntIdExistsStmt);
	            g_logger.trace("Loading primary text for " + requirementId);
	            loadRecordIntoDW(dwConnection, requirementId, primaryTextId, primaryText, insertPrimaryTextStmt, updatePrimaryTextStmt);
        	}

        } catch (SQLException e) {
            g_logger.error(e);
            g_logger.error("\tFailed reloadPrimaryText: " + requirementId); //$NON-NLS-1$
            // The exception is rethrown so execute counts the row as failed.
            throw e;
        }
    }

    /**
     * Updates REQUIREMENT_PTEXT table in ODS,
     * or creates a new entry.
     */
    private void loadRecordIntoDW(Connection conn, long requirementId, long primaryTextId, String primaryText,
    	PreparedStatement psInsertPT, PreparedStatement psUpdatePT) throws SQLException
    {
        getTracer().record(getSource("loadRecordIntoDW(?, requirementId, primaryText, ?, ?)"), "CALL", Long.valueOf(requirementId));

        ResultSet idLookupRS = null;

        try {
            // With no existing row, a new one is inserted only when there is text, but the
            // inserted counter grows in both cases.
            if(-1 == primaryTextId) {
            	if (RRCUtil.isNullOrEmpty(primaryText)) {
            		g_logger.info("No primary text for requirement identified by " + requirementId);
            	} else {
                	// Parameter order follows the INSERT column list (REQUIREMENT_ID, PTEXT),
                	// while the UPDATE below takes PTEXT first and the id second.
                	psInsertPT.setLong(1, requirementId);
	                psInsertPT.setString(2, primaryText);
	                psInsertPT.execute();
            	}
            	insertedRecordsCount++;
            } else {
            	// When a row exists and the incoming text is null or empty, the stored text is
            	// kept rather than cleared.
            	if (!RRCUtil.isNullOrEmpty(primaryText)) {
            		g_logger.trace("Updating primary text for " + requirementId);
            		psUpdatePT.setString(1, primaryText);
            		psUpdatePT.setLong(2, requirementId);
            		psUpdatePT.execute();
            	}
            }
        } finally {
            RRCUtil.close(idLookupRS, g_logger);
        }
    }

    /**
     * Initializes the prepared SQL statements.
     */
    private void initPrepareStatements(Connection dwConn) throws SQLException, TeamRepositoryException {
    	getTracer().record(getSource("initPrepareStatements(?)"), "CALL");

        // Primary text existence check by requirement id
        reqmntIdExistsStmt = dwConn.prepareStatement(RRCLookups.checkIfIDExistsStmt(odsSchemaName, "REQUIREMENT_ID", REQUIREMENT_PTEXT_TABLE));

        // Lookup requirement ID
        requirementLookupStmt = dwConn.prepareStatement(String.format("SELECT REQUIREMENT_ID, ISSOFTDELETED FROM %s.%s WHERE EXTERNAL_ID = ?",
            odsSchemaName, REQUIREMENT_TABLE_NAME));

        // Used only by needsMigration.
        requirementCountStmt = dwConn.prepareStatement(String.format("SELECT COUNT(*) FROM %s.%s WHERE SOURCE_ID = ?",
       		odsSchemaName, REQUIREMENT_TABLE_NAME));

        // Update statement
        StringBuilder updateSQL = new StringBuilder("UPDATE ");  // $NON-NLS-1$
        // Rewrites the text of an existing row, matched by REQUIREMENT_ID.
        updateSQL.append(odsSchemaName).append(".").append(REQUIREMENT_PTEXT_TABLE)
        	.append(" SET PTEXT = ? ")
        	.append(" WHERE REQUIREMENT_ID = ? ");
        updatePrimaryTextStmt = dwConn.prepareStatement(updateSQL.toString());

        // Insert statement
        StringBuilder ptIns = new StringBuilder("INSERT INTO "); //$NON-NLS-1$
        // Creates the PTEXT row for a requirement that has none.
        ptIns.append(odsSchemaName).append(".").append(REQUIREMENT_PTEXT_TABLE)
        	.append(" (REQUIREMENT_ID, PTEXT) ")
            .append(" VALUES (?, ?) ");  //$NON-NLS-1$
        insertPrimaryTextStmt = dwConn.prepareStatement(ptIns.toString());
    }

    /**
     * Prepared SQL statement cleanup
     */
    @Override
	public void cleanup() {
    	g_logger.debug("Closing SQL statements...");

    	// Each statement is set to null after closing so a later cleanup call does not close it
    	// again.
    	RRCUtil.close(requirementLookupStmt, g_logger);
    	requirementLookupStmt = null;

    	RRCUtil.close(requirementCountStmt, g_logger);
    	requirementCountStmt = null;

    	RRCUtil.close(reqmntIdExistsStmt, g_logger);
    	reqmntIdExistsStmt = null;

    	RRCUtil.close(insertPrimaryTextStmt, g_logger);
    	insertPrimaryTextStmt = null;

    	RRCUtil.close(updatePrimaryTextStmt, g_logger);
    	updatePrimaryTextStmt = null;
	}

    /**
     * Indicates if this step can continue on failure.
     */
    @Override
	public boolean continueOnFailure() {
		// Reports false once execute has passed the failure threshold on this instance.
		return continueOnFailure;
	}

    /**
     * Not used by this migration step; always returns false.
     */
    @Override
    public boolean execute(Connection dwConnection, Connection rds,
            String odsSchemaName, String calmSchemaName,
            String dwSchemaName, String resourceGroupName,
            String resourceGroupId, String modifiedSince, Log logger,
            String dbVendor, int failureThreshold)
    {
    	// This step runs only through the page-based execute; this overload does no work.
    	return false;
    }

    /**
     * Indicate that this step needs to update database statistics
     */
    @Override
	public boolean needsStatisticsUpdate() {
    	return true;
    }

    /**
     * Get name of tables involved with statistics update
     */
    @Override
	public FullTableName[] getTableNamesForStats() {
    	// REQUIREMENT_PTEXT in the ODS schema is the only table this step writes, so it is the
    	// only one named for statistics.
    	FullTableName[] tNames = new FullTableName[1];
    	tNames[0] = new FullTableName(this.odsSchemaName, REQUIREMENT_PTEXT_TABLE);
    	return tNames;
	}

    private long lookupRequirement(Connection dwConnection, String uuid, PreparedStatement lookupStmt)
    	throws SQLException
    {
    	ResultSet resultSet = null;
        try {
        	lookupStmt.setString(1, uuid);
        	resultSet = lookupStmt.executeQuery();
	        // Only the first matching row is read, even if several rows share the EXTERNAL_ID.
	        if (resultSet.next()) {
	        	long requirementId = resultSet.getLong(1);
	        	int isSoftDeleted = resultSet.getInt(2);
	        	// soft-deleted requirements are treated as not found
	        	if (1 != isSoftDeleted) {
	        		return requirementId;
	        	}
	        }
        } finally {
        	// No logger is passed, unlike the other close calls in this class.
        	RRCUtil.close(resultSet, null);
        }
    	// -1 marks both no match and a soft-deleted match. For example, a row with flag 1 returns
    	// -1, while flag 0 returns its REQUIREMENT_ID.
    	return -1;
    }

}
