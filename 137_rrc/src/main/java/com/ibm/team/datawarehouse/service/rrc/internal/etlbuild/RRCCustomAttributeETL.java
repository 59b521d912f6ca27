/*
 * Loads requirement custom-attribute values into per-type warehouse tables, one page of REST rows
 * at a time, and copies a few named attributes onto the requirement row itself. The constructor
 * prepares every statement once and records each table's starting row count. For each row, execute
 * looks up the requirement, clears that requirement's stored values on its first row in the page,
 * drops duplicate rows and passes the rest to transformRecord. transformRecord resolves the
 * remaining keys, and loadRecordIntoDW picks the enumeration table or the table for the XSD
 * datatype, then inserts or updates. Insert counters decide which tables get fresh statistics.
 */
package com.ibm.team.datawarehouse.service.rrc.internal.etlbuild;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.rrc.IRRCODSETLBuild;
import com.ibm.team.datawarehouse.service.rrc.RRCETLFilter;
import com.ibm.team.datawarehouse.service.rrc.RRCETLMetrics;
import com.ibm.team.datawarehouse.service.rrc.util.ETLTracer;
import com.ibm.team.datawarehouse.service.rrc.util.Formatter;
import com.ibm.team.datawarehouse.service.rrc.util.FullTableName;
import com.ibm.team.datawarehouse.service.rrc.util.RESTResourceRow;
import com.ibm.team.datawarehouse.service.rrc.util.RRCLookups;
import com.ibm.team.datawarehouse.service.rrc.util.RRCUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An ETL job to sync the custom attributes for RRC requirements.
 */
@SuppressWarnings("nls")
public class RRCCustomAttributeETL extends RRCJobETL implements IRRCODSETLBuild {

    /**
     * Counts rows that passed filtering and de-duplication and reached transformRecord. This total
     * and the others below it are never reset, so the logged figures add up over every page this
     * instance handles.
     */
    private long selectedRecordsCount = 0;
    /**
     * Per-table insert counters. resetInitialCounts zeroes them after each statistics update, and
     * needsStatisticsUpdate adds each one to the matching initial count to judge how far that
     * table has grown.
     */
    private long insertedEnumCount = 0;
    private long insertedDecCount = 0;
    private long insertedIntCount = 0;
    private long insertedBoolCount = 0;
    private long insertedStringCount = 0;
    private long insertedTimestampCount = 0;
    private long insertedDateCount = 0;
    /**
     * Raised once per successful insertRecord or insertReqEnumRecord call. A single-valued enum
     * insert raises both the enum counter and a scalar-type counter, but this total only once.
     */
    private long insertedRecordsCount = 0;
    /**
     * Raised when transformRecord cannot resolve the project, requirement or attribute definition.
     * It is also raised when loadRecordIntoDW meets an unsupported datatype, even in the case that
     * then throws.
     */
    private long ignoredRecordsCount = 0;
    /**
     * Raised by updateRecord and updateReqEnumRecord, once per call.
     */
    private long updatedRecordsCount = 0;
    /**
     * Rows whose transformRecord threw, compared against failureThreshold in execute. Example:
     * with a threshold of 5, the sixth failure makes the count 6 and stops the run.
     */
    private long failedRecordCount = 0;

    /**
     * Bound as the ISSOFTDELETED column value on every insert and update. It is only assigned
     * here, so every row this job writes carries 0.
     */
    private int ISSOFTDELETED = 0;

    /**
     * Starts true and turns false only when execute passes the failure threshold;
     * continueOnFailure() reports it to the caller.
     */
    private boolean continueOnFailure = true;

    /** Number of existing enums in table */
    private int initialEnumCount = 0;
    /** Prepared statement to retrieve count of existing references by type. */
    private PreparedStatement countEnumsStmt = null;
    /** Number of existing booleans in table */
    private int initialBoolCount = 0;
    /** Prepared statement to retrieve count of existing references by type. */
    private PreparedStatement countBoolStmt = null;
    /** Number of existing integers in table */
    private int initialIntCount = 0;
    /** Prepared statement to retrieve count of existing references by type. */
    private PreparedStatement countIntStmt = null;
    /** Number of existing decimals in table */
    private int initialDecCount = 0;
    /** Prepared statement to retrieve count of existing references by type. */
    private PreparedStatement countDecStmt = null;
    /** Number of existing strings in table */
    private int initialStringCount = 0;
    /** Prepared statement to retrieve count of existing references by type. */
    private PreparedStatement countStringStmt = null;
    /** Number of existing timestamps in table */
    private int initialTimestampCount = 0;
    /**
     * Row count of the date table at the last baseline, set by resetInitialCounts.
     */
    private int initialDateCount = 0;
    /** Prepared statement to retrieve count of existing references by type. */
    private PreparedStatement countTimestampStmt = null;
    /**
     * Counts all rows of the date table; only resetInitialCounts uses it.
     */
    private PreparedStatement countDateStmt = null;

    /**
     * Datatype URI for user-defined attribute types. Their values are stored in the string table,
     * preferring the literal name when it has text.
     */
    private final String DATATYPE_USERDEF = "http://www.ibm.com/xmlns/rdm/types/UserAttributeType";

    /**
     * The SQL builder methods join these names to calmSchemaName. Apart from the enumeration
     * table, they all share the columns VAL, ISSOFTDELETED, REQUIREMENT_ID and
     * REQUIREMENT_ATTRDEF_ID, so one binding layout serves all six.
     */
    private final String STRINGS_TABLE_NAME = "RQRMENT_STRING_EXT"; //$NON-NLS-1$
    private final String TIMESTAMP_TABLE_NAME = "RQRMENT_TIMESTAMP_EXT"; //$NON-NLS-1$
    private final String DATE_TABLE_NAME = "RQRMENT_DATE_EXT"; //$NON-NLS-1$
    private final String INTS_TABLE_NAME = "RQRMENT_INT_EXT"; //$NON-NLS-1$
    /**
     * Unlike the other six tables, rows here are also keyed by project and literal external id,
     * and each insert supplies its own REQUIREMENT_ENUMERATION_ID.
     */
    private final String ENUMS_TABLE_NAME = "RQRMENT_ENUMERATION"; //$NON-NLS-1$
    private final String BOOLS_TABLE_NAME = "RQRMENT_BOOL_EXT"; //$NON-NLS-1$
    private final String DECIMALS_TABLE_NAME = "RQRMENT_DECIMAL_EXT"; //$NON-NLS-1$

    /**
     * Guards initPrepareStatements. A new instance starts with false, so the constructor prepares
     * the statements exactly once per object.
     */
    private boolean statementsPrepared = false;

    // Prepared statements (only for custom attributes)
    private PreparedStatement custAttrIdLookupStmt = null;
    /**
     * Both lookups bind an external identifier and are built by RRCLookups.lookupTableIDByEIDSQL
     * over the ODS schema. The code throughout treats a lookup result of -1 as not found.
     */
    private PreparedStatement reqIdLookupStmt = null;
    private PreparedStatement projIdLookupStmt = null;

    /**
     * Each scalar type has four statements: an existence check, an insert and an update keyed by
     * requirement and attribute definition, and a delete of all values for one requirement, which
     * cleanupRequirementAttributes uses.
     */
    private PreparedStatement stringRecExistsStmt = null;
    private PreparedStatement stringInsertRecordStmt = null;
    private PreparedStatement stringUpdateRecordStmt = null;
    private PreparedStatement stringDeleteReqValsStmt = null;

    private PreparedStatement timestampRecExistsStmt = null;
    private PreparedStatement timestampInsertRecordStmt = null;
    private PreparedStatement timestampUpdateRecordStmt = null;
    private PreparedStatement timestampDeleteReqValsStmt = null;

    private PreparedStatement dateRecExistsStmt = null;
    private PreparedStatement dateInsertRecordStmt = null;
    private PreparedStatement dateUpdateRecordStmt = null;
    private PreparedStatement dateDeleteReqValsStmt = null;

    private PreparedStatement decRecExistsStmt = null;
    private PreparedStatement decInsertRecordStmt = null;
    private PreparedStatement decUpdateRecordStmt = null;
    private PreparedStatement decDeleteReqValsStmt = null;

    private PreparedStatement intRecExistsStmt = null;
    private PreparedStatement intInsertRecordStmt = null;
    private PreparedStatement intUpdateRecordStmt = null;
    private PreparedStatement intDeleteReqValsStmt = null;

    private PreparedStatement boolRecExistsStmt = null;
    private PreparedStatement boolInsertRecordStmt = null;
    private PreparedStatement boolUpdateRecordStmt = null;
    private PreparedStatement boolDeleteReqValsStmt = null;

    private PreparedStatement enumRecExistsStmt = null;
    /**
     * Reads the current highest enumeration id, so that insertReqEnumRecord can assign the next
     * one itself.
     */
    private PreparedStatement enumMaxIdStmt = null;
    private PreparedStatement enumInsertRecordStmt = null;
    private PreparedStatement enumUpdateRecordStmt = null;
    private PreparedStatement enumDeleteReqValsStmt = null;

    /**
     * Each updates one column of the ODS REQUIREMENT row from the value of an attribute with a
     * matching name; transformRecord picks which one serves which name.
     */
    private PreparedStatement updateReqPriorityStmt = null;
    private PreparedStatement updateReqStatusStmt = null;
    private PreparedStatement updateReqStateStmt = null;
    private PreparedStatement updateReqRevNoStmt = null;
    private PreparedStatement updateReqCustPriorityStmt = null;
    private PreparedStatement updateReqDifficultyStmt = null;
    private PreparedStatement updateReqStabilityStmt = null;

    private static final Log g_logger = LogFactory.getLog(RRCCustomAttributeETL.class);

    /**
     * Key under which metrics.start and metrics.stop time each execute call; both calls must use
     * the same string.
     */
    private String metricsOp = "RRC Custom Attribs Job";

    /**
     * Create an ETL job to sync custom attributes for RRC.
     * @throws TeamRepositoryException
     */
    public RRCCustomAttributeETL(Connection conn, IInternalDataWarehouseService dwHelperService, int failureThreshold,
            RRCETLMetrics metrics, boolean filterETLRows, ETLTracer tracer, RRCUtil.VersionInfo vInfo)
            throws SQLException, TeamRepositoryException {
        // The connection is not passed up. Here it is used only to prepare statements, and each
        // execute call receives its own connection.
        super(dwHelperService, failureThreshold, metrics, filterETLRows, tracer, vInfo);
        // Connection setup and query preparation is best done in the
        //  constructor as it only happens once for the entire ETL run.
        if(!statementsPrepared) {
            initPrepareStatements(conn);
            statementsPrepared = true;
        }
        // Must come after statement preparation, because it runs the count statements created
        // there to set the baseline that needsStatisticsUpdate compares against.
        resetInitialCounts();
    }

    /**
     * Sets each table's baseline to its current row count and zeroes the matching insert counter,
     * so growth is measured from this point. It is called once from the constructor and again
     * after every statistics update in execute.
     */
    private void resetInitialCounts() throws SQLException {
        getTracer().record(getSource("resetInitialCounts"), "CALL");
        // Count (TABLE)
        initialEnumCount = getRowsCount(this.countEnumsStmt);
        insertedEnumCount = 0;
        initialBoolCount = getRowsCount(this.countBoolStmt);
        insertedBoolCount = 0;
        initialIntCount = getRowsCount(this.countIntStmt);
        insertedIntCount = 0;
        initialDecCount = getRowsCount(this.countDecStmt);
        insertedDecCount = 0;
        initialStringCount = getRowsCount(this.countStringStmt);
        insertedStringCount = 0;
        initialTimestampCount = getRowsCount(this.countTimestampStmt);
        insertedTimestampCount = 0;
        initialDateCount = getRowsCount(this.countDateStmt);
        insertedDateCount = 0;
    }

    /**
     * Handles one page and returns true when the page was processed or is null. It returns false
     * when an exception escapes, including the one rethrown once the failure threshold is passed.
     * Rows are handled in page order, and a failed transform is logged and counted without
     * stopping the page while the threshold holds.
     */
    @Override
    public boolean execute(Connection dwConnection, List<RESTResourceRow> page,
            String modifiedSince) {
        // The trace source string tags every tracer record made for this page, so that
        // getTracer().dump() on failure shows the steps in order.
        final String traceSource = getSource("execute(?,...)"); //$NON-NLS-1$
        getTracer().record(traceSource, "CALL");
        this.metrics.start(this.metricsOp, 3);
        g_logger.info("***********Start to execute the Java ETL of " //
                + this.getClass().getName() + "********************");
        // A null page is treated as the end of input and reported as success without touching the
        // database.
        if(page == null) {
            // We should never be called with this.
            getTracer().record(traceSource, "Page is null");
            g_logger.debug("Null page; no more pages?");
            // That's just another terminating condition.
            return true;
        }

        try {
            // From here on, any exception that escapes the row loop or the statistics step reaches
            // the catch below and turns the result into false.
            getTracer().record(traceSource, "Processing page results", page.size());
            // processed drops rows equal in every copied field, so a row repeated within the page
            // is written once. cleaned holds requirement UUIDs whose values were already cleared
            // in this page, so clearing happens at most once per requirement per page. Both sets
            // exist only for this call.
            final Set<RRCCustomAttribute> processed = new HashSet<RRCCustomAttribute>(page.size());
            final Set<String> cleaned = new HashSet<String>();
            // Null entries in the page are skipped without logging.
            for(RESTResourceRow row: page) {
                if(row==null) {
                    continue;
                }
                // The attribute object carries the row's fields plus keys looked up later; equals
                // and hashCode use only the copied row fields.
                final RRCCustomAttribute rrcCusAtt = new RRCCustomAttribute();
                rrcCusAtt.requirementUUID = row.UUID;
                rrcCusAtt.requirementURL = row.URL;
                rrcCusAtt.format = row.Format;
                // Filter out and log exceptions; quicker access to data for
                // diagnostics.
                if(filterRowsON()) {
                    // With filtering on, rows lacking a URL or UUID are logged through
                    // RRCETLFilter and dropped before any lookup. With filtering off they go on,
                    // and a lookup may simply find nothing.
                    if(RRCUtil.isNullOrEmpty(row.URL)) {
                        RRCETLFilter.warning(this.getClass(), "No url detected for the artifact. Filtering row:");
                        RRCETLFilter.warning(this.getClass(),
                                row.toString());
                        continue;
                    }
                    if(RRCUtil.isNullOrEmpty(row.UUID)) {
                        RRCETLFilter.warning(this.getClass(), "No external identifier detected for the artifact. Filtering row:");
                        RRCETLFilter.warning(this.getClass(), row.toString());
                        continue;
                    }
                }
                // Lookup the requirementID; primary key to automatically
                //  join by.
                getTracer().record(traceSource, "lookupByID [row]", row);
                // Resolves the warehouse REQUIREMENT_ID from the UUID. -1 means there is no such
                // requirement, and transformRecord later ignores rows that carry it.
                rrcCusAtt.requirementId = RRCLookups.lookupByID(dwConnection,
                        rrcCusAtt.requirementUUID, reqIdLookupStmt);
                getTracer().record(traceSource, "Processing [row]", row);
                // If it was deleted, we'll not find the ID.
                if (!"Collection".equals(rrcCusAtt.format) && //$NON-NLS-1$
                		!"Module".equals(rrcCusAtt.format) && //$NON-NLS-1$
                		rrcCusAtt.requirementId == -1) {
                    g_logger.warn((row.IsDeleted ? "Deleted " : "") + "Requirement ID not found for req url " //$NON-NLS-1$
                            + rrcCusAtt.requirementURL);
                    g_logger.warn("\tRecord info: " + row.toString());
                }
                // Read once and reused below; a deleted row never reaches the live-row filters.
                final boolean isDeleted = row.IsDeleted;
                // Special processing: if the "Requirement" is deleted,
                // just clean up all of its attributes.
                if(isDeleted) {
                    g_logger.debug(row.URL + " deleted. Cleaning up attributes...");
                    if(cleaned.add(row.UUID)) {
                        if(rrcCusAtt.requirementId > -1) {
                            // Only a requirement found in the warehouse has attributes to clean up.
                            getTracer().record(traceSource, "cleanupRequirementAttributes for delete [row]", row);
                            cleanupRequirementAttributes(rrcCusAtt.requirementId);
                        }
                    }
                    continue;
                }
                // Filter out and log exceptions; quicker access to data for
                // diagnostics.
                if(filterRowsON() && !isDeleted) {
                    if(RRCUtil.isNullOrEmpty(row.ItemId)) {
                        RRCETLFilter.warning(this.getClass(), "No attribute identifier detected. Filtering row:");
                        RRCETLFilter.warning(this.getClass(),
                                row.toString());
                        continue;
                    }
                    if(RRCUtil.isNullOrEmpty(row.ProjectAreaUUID)) {
                         RRCETLFilter.warning(this.getClass(), "No project area detected for the artifact. Filtering row:");
                         RRCETLFilter.warning(this.getClass(),
                                 row.toString());
                         // We could either throw it on the floor or insert it with ProjectId = -1.
                         continue;
                     }
                    if(RRCUtil.isNullOrEmpty(row.Datatype)) {
                        RRCETLFilter.warning(this.getClass(), "No datatype detected. Filtering row:");
                        RRCETLFilter.warning(this.getClass(),
                                row.toString());
                        continue;
                    }
                    if(RRCUtil.isNullOrEmpty(row.AttrName)) {
                        RRCETLFilter.warning(this.getClass(), "No attribute name detected. Filtering row:");
                        RRCETLFilter.warning(this.getClass(),
                                row.toString());
                        continue;
                    }
                }
                // Re-writes, because convenience, clean data, etc.
                rrcCusAtt.itemId = row.ItemId;
                rrcCusAtt.datatype = row.Datatype;
                rrcCusAtt.isEnumeration = row.IsEnumeration;
                rrcCusAtt.literalId = row.LiteralId;
                rrcCusAtt.name = row.AttrName;
                rrcCusAtt.literalName = row.LiteralName;
                rrcCusAtt.value = row.Value;
                rrcCusAtt.projectAreaUUID = row.ProjectAreaUUID;
                rrcCusAtt.isMultiValued = row.IsMultiValued;

                // On a modified requirement, we need to clean all of its
                //  custom attributes -- so that a modified row does not
                //  linger in the DW and so that 'updates' outside of those
                //  from the REST service are not missed in the data warehouse.
                if(cleaned.add(row.UUID)) {
                    // Clean this requirement's attributes.
                    g_logger.debug(row.Name + " modified. Cleaning up attributes...");
                    getTracer().record(traceSource, "cleanupRequirementAttributes [row]", row);
                    cleanupRequirementAttributes(rrcCusAtt.requirementId);
                }

                // A row identical in every copied field to one already seen is skipped and not
                // counted as selected.
                if (!processed.add(rrcCusAtt)) {
                    continue;
                }

                // Counted before the transform, so rows that later fail or are ignored are still
                // included.
                selectedRecordsCount++;

                // Any exception from transformRecord counts as one failed record. The loop goes on
                // while the count stays at or below failureThreshold, and a threshold of -1 means
                // no limit.
                try {
                    getTracer().record(traceSource, "transform [row]", row);
                    transformRecord(dwConnection, rrcCusAtt);
                }
                catch(Exception e) {
                    failedRecordCount++;
                    g_logger.error(String.format(
                        "Could not transform custom attribute %s (%s) for %s", //$NON-NLS-1$
                        row.AttrName, row.LiteralName, row.Name));
                    g_logger.error("\t" + row.toString());
                    // Example: a threshold of 2 lets failures 1 and 2 pass. On the third it sets
                    // continueOnFailure to false and rethrows, which the outer catch turns into a
                    // false return.
                    if(failureThreshold > -1 && failedRecordCount > failureThreshold) {
                        g_logger.warn(String.format(
                                "Failure threshold %s exceeded", failureThreshold) //$NON-NLS-1$
                            );
                        continueOnFailure = false;
                        throw e;
                    }
                }
            }

            // Statistics are checked once after the whole page, not per row. The same per-table
            // test drives needsStatisticsUpdate and getTableNamesForStats, so the tables listed
            // are the ones it logged.
            if(needsStatisticsUpdate()) {
                getTracer().record(traceSource, "Updating statistics");
                this.metrics.start("Updating RRC tables statistics", 1);
                // Each entry carries calmSchemaName and a table name, which are passed separately
                // to updateStatistics.
                final FullTableName[] tableNames = getTableNamesForStats();
                for(FullTableName tableName: tableNames) {
                    getTracer().record(traceSource, "Updating statistics", tableName);
                    g_logger.info("Updating statistics for " + tableName.getTableName());
                    // A failure on one table is logged, the tracer is dumped, and the loop moves
                    // on, so one table's error does not block the rest.
                    try {
                        this.dwHelperService.updateStatistics(
                                dwConnection, tableName.getSchema(),
                                tableName.getTableName());
                    }
                    catch (TeamRepositoryException e) {
                        g_logger.warn(e.getMessage());
                        getTracer().dump();
                    }
                }
                // Re-reads the table counts and zeroes the insert counters, so later checks
                // measure growth from the refreshed statistics instead of firing again for the
                // same rows.
                resetInitialCounts();
                this.metrics.stop("Updating RRC tables statistics");
            }
            
            // These totals add up over the instance's lifetime, not per page.
            g_logger.info("Total Records Selected = " + selectedRecordsCount); //$NON-NLS-1$
            g_logger.info("Total Records Inserted into " + "DataWarehouse = " + insertedRecordsCount); //$NON-NLS-1$ //$NON-NLS-2$
            g_logger.info("Total Records Updated in " + "DataWarehouse = " + updatedRecordsCount); //$NON-NLS-1$ //$NON-NLS-2$
            g_logger.info("Total Records Ignored in " + "DataWarehouse = " + ignoredRecordsCount); //$NON-NLS-1$ //$NON-NLS-2$
            g_logger.info("***********End to execute the Java ETL of " //$NON-NLS-1$
                    + this.getClass().getName() + "********************"); //$NON-NLS-1$
            return true;
        }
        catch (Exception e) {
            // Any exception that escapes, including the rethrow after the threshold, ends this
            // page with false. No rollback is issued here.
            g_logger.error(e);
            getTracer().dump();
            return false;
        }
        finally {
            // Stops the timing started above on every path out of the try block, whether it
            // returns true, returns false or an exception was caught.
            this.metrics.stop(this.metricsOp);
        }
    }

    /**
     * Clean up the custom attributes for the requirement specified by this
     * record.
     * @param requirementId
     */
    private void cleanupRequirementAttributes(int requirementId) {
        // Deletes every stored value of one requirement from the six scalar tables, one statement
        // per table, in the order shown. Any error is logged and swallowed, so execute goes on
        // writing the requirement's rows even if some deletes did not run.
        try {
            // -1 is the lookup's not-found value, so there is nothing in the warehouse to delete.
            if(requirementId==-1) {
                // If it was never created, no need to clean it up.
                return;
            }
            final String source = getSource("cleanupRequirementAttributes(requirementId)");
            getTracer().record(source, "Cleaning up strings...", requirementId);
            // Each delete binds only REQUIREMENT_ID, removing the values of every attribute
            // definition for that requirement in that table.
            stringDeleteReqValsStmt.setInt(1, requirementId);
            stringDeleteReqValsStmt.execute();

            getTracer().record(source, "Cleaning up decimals...", requirementId);
            decDeleteReqValsStmt.setInt(1, requirementId);
            decDeleteReqValsStmt.execute();

            getTracer().record(source, "Cleaning up bools...", requirementId);
            boolDeleteReqValsStmt.setInt(1, requirementId);
            boolDeleteReqValsStmt.execute();

            getTracer().record(source, "Cleaning up integers...", requirementId);
            intDeleteReqValsStmt.setInt(1, requirementId);
            intDeleteReqValsStmt.execute();

            getTracer().record(source, "Cleaning up dates...", requirementId);
            dateDeleteReqValsStmt.setInt(1, requirementId);
            dateDeleteReqValsStmt.execute();

            getTracer().record(source, "Cleaning up timestamp...", requirementId);
            timestampDeleteReqValsStmt.setInt(1, requirementId);
            timestampDeleteReqValsStmt.execute();

            // Enums are handled by update/create.
        }
        catch (Exception e) {
            g_logger.error(e);
            getTracer().dump();
        }
    }

    /**
     * Prepare the necessary SQL statements.
     *
     * @param conn
     *            the target data warehouse connection.
     * @throws SQLException
     */
    private void initPrepareStatements(Connection conn) throws SQLException {
        // Builds and prepares every statement once against the given connection. Each statement is
        // then reused for every row and page, with its parameters rebound before each run. No
        // preparation depends on another, so their order is free.
        getTracer().record(getSource("initPrepareStatements(?)"),
                "CALL");
        // Get requirementId
        this.reqIdLookupStmt = conn.prepareStatement(
                RRCLookups.lookupTableIDByEIDSQL(this.odsSchemaName,
                    "REQUIREMENT_ID", "REQUIREMENT"));
        // Get projectId
        this.projIdLookupStmt = conn.prepareStatement(
                RRCLookups.lookupTableIDByEIDSQL(this.odsSchemaName,
                    "PROJECT_ID", "PROJECT"));

        // Matches only live definitions (ISSOFTDELETED = 0), so a soft-deleted definition yields
        // -1 and transformRecord ignores its values.
        StringBuilder reqAttrIdLookupSQL;
        // Get custom attribute ID
        reqAttrIdLookupSQL = new StringBuilder("SELECT REQUIREMENT_ATTRDEF_ID FROM "); //$NON-NLS-1$
        reqAttrIdLookupSQL.append(this.calmSchemaName);
        reqAttrIdLookupSQL.append(".RQRMENT_ATTRDEF WHERE IDENTIFIER = ? "); //$NON-NLS-1$
        reqAttrIdLookupSQL.append(" AND ISSOFTDELETED = 0"); //$NON-NLS-1$
        this.custAttrIdLookupStmt = conn.prepareStatement(reqAttrIdLookupSQL.toString());

        StringBuilder recExistsSb;
        // STRING STATEMENTS
        recExistsSb = selectsql(STRINGS_TABLE_NAME);
        this.stringRecExistsStmt = conn.prepareStatement(recExistsSb.toString());

        StringBuilder insODSConfigSb = insertsql(STRINGS_TABLE_NAME);
        this.stringInsertRecordStmt = conn.prepareStatement(insODSConfigSb.toString());

        StringBuilder updateODSConfigSb = updatesql(STRINGS_TABLE_NAME);
        this.stringUpdateRecordStmt = conn.prepareStatement(updateODSConfigSb.toString());

        StringBuilder deleteSb = deleteSQL(STRINGS_TABLE_NAME);
        this.stringDeleteReqValsStmt = conn.prepareStatement(deleteSb.toString());

        // TIMESTAMP STATEMENTS
        recExistsSb = selectsql(TIMESTAMP_TABLE_NAME);
        this.timestampRecExistsStmt = conn.prepareStatement(recExistsSb.toString());

        // DATE STATEMENTS
        recExistsSb = selectsql(DATE_TABLE_NAME);
        this.dateRecExistsStmt = conn.prepareStatement(recExistsSb.toString());

        // TIMESTAMP STATEMENTS
        insODSConfigSb = insertsql(TIMESTAMP_TABLE_NAME);
        this.timestampInsertRecordStmt = conn.prepareStatement(insODSConfigSb.toString());
        
        // DATE STATEMENTS
        insODSConfigSb = insertsql(DATE_TABLE_NAME);
        this.dateInsertRecordStmt = conn.prepareStatement(insODSConfigSb.toString());

        // TIMESTAMP STATEMENTS
        updateODSConfigSb = updatesql(TIMESTAMP_TABLE_NAME);
        this.timestampUpdateRecordStmt = conn.prepareStatement(updateODSConfigSb.toString());
        
        // DATE STATEMENTS
        updateODSConfigSb = updatesql(DATE_TABLE_NAME);
        this.dateUpdateRecordStmt = conn.prepareStatement(updateODSConfigSb.toString());

        // TIMESTAMP STATEMENTS
        deleteSb = deleteSQL(TIMESTAMP_TABLE_NAME);
        this.timestampDeleteReqValsStmt = conn.prepareStatement(deleteSb.toString());
        
        // DATE STATEMENTS
        deleteSb = deleteSQL(DATE_TABLE_NAME);
        this.dateDeleteReqValsStmt = conn.prepareStatement(deleteSb.toString());

        // INTEGER STATEMENTS
        recExistsSb = selectsql(INTS_TABLE_NAME);
        this.intRecExistsStmt = conn.prepareStatement(recExistsSb.toString());

        insODSConfigSb = insertsql(INTS_TABLE_NAME);
        this.intInsertRecordStmt = conn.prepareStatement(insODSConfigSb.toString());

        updateODSConfigSb = updatesql(INTS_TABLE_NAME);
        this.intUpdateRecordStmt = conn.prepareStatement(updateODSConfigSb.toString());

        deleteSb = deleteSQL(INTS_TABLE_NAME);
        this.intDeleteReqValsStmt = conn.prepareStatement(deleteSb.toString());

        // DOUBLE STATEMENTS
        recExistsSb = selectsql(DECIMALS_TABLE_NAME);
        this.decRecExistsStmt = conn.prepareStatement(recExistsSb.toString());

        insODSConfigSb = insertsql(DECIMALS_TABLE_NAME);
        this.decInsertRecordStmt = conn.prepareStatement(insODSConfigSb.toString());

        updateODSConfigSb = updatesql(DECIMALS_TABLE_NAME);
        this.decUpdateRecordStmt = conn.prepareStatement(updateODSConfigSb.toString());

        deleteSb = deleteSQL(DECIMALS_TABLE_NAME);
        this.decDeleteReqValsStmt = conn.prepareStatement(deleteSb.toString());

        // BOOLEAN STATEMENTS
        recExistsSb = selectsql(BOOLS_TABLE_NAME);
        this.boolRecExistsStmt = conn.prepareStatement(recExistsSb.toString());

        insODSConfigSb = insertsql(BOOLS_TABLE_NAME);
        this.boolInsertRecordStmt = conn.prepareStatement(insODSConfigSb.toString());

        updateODSConfigSb = updatesql(BOOLS_TABLE_NAME);
        this.boolUpdateRecordStmt = conn.prepareStatement(updateODSConfigSb.toString());

        deleteSb = deleteSQL(BOOLS_TABLE_NAME);
        this.boolDeleteReqValsStmt = conn.prepareStatement(deleteSb.toString());

        // ENUM STATEMENTS
        recExistsSb = selectReqEnumSql(ENUMS_TABLE_NAME);
        this.enumRecExistsStmt = conn.prepareStatement(recExistsSb.toString());

        // Has no parameters and is executed before each enumeration insert.
        StringBuilder maxIdSb = selectMaxReqEnumSql(ENUMS_TABLE_NAME);
        this.enumMaxIdStmt = conn.prepareStatement(maxIdSb.toString());

        insODSConfigSb = insertReqEnumSql(ENUMS_TABLE_NAME);
        this.enumInsertRecordStmt = conn.prepareStatement(insODSConfigSb.toString());

        updateODSConfigSb = updateReqEnumSql(ENUMS_TABLE_NAME);
        this.enumUpdateRecordStmt = conn.prepareStatement(updateODSConfigSb.toString());

        // Uses the shared builder, deleting by REQUIREMENT_ID.
        deleteSb = deleteSQL(ENUMS_TABLE_NAME);
        this.enumDeleteReqValsStmt = conn.prepareStatement(deleteSb.toString());

        // Predefined requirement attribute statements
        this.updateReqPriorityStmt = conn.prepareStatement(updateReqmntSql("PRIORITY").toString());
        this.updateReqDifficultyStmt = conn.prepareStatement(updateReqmntSql("DIFFICULTY").toString());
        this.updateReqStabilityStmt = conn.prepareStatement(updateReqmntSql("STABILITY").toString());
        this.updateReqStatusStmt = conn.prepareStatement(updateReqmntSql("STATUS").toString());
        this.updateReqStateStmt = conn.prepareStatement(updateReqmntSql("REQUIREMENT_STATE").toString());
        // The column names are fixed strings written into the SQL text, since a column name cannot
        // be a bound parameter.
        this.updateReqRevNoStmt = conn.prepareStatement(updateReqmntSql("REVISION_NUMBER").toString());

        this.updateReqCustPriorityStmt = conn.prepareStatement(updateReqmntSql("CUSTOMER_PRIORITY").toString());

        // Statements to count existing attributes for the purpose of
         // statistics update.
        // ENUM STATEMENTS
        this.countEnumsStmt = conn.prepareStatement(selectCountsql(ENUMS_TABLE_NAME).toString());
        // INTEGER STATEMENTS
        this.countIntStmt = conn.prepareStatement(selectCountsql(INTS_TABLE_NAME).toString());
        // DOUBLE STATEMENTS
        this.countDecStmt = conn.prepareStatement(selectCountsql(DECIMALS_TABLE_NAME).toString());
        // BOOLEAN STATEMENTS
        this.countBoolStmt = conn.prepareStatement(selectCountsql(BOOLS_TABLE_NAME).toString());

        // STRING STATEMENTS
        this.countStringStmt = conn.prepareStatement(selectCountsql(STRINGS_TABLE_NAME).toString());
        // TIMESTAMP STATEMENTS
        this.countTimestampStmt = conn.prepareStatement(selectCountsql(TIMESTAMP_TABLE_NAME).toString());
        // DATE STATEMENTS
        this.countDateStmt = conn.prepareStatement(selectCountsql(DATE_TABLE_NAME).toString());
    }

    /**
     * inserts or updates attribute table based on whether an older instance
     * is already present in the table
     *
     * @param dwConn
     * @param rrcCusAtt
     * @throws Exception
     */
    private void transformRecord(Connection dwConn, RRCCustomAttribute rrcCusAtt) throws Exception {
        // Resolves the remaining keys, skips rows that cannot be mapped, and writes the value. For
        // a few attribute names it also copies the value onto the REQUIREMENT row. Exceptions are
        // logged with the attribute and rethrown so that execute can count the failure.
        final String source = getSource("transformRecord(?, record)");
        getTracer().record(source, "CALL", rrcCusAtt);
        try {
            // Set the requirement IDs (referential integrity will handle null.)
            rrcCusAtt.projectId = RRCLookups.lookupByID(dwConn, rrcCusAtt.projectAreaUUID, projIdLookupStmt);
            rrcCusAtt.reqAttrId = RRCLookups.lookupByID(dwConn, rrcCusAtt.itemId, custAttrIdLookupStmt);
            // If it's deleted, we'll not find the reqAttrId
             // (i.e., if it was deleted but the Requirement wasn't.)
            if (rrcCusAtt.reqAttrId == -1) {
                g_logger.warn("Attr def id not found for item id " + rrcCusAtt.itemId);
                g_logger.trace("Custom attrib info: " + rrcCusAtt.toString());
            }

            // If no record was found, we ignore this row entirely.
            if(rrcCusAtt.projectId == -1 ||
                    rrcCusAtt.requirementId == -1
                    || rrcCusAtt.reqAttrId == -1 // Not a real requirement to map to
                                                // or deleted attribute definition
                    ) {
                this.ignoredRecordsCount++;
                return;
            }

            // We might need this to set a Boolean type field.
            if(XSDDatatype.XSDboolean.getURI().equals(rrcCusAtt.datatype)) {
                if("true".equalsIgnoreCase(rrcCusAtt.value)) {
                    rrcCusAtt.valBoolean = 1;
                }
                else {
                    rrcCusAtt.valBoolean = 0;
                }
            }

            // The value is stored before any REQUIREMENT column is touched, so an exception here
            // skips the predefined updates for this row.
            loadRecordIntoDW(dwConn, rrcCusAtt);

            // Predefined names are matched ignoring case but without trimming. An enumerated
            // attribute gives its literal name and any other gives its raw value, bound as a
            // string. Example: an enumerated "priority" with literal "High" sets PRIORITY to High.
            if(rrcCusAtt != null && "Priority".equalsIgnoreCase(rrcCusAtt.name)) { //$NON-NLS-1$
                if ("true".equalsIgnoreCase(rrcCusAtt.isEnumeration)) { //$NON-NLS-1$
                    rrcCusAtt.predefinedAttribute = rrcCusAtt.literalName;
                } else {
                    rrcCusAtt.predefinedAttribute = rrcCusAtt.value;
                }
                updateReqRecord(dwConn, rrcCusAtt.requirementId, rrcCusAtt.predefinedAttribute, updateReqPriorityStmt);
            }
            
            if(rrcCusAtt != null && "Difficulty".equalsIgnoreCase(rrcCusAtt.name)) { //$NON-NLS-1$
                if ("true".equalsIgnoreCase(rrcCusAtt.isEnumeration)) { //$NON-NLS-1$
                    rrcCusAtt.predefinedAttribute = rrcCusAtt.literalName;
                } else {
                    rrcCusAtt.predefinedAttribute = rrcCusAtt.value;
                }
                updateReqRecord(dwConn, rrcCusAtt.requirementId, rrcCusAtt.predefinedAttribute, updateReqDifficultyStmt);
            }
            
            if(rrcCusAtt != null && "Stability".equalsIgnoreCase(rrcCusAtt.name)) { //$NON-NLS-1$
                if ("true".equalsIgnoreCase(rrcCusAtt.isEnumeration)) { //$NON-NLS-1$
                    rrcCusAtt.predefinedAttribute = rrcCusAtt.literalName;
                } else {
                    rrcCusAtt.predefinedAttribute = rrcCusAtt.value;
                }
                updateReqRecord(dwConn, rrcCusAtt.requirementId, rrcCusAtt.predefinedAttribute, updateReqStabilityStmt);
            }

            if(rrcCusAtt != null && "Status".equalsIgnoreCase(rrcCusAtt.name)) { //$NON-NLS-1$
                if ("true".equalsIgnoreCase(rrcCusAtt.isEnumeration)) { //$NON-NLS-1$
                    rrcCusAtt.predefinedAttribute = rrcCusAtt.literalName;
                } else {
                    rrcCusAtt.predefinedAttribute = rrcCusAtt.value;
                }
                updateReqRecord(dwConn, rrcCusAtt.requirementId, rrcCusAtt.predefinedAttribute, updateReqStatusStmt);

            }

            // The target column for this name is REQUIREMENT_STATE.
            if(rrcCusAtt != null && "Requirement State".equalsIgnoreCase(rrcCusAtt.name)) { //$NON-NLS-1$
                if ("true".equalsIgnoreCase(rrcCusAtt.isEnumeration)) { //$NON-NLS-1$
                    rrcCusAtt.predefinedAttribute = rrcCusAtt.literalName;
                } else {
                    rrcCusAtt.predefinedAttribute = rrcCusAtt.value;
                }
                updateReqRecord(dwConn, rrcCusAtt.requirementId, rrcCusAtt.predefinedAttribute, updateReqStateStmt);
            }

            // Written to REVISION_NUMBER as a string parameter, like every predefined column.
            if(rrcCusAtt != null && "Revision Number".equalsIgnoreCase(rrcCusAtt.name)) { //$NON-NLS-1$
                if ("true".equalsIgnoreCase(rrcCusAtt.isEnumeration)) { //$NON-NLS-1$
                    rrcCusAtt.predefinedAttribute = rrcCusAtt.literalName;
                } else {
                    rrcCusAtt.predefinedAttribute = rrcCusAtt.value;
                }
                updateReqRecord(dwConn, rrcCusAtt.requirementId, rrcCusAtt.predefinedAttribute, updateReqRevNoStmt);
            }

            // Unlike the names above, this test trims the name first, and both names feed the one
            // CUSTOMER_PRIORITY column. Whichever matching row comes later in the page sets the
            // final value.
            if(rrcCusAtt != null && ("Business Priority".equalsIgnoreCase(rrcCusAtt.name.trim()) || "Customer Priority".equalsIgnoreCase(rrcCusAtt.name.trim()))) { //$NON-NLS-1$
                if ("true".equalsIgnoreCase(rrcCusAtt.isEnumeration)) { //$NON-NLS-1$
                    rrcCusAtt.predefinedAttribute = rrcCusAtt.literalName;
                } else {
                    rrcCusAtt.predefinedAttribute = rrcCusAtt.value;
                }
                updateReqRecord(dwConn, rrcCusAtt.requirementId, rrcCusAtt.predefinedAttribute, updateReqCustPriorityStmt);
            }
        }
        catch (Exception e) {
            // Logged, then rethrown unchanged to the per-row handler in execute.
            g_logger.error(e);
            g_logger.error("\tFailed to transform attribute: "
                    + rrcCusAtt.toString());
            getTracer().dump();
            throw e;
        }
    }

    /**
     * inserts record into the data warehouse based on data type
     *
     * @param dw Must not be null
     * @param att Must not be null
     * @throws Exception
     */
    private void loadRecordIntoDW(Connection dw, RRCCustomAttribute att) throws Exception {
        // Picks the statement set from the enumeration flag or, failing that, the datatype. It
        // checks whether a value row for this requirement and attribute definition exists, then
        // updates it or inserts a new one. Requires resolved requirementId, reqAttrId and
        // projectId, which transformRecord guarantees by returning early on -1.
        getTracer().record(getSource("loadRecordIntoDW(?, att)"), "CALL", att);
        PreparedStatement select = null;
        PreparedStatement insert = null;
        PreparedStatement update = null;

        // Shared by both branches and closed in each branch's finally block.
        ResultSet r = null;
        // The enumeration flag is checked before the datatype, so an enumerated attribute of any
        // base type goes to the enumeration table first.
        if("true".equalsIgnoreCase(att.isEnumeration)) { //$NON-NLS-1$

            try {
                // Parameter order follows selectReqEnumSql: requirement, attribute definition,
                // project, literal external id.
                this.enumRecExistsStmt.setLong(1, att.requirementId);
                this.enumRecExistsStmt.setLong(2, att.reqAttrId);
                this.enumRecExistsStmt.setLong(3, att.projectId);
                this.enumRecExistsStmt.setString(4, att.literalId);

                r = this.enumRecExistsStmt.executeQuery();

                // Stays -1 when no row matched; any match leads to an update of that literal's
                // row.
                int enumId = -1;
                if (r.next()) {
                    enumId = r.getInt(1);
                }
                if (enumId == -1) {
                    insertReqEnumRecord(dw, att);
                } else {
                    updateReqEnumRecord(dw, att);
                }
            }
            finally {
                // Closed in finally, so a failed insert or update still releases the result set.
                RRCUtil.close(r, g_logger);
                r = null;
            }
        } else {

            // String, duration, time and user-defined types all share the string table.
            if (XSDDatatype.XSDstring.getURI().equals(att.datatype) //$NON-NLS-1$
                    || XSDDatatype.XSDduration.getURI().equals(att.datatype)
                    || XSDDatatype.XSDtime.getURI().equals(att.datatype)
                    || DATATYPE_USERDEF.equals(att.datatype)) {
                // The three statements picked in each branch always belong to the same table and
                // share its parameter layout.
                select = this.stringRecExistsStmt;
                insert = this.stringInsertRecordStmt;
                update = this.stringUpdateRecordStmt;
            } else if (XSDDatatype.XSDfloat.getURI().equals(att.datatype)) {
                select = this.decRecExistsStmt;
                insert = this.decInsertRecordStmt;
                update = this.decUpdateRecordStmt;
            } else if (XSDDatatype.XSDint.getURI().equals(att.datatype)
                    || XSDDatatype.XSDinteger.getURI().equals(att.datatype) ){ //$NON-NLS-1$
                select = this.intRecExistsStmt;
                insert = this.intInsertRecordStmt;
                update = this.intUpdateRecordStmt;
            } else if (XSDDatatype.XSDboolean.getURI().equals(att.datatype)){
                select = this.boolRecExistsStmt;
                insert = this.boolInsertRecordStmt;
                update = this.boolUpdateRecordStmt;
            } else if (XSDDatatype.XSDdate.getURI().equals(att.datatype)) {
                select = this.dateRecExistsStmt;
                insert = this.dateInsertRecordStmt;
                update = this.dateUpdateRecordStmt;
            } else if (XSDDatatype.XSDdateTime.getURI().equals(att.datatype)) {
                select = this.timestampRecExistsStmt;
                insert = this.timestampInsertRecordStmt;
                update = this.timestampUpdateRecordStmt;
            } else {
                // An unknown datatype is counted as ignored before the value is checked.
                this.ignoredRecordsCount++;
                // We do not throw an exception where : : null or empty value
                if(att.value == null || att.value.equals("")) { //$NON-NLS-1$
                    return;
                } else {
                    SQLException sqlEx = new SQLException("The type of " //$NON-NLS-1$
                            + att.name + " custom attribute is not supported; the type is " + att.datatype); //$NON-NLS-1$
                    g_logger.error(sqlEx);
                    throw sqlEx;
                }
            }

            try {
                // Only two keys are bound, because the scalar tables are keyed by requirement and
                // attribute definition alone. A second row for the same pair in one page therefore
                // finds the first and overwrites its VAL.
                select.setLong(1, att.requirementId);
                select.setLong(2, att.reqAttrId);
    
                r = select.executeQuery();
    
                int reqId = -1;
                if (r.next()) {
                    // The first column is REQUIREMENT_ID, equal to the bound id and so not -1; any
                    // match therefore chooses the update.
                    reqId = r.getInt(1);
                }
                if (reqId == -1) {
                    insertRecord(dw, att, insert);
                } else {
                    updateRecord(dw, att, update);
                }
            } finally {
                RRCUtil.close(r, g_logger);
            }
    
        }
    }

    /**
     * Binds the four insert parameters in the order of insertsql and executes. VAL's Java type
     * follows the datatype, so a parse error such as Integer.parseInt("1.5"), or a null value
     * reaching a parse, throws and reaches execute as a failed row.
     */
    private void insertRecord(Connection dw, RRCCustomAttribute att, PreparedStatement s) throws Exception {
        try {
            // TODO Set the time zone appropriately
            if(XSDDatatype.XSDboolean.getURI().equals(att.datatype)) {
                s.setInt(1, att.valBoolean);
            }
            else if (XSDDatatype.XSDint.getURI().equals(att.datatype) || //$NON-NLS-1$
                XSDDatatype.XSDinteger.getURI().equals(att.datatype)) {
                // Example: "42" binds 42; "4.2" throws NumberFormatException.
                s.setInt(1, Integer.parseInt(att.value));
            }
            else if (XSDDatatype.XSDfloat.getURI().equals(att.datatype)) {
                s.setFloat(1, Float.parseFloat(att.value));
            }
            else if (DATATYPE_USERDEF.equals(att.datatype)) {
                // User-defined types store the literal name when it has non-blank text, otherwise
                // the raw value; a literal name of only spaces counts as blank.
                if (att.literalName != null && !"".equals(att.literalName.trim())) {
                    s.setString(1, att.literalName);
                }
                else {
                    s.setString(1, att.value);
                }
            }
            else if(XSDDatatype.XSDdate.getURI().equals(att.datatype)) {
                // Date and dateTime strings are parsed by Formatter and both bound as Timestamps.
                Date date = Formatter.dateFromXsdString(att.value);
                s.setTimestamp(1, new Timestamp(date.getTime()));
            }
            else if(XSDDatatype.XSDdateTime.getURI().equals(att.datatype)) {
                Date dateTime = Formatter.dateTimeFromXsdString(att.value);
                s.setTimestamp(1, new Timestamp(dateTime.getTime()));
            }
            else {
                // Reached by string, duration and time values, stored as received.
                s.setString(1, att.value);
            }
            // Parameters 2 to 4 are the same for every type: the flag, then the two keys.
            s.setInt(2, this.ISSOFTDELETED);
            // TODO We could likely combine all of these lookups
             // into a stored procedure that does combined
             // insert lookups + insert.
            // Set the requirement IDs (referential integrity will handle null.)
            s.setLong(3, att.requirementId);
            s.setLong(4, att.reqAttrId);

            s.execute();

            // Counters rise only after the insert succeeds. Every type not named here,
            // user-defined included, counts as a string insert, matching the table it went to.
            if(XSDDatatype.XSDboolean.getURI().equals(att.datatype)) {
                this.insertedBoolCount++;
            }
            else if (XSDDatatype.XSDint.getURI().equals(att.datatype) || //$NON-NLS-1$
                    XSDDatatype.XSDinteger.getURI().equals(att.datatype)) {
                this.insertedIntCount++;
            }
            else if (XSDDatatype.XSDfloat.getURI().equals(att.datatype)) {
                this.insertedDecCount++;
            }
            else if(XSDDatatype.XSDdateTime.getURI().equals(att.datatype)) {
                this.insertedTimestampCount++;
            }
            else if(XSDDatatype.XSDdate.getURI().equals(att.datatype)) {
                this.insertedDateCount++;
            }
            else {
                this.insertedStringCount++;
            }

            this.insertedRecordsCount++;
        }
        catch (Exception e) {
            g_logger.error(e);
            g_logger.error("\tFailed to insert attribute: "
                    + att.toString());
            throw e;
        }
    }

    private void updateReqRecord(Connection dw, long reqId, String colValue, PreparedStatement s) throws SQLException {
        s.setString(1, colValue);
        s.setLong(2, reqId);
        s.execute();
    }

    /**
     * Uses the same index layout as insertRecord but against updatesql, where parameters 3 and 4
     * sit in the WHERE clause. Every type not named here, user-defined included, binds the raw
     * value as a string.
     */
    private void updateRecord(Connection dw, RRCCustomAttribute att, PreparedStatement s) throws Exception {

        try {
            // TODO Set the time zone appropriately.
            if(XSDDatatype.XSDboolean.getURI().equals(att.datatype)) {
                s.setInt(1, att.valBoolean);
            }
            else if (XSDDatatype.XSDint.getURI().equals(att.datatype) || //$NON-NLS-1$
                    XSDDatatype.XSDinteger.getURI().equals(att.datatype)) {
                s.setInt(1, Integer.parseInt(att.value));
            }
            else if (XSDDatatype.XSDfloat.getURI().equals(att.datatype)) {
                s.setFloat(1, Float.parseFloat(att.value));
            }
            else if(XSDDatatype.XSDdate.getURI().equals(att.datatype)) {
                Date date = Formatter.dateFromXsdString(att.value);
                s.setTimestamp(1, new Timestamp(date.getTime()));
            }
            else if(XSDDatatype.XSDdateTime.getURI().equals(att.datatype)) {
                Date dateTime = Formatter.dateTimeFromXsdString(att.value);
                s.setTimestamp(1, new Timestamp(dateTime.getTime()));
            }
            else {
                s.setString(1, att.value);
            }
            // The flag is rewritten too, so an updated row always ends up carrying the same value
            // as a newly inserted one.
            s.setInt(2, this.ISSOFTDELETED);

            // Set the requirement IDs (referential integrity will handle null.)
            s.setLong(3, att.requirementId);
            s.setLong(4, att.reqAttrId);
            s.execute();

            this.updatedRecordsCount++;
        }
        catch (Exception e) {
            g_logger.error(e);
            g_logger.error("\tFailed to update attribute: "
                    + att.toString());
            throw e;
        }

    }

    /**
     * Rewrites the literal name of an existing enumeration row. For single-valued attributes it
     * also updates the scalar table for the base datatype so that table holds the current value.
     * isMultiValued must equal "false" exactly; null or any other text skips the second write.
     */
    private void updateReqEnumRecord(Connection dw, RRCCustomAttribute att) throws Exception {

        try {
            // Parameter order follows updateReqEnumSql: literal name, flag, then the four key
            // columns.
            this.enumUpdateRecordStmt.setString(1, att.literalName);
            this.enumUpdateRecordStmt.setInt(2, this.ISSOFTDELETED);

             // Set the requirement IDs (referential integrity will handle null.)
            this.enumUpdateRecordStmt.setLong(3, att.requirementId);
            this.enumUpdateRecordStmt.setLong(4, att.reqAttrId);
            this.enumUpdateRecordStmt.setLong(5, att.projectId);
            this.enumUpdateRecordStmt.setString(6, att.literalId);

            this.enumUpdateRecordStmt.execute();

            if("false".equals(att.isMultiValued)) { //$NON-NLS-1$
                PreparedStatement s = null;
                // Might need to update the enumerated link,
                 // in case we added a link.
                if (XSDDatatype.XSDstring.getURI().equals(att.datatype) //$NON-NLS-1$
                        || XSDDatatype.XSDduration.getURI().equals(att.datatype)
                        || XSDDatatype.XSDtime.getURI().equals(att.datatype)) {
                    s = this.stringUpdateRecordStmt;
                    s.setString(1, att.value);
                }
                else if (DATATYPE_USERDEF.equals(att.datatype)) {
                    s = this.stringUpdateRecordStmt;

                    if (att.literalName != null && !"".equals(att.literalName.trim())) {
                        s.setString(1, att.literalName);
                    }
                    else {
                        s.setString(1, att.value);
                    }
                }
                else if(XSDDatatype.XSDfloat.getURI().equals(att.datatype)) {
                    s = this.decUpdateRecordStmt;
                    s.setFloat(1, Float.parseFloat(att.value));
                }
                else if(XSDDatatype.XSDint.getURI().equals(att.datatype)
                        || XSDDatatype.XSDinteger.getURI().equals(att.datatype) ) {
                    s = this.intUpdateRecordStmt;
                    s.setLong(1, Long.parseLong(att.value));
                }
                else if(XSDDatatype.XSDboolean.getURI().equals(att.datatype)) {
                    s = this.boolUpdateRecordStmt;
                    s.setInt(1, att.valBoolean);
                }
                else if(XSDDatatype.XSDdate.getURI().equals(att.datatype)) {
                    Date date = Formatter.dateFromXsdString(att.value);
                    s = this.dateUpdateRecordStmt;
                    // The date VAL is bound here as java.sql.Date rather than as a Timestamp.
                    s.setDate(1, new java.sql.Date(date.getTime()));
                }
                else if(XSDDatatype.XSDdateTime.getURI().equals(att.datatype)) {
                    Date dateTime = Formatter.dateTimeFromXsdString(att.value);
                    s = this.timestampUpdateRecordStmt;
                    s.setTimestamp(1, new Timestamp(dateTime.getTime()));
                }
                else {
                    // An unrecognised base type only logs. s stays null, and the scalar write is
                    // skipped without failing the row.
                    g_logger.warn("Unknown base type" + " "  //$NON-NLS-1$  //$NON-NLS-2$
                            + att.datatype + " " + "for enum"); //$NON-NLS-1$  //$NON-NLS-2$
                }

                if(s!=null) {
                    s.setInt(2, this.ISSOFTDELETED);
                    // Set the requirement IDs (referential integrity will handle null.)
                    s.setLong(3, att.requirementId);
                    s.setLong(4, att.reqAttrId);
                    s.execute();
                }
            }
            // Counted once for the whole call, even when two tables were written.
            this.updatedRecordsCount++;
        }
        catch (Exception e) {
            g_logger.error(e);
            g_logger.error("\tFailed to update enum attribute: "
                    + att.toString());
            throw e;
        }

    }

     /**
      * Adds a new enumeration row and, for single-valued attributes, also inserts the value into
      * the scalar table for its base type. The row id is chosen here, one above the current
      * table-wide maximum.
      */
     private void insertReqEnumRecord(Connection dw, RRCCustomAttribute att) throws Exception {

        ResultSet enumMaxIdRS = null;
        int id = 0;
        try {
            // Example: with ids 1 to 7 present, MAX gives 7 and the new row gets 8. On an empty
            // table MAX is SQL NULL, getInt returns 0, and the first row gets 1.
            enumMaxIdRS = this.enumMaxIdStmt.executeQuery();
            if (enumMaxIdRS.next()) {
                id = enumMaxIdRS.getInt(1);
            }
            id++;

             // Set the requirement IDs (referential integrity will handle null.)
            this.enumInsertRecordStmt.setLong(1, att.requirementId);
            this.enumInsertRecordStmt.setLong(2, att.reqAttrId);
            this.enumInsertRecordStmt.setString(3, att.literalName);
            this.enumInsertRecordStmt.setString(4, att.literalId);
            this.enumInsertRecordStmt.setLong(5, att.projectId);
            this.enumInsertRecordStmt.setLong(6, this.ISSOFTDELETED);
            this.enumInsertRecordStmt.setInt(7, id);
            this.enumInsertRecordStmt.execute();
            // Counted right after the enumeration insert, so the enum total already includes this
            // row even if the scalar insert below fails.
            this.insertedEnumCount += 1;

            // Mirrors updateReqEnumRecord: only an exact "false" triggers the extra scalar insert.
            if("false".equals(att.isMultiValued)) { //$NON-NLS-1$

                PreparedStatement s = null;

                // Might need to update the enumerated link,
                 // in case we added a link.
                if (XSDDatatype.XSDstring.getURI().equals(att.datatype) //$NON-NLS-1$
                        || XSDDatatype.XSDduration.getURI().equals(att.datatype)
                        || XSDDatatype.XSDtime.getURI().equals(att.datatype)) {
                    s = this.stringInsertRecordStmt;
                    s.setString(1, att.value);
                    // Each branch raises its type counter while binding, before the statement runs
                    // at the end.
                    this.insertedStringCount += 1;
                }
                else if (DATATYPE_USERDEF.equals(att.datatype)) {
                    s = this.stringInsertRecordStmt;
                    if (att.literalName != null && !"".equals(att.literalName.trim())) {
                        s.setString(1, att.literalName);
                    }
                    else {
                        s.setString(1, att.value);
                    }
                    this.insertedStringCount += 1;
                }
                else if(XSDDatatype.XSDfloat.getURI().equals(att.datatype)) {
                    s = this.decInsertRecordStmt;
                    s.setFloat(1, Float.parseFloat(att.value));
                    this.insertedDecCount += 1;
                }
                else if(XSDDatatype.XSDint.getURI().equals(att.datatype) //$NON-NLS-1$
                        || XSDDatatype.XSDinteger.getURI().equals(att.datatype)) {
                    s = this.intInsertRecordStmt;
                    s.setLong(1, Long.parseLong(att.value));
                    this.insertedIntCount += 1;
                }
                else if(XSDDatatype.XSDboolean.getURI().equals(att.datatype)) {
                    s = this.boolInsertRecordStmt;
                    s.setInt(1, att.valBoolean);
                    this.insertedBoolCount += 1;
                }
                else if(XSDDatatype.XSDdateTime.getURI().equals(att.datatype)) {
                    Date dateTime = Formatter.dateTimeFromXsdString(att.value);
                    s = this.timestampInsertRecordStmt;
                    s.setTimestamp(1, new Timestamp(dateTime.getTime()));
                    this.insertedTimestampCount += 1;
                }
                else if(XSDDatatype.XSDdate.getURI().equals(att.datatype)) {
                    Date date = Formatter.dateFromXsdString(att.value);
                    s = this.dateInsertRecordStmt;
                    s.setDate(1, new java.sql.Date(date.getTime()));
                    this.insertedDateCount += 1;
                }
                else {
                    g_logger.warn("Unknown base type" + " "  //$NON-NLS-1$  //$NON-NLS-2$
                            + att.datatype + " " + "for enum"); //$NON-NLS-1$  //$NON-NLS-2$
                }

                // The three shared parameters are bound once here for whichever statement was
                // picked.
                if(s!=null) {
                    s.setInt(2, this.ISSOFTDELETED);
                    // Set the requirement IDs (referential integrity will handle null.)
                    s.setLong(3, att.requirementId);
                    s.setLong(4, att.reqAttrId);
                    s.execute();
                }

            }

            this.insertedRecordsCount++;
        }
        catch (Exception e) {
            g_logger.error(e);
            g_logger.error("\tFailed to insert enum attribute: "
                    + att.toString());
            throw e;
        }
        finally {
            // Releases the max-id result set on every path, including a failed insert.
            RRCUtil.close(enumMaxIdRS, g_logger);
        }

    }

    /**
     * Builds the existence query for a scalar table; its parameters are requirement id, then
     * attribute definition id.
     */
    private StringBuilder selectsql(String table_name) {
        StringBuilder recExistsSb = new StringBuilder(
                "SELECT REQUIREMENT_ID, REQUIREMENT_ATTRDEF_ID FROM "); //$NON-NLS-1$
        recExistsSb.append(this.calmSchemaName);
        recExistsSb.append("."); //$NON-NLS-1$
        recExistsSb.append(table_name);

        recExistsSb
                .append(" WHERE REQUIREMENT_ID =? AND REQUIREMENT_ATTRDEF_ID = ?"); //$NON-NLS-1$
        return recExistsSb;
    }

    /**
     * Counts every row of a table without parameters, soft-deleted rows included, for the
     * statistics baseline.
     */
    private StringBuilder selectCountsql(String table_name) {
        StringBuilder recCountSb = new StringBuilder(
                "SELECT COUNT(*) FROM "); //$NON-NLS-1$
        recCountSb.append(this.calmSchemaName);
        recCountSb.append("."); //$NON-NLS-1$
        recCountSb.append(table_name);

        return recCountSb;
    }

    /**
     * The column order fixes the parameter indexes that insertRecord and the enum methods bind:
     * VAL is 1, the flag is 2, and the keys are 3 and 4.
     */
    private StringBuilder insertsql(String table_name) {
        StringBuilder insODSConfigSb = new StringBuilder("INSERT INTO "); //$NON-NLS-1$
        insODSConfigSb.append(this.calmSchemaName);
        insODSConfigSb.append("."); //$NON-NLS-1$
        insODSConfigSb.append(table_name);

        insODSConfigSb.append(" ( VAL, ISSOFTDELETED, REQUIREMENT_ID, REQUIREMENT_ATTRDEF_ID)"); //$NON-NLS-1$
        insODSConfigSb.append(" VALUES (?, ?, ?, ?)"); //$NON-NLS-1$
        return insODSConfigSb;
    }

    /**
     * Keeps the same index layout as insertsql, with the keys moved into the WHERE clause, so one
     * binding pattern serves both.
     */
    private StringBuilder updatesql(String table_name) {
        StringBuilder updateODSConfigSb = new StringBuilder("UPDATE "); //$NON-NLS-1$
        updateODSConfigSb.append(this.calmSchemaName);
        updateODSConfigSb.append("."); //$NON-NLS-1$
        updateODSConfigSb.append(table_name);
        updateODSConfigSb.append(" SET VAL = ?, ISSOFTDELETED = ? WHERE REQUIREMENT_ID = ? AND REQUIREMENT_ATTRDEF_ID = ?"); //$NON-NLS-1$
        return updateODSConfigSb;
    }

    /**
     * Removes every value of one requirement from the given table.
     */
    private StringBuilder deleteSQL(String table_name) {
      StringBuilder deleteODSConfigSb = new StringBuilder("DELETE FROM "); //$NON-NLS-1$
      deleteODSConfigSb.append(this.calmSchemaName);
      deleteODSConfigSb.append("."); //$NON-NLS-1$
      deleteODSConfigSb.append(table_name);
      deleteODSConfigSb.append(" WHERE REQUIREMENT_ID = ?"); //$NON-NLS-1$
      return deleteODSConfigSb;
    }

    /**
     * Matches one literal of one attribute on one requirement in one project. Its single column is
     * the row id, which loadRecordIntoDW tests only for presence.
     */
    private StringBuilder selectReqEnumSql(String table_name)
    {
        StringBuilder recExistsSb = new StringBuilder(
                "SELECT REQUIREMENT_ENUMERATION_ID FROM "); //$NON-NLS-1$
        recExistsSb.append(this.calmSchemaName);
        recExistsSb.append("."); //$NON-NLS-1$
        recExistsSb.append(table_name);

        recExistsSb.append(" WHERE REQUIREMENT_ID = ? AND REQUIREMENT_ATTRDEF_ID = ? " //$NON-NLS-1$
                        + "AND PROJECT_ID = ? AND EXTERNAL_ID = ?");  //$NON-NLS-1$
        return recExistsSb;
    }

    /**
     * Has no WHERE clause, so the maximum is taken over the whole table, across all requirements
     * and projects.
     */
    private StringBuilder selectMaxReqEnumSql(String table_name)
    {
        StringBuilder recExistsSb = new StringBuilder(
                "SELECT MAX(REQUIREMENT_ENUMERATION_ID) FROM "); //$NON-NLS-1$
        recExistsSb.append(this.calmSchemaName);
        recExistsSb.append("."); //$NON-NLS-1$
        recExistsSb.append(table_name);
        return recExistsSb;
    }

    /**
     * The id column comes last, so insertReqEnumRecord binds it as parameter 7.
     */
    private StringBuilder insertReqEnumSql(String table_name)
    {
        StringBuilder insODSConfigSb = new StringBuilder("INSERT INTO "); //$NON-NLS-1$
        insODSConfigSb.append(this.calmSchemaName);
        insODSConfigSb.append("."); //$NON-NLS-1$
        insODSConfigSb.append(table_name);
        insODSConfigSb.append(" (REQUIREMENT_ID, REQUIREMENT_ATTRDEF_ID, LITERAL_NAME, "); //$NON-NLS-1$
        insODSConfigSb.append(" EXTERNAL_ID, PROJECT_ID, ISSOFTDELETED, REQUIREMENT_ENUMERATION_ID )"); //$NON-NLS-1$
        insODSConfigSb.append(" VALUES (?,?,?,?,?,?,?)"); //$NON-NLS-1$
        return insODSConfigSb;
    }

    /**
     * Parameters: literal name, flag, then requirement, attribute definition, project and external
     * id.
     */
    private StringBuilder updateReqEnumSql(String table_name)
    {
        StringBuilder updateODSConfigSb = new StringBuilder("UPDATE "); //$NON-NLS-1$
        updateODSConfigSb.append(this.calmSchemaName);
        updateODSConfigSb.append("."); //$NON-NLS-1$
        updateODSConfigSb.append(table_name);
        updateODSConfigSb.append(" SET LITERAL_NAME = ?, ISSOFTDELETED = ? "); //$NON-NLS-1$
        updateODSConfigSb.append(" WHERE REQUIREMENT_ID = ? AND REQUIREMENT_ATTRDEF_ID = ? " //$NON-NLS-1$
                        + "AND PROJECT_ID = ? AND EXTERNAL_ID = ?"); //$NON-NLS-1$
        return updateODSConfigSb;
    }

    /**
     * The column name is joined into the SQL text. It is called only from initPrepareStatements
     * with fixed names, and the table is REQUIREMENT in the ODS schema.
     */
    private StringBuilder updateReqmntSql(String colName) {
        StringBuilder updateODSConfigSb = new StringBuilder("UPDATE "); //$NON-NLS-1$
        updateODSConfigSb.append(this.odsSchemaName);
        updateODSConfigSb.append(".REQUIREMENT SET ");
        updateODSConfigSb.append(colName);
        updateODSConfigSb.append(" = ? WHERE REQUIREMENT_ID = ? ");
        return updateODSConfigSb;
    }

    /**
     * Closes every prepared statement through RRCUtil.close and sets each field to null. Call it
     * only after the last page, since execute and the count methods rely on these statements.
     */
    @Override
    public void cleanup() {
        // Close SQL statements.
        g_logger.debug("Closing SQL statements...");
        // COUNTS
        RRCUtil.close(this.countEnumsStmt, g_logger);
        RRCUtil.close(this.countBoolStmt, g_logger);
        RRCUtil.close(this.countIntStmt, g_logger);
        RRCUtil.close(this.countDecStmt, g_logger);
        RRCUtil.close(this.countStringStmt, g_logger);
        RRCUtil.close(this.countTimestampStmt, g_logger);
        RRCUtil.close(this.countDateStmt, g_logger);
        // Nulling each field after closing leaves no closed statement reachable from this
        // instance.
        this.countEnumsStmt = null;
        this.countBoolStmt = null;
        this.countIntStmt = null;
        this.countDecStmt = null;
        this.countStringStmt = null;
        this.countTimestampStmt = null;
        this.countDateStmt = null;

        // TRANSFORM
        RRCUtil.close(this.custAttrIdLookupStmt, g_logger);
        this.custAttrIdLookupStmt = null;
        RRCUtil.close(this.reqIdLookupStmt, g_logger);
        this.reqIdLookupStmt = null;
        RRCUtil.close(this.projIdLookupStmt, g_logger);
        this.projIdLookupStmt = null;

        // LOAD
        RRCUtil.close(this.stringRecExistsStmt, g_logger);
        this.stringRecExistsStmt = null;
        RRCUtil.close(this.stringInsertRecordStmt, g_logger);
        this.stringInsertRecordStmt = null;
        RRCUtil.close(this.stringUpdateRecordStmt, g_logger);
        this.stringUpdateRecordStmt = null;

        RRCUtil.close(this.timestampRecExistsStmt, g_logger);
        this.timestampRecExistsStmt = null;
        RRCUtil.close(this.dateRecExistsStmt, g_logger);
        this.dateRecExistsStmt = null;

        RRCUtil.close(this.timestampInsertRecordStmt, g_logger);
        this.timestampInsertRecordStmt = null;
        RRCUtil.close(this.timestampUpdateRecordStmt, g_logger);
        this.timestampUpdateRecordStmt = null;
        RRCUtil.close(this.dateInsertRecordStmt, g_logger);
        this.dateInsertRecordStmt = null;
        RRCUtil.close(this.dateUpdateRecordStmt, g_logger);
        this.dateUpdateRecordStmt = null;

        RRCUtil.close(this.stringDeleteReqValsStmt, g_logger);
        this.stringDeleteReqValsStmt = null;
        RRCUtil.close(this.timestampDeleteReqValsStmt, g_logger);
        this.timestampDeleteReqValsStmt = null;
        RRCUtil.close(this.dateDeleteReqValsStmt, g_logger);
        this.dateDeleteReqValsStmt = null;

        RRCUtil.close(this.decRecExistsStmt, g_logger);
        this.decRecExistsStmt = null;
        RRCUtil.close(this.decInsertRecordStmt, g_logger);
        this.decInsertRecordStmt = null;
        RRCUtil.close(this.decUpdateRecordStmt, g_logger);
        this.decUpdateRecordStmt = null;
        RRCUtil.close(this.decDeleteReqValsStmt, g_logger);
        this.decDeleteReqValsStmt = null;

        RRCUtil.close(this.intRecExistsStmt, g_logger);
        this.intRecExistsStmt = null;
        RRCUtil.close(this.intInsertRecordStmt, g_logger);
        this.intInsertRecordStmt = null;
        RRCUtil.close(this.intUpdateRecordStmt, g_logger);
        this.intUpdateRecordStmt = null;
        RRCUtil.close(this.intDeleteReqValsStmt, g_logger);
        this.intDeleteReqValsStmt = null;

        RRCUtil.close(this.boolRecExistsStmt, g_logger);
        this.boolRecExistsStmt = null;
        RRCUtil.close(this.boolInsertRecordStmt, g_logger);
        this.boolInsertRecordStmt = null;
        RRCUtil.close(this.boolUpdateRecordStmt, g_logger);
        this.boolUpdateRecordStmt = null;
        RRCUtil.close(this.boolDeleteReqValsStmt, g_logger);
        this.boolDeleteReqValsStmt = null;

        RRCUtil.close(this.enumRecExistsStmt, g_logger);
        this.enumRecExistsStmt = null;
        RRCUtil.close(this.enumMaxIdStmt, g_logger);
        this.enumMaxIdStmt = null;
        RRCUtil.close(this.enumInsertRecordStmt, g_logger);
        this.enumInsertRecordStmt = null;
        RRCUtil.close(this.enumUpdateRecordStmt, g_logger);
        this.enumUpdateRecordStmt = null;
        RRCUtil.close(this.enumDeleteReqValsStmt, g_logger);
        this.enumDeleteReqValsStmt = null;

        RRCUtil.close(this.updateReqPriorityStmt, g_logger);
        this.updateReqPriorityStmt = null;

        RRCUtil.close(this.updateReqStatusStmt, g_logger);
        this.updateReqStatusStmt = null;

        RRCUtil.close(this.updateReqStateStmt, g_logger);
        this.updateReqStateStmt = null;

        RRCUtil.close(this.updateReqRevNoStmt, g_logger);
        this.updateReqRevNoStmt = null;

        RRCUtil.close(this.updateReqCustPriorityStmt, g_logger);
        this.updateReqCustPriorityStmt = null;

        RRCUtil.close(this.updateReqDifficultyStmt, g_logger);
        this.updateReqDifficultyStmt = null;

        RRCUtil.close(this.updateReqStabilityStmt, g_logger);
        this.updateReqStabilityStmt = null;
    }

    /**
     * A custom attribute value of a requirement, with its looked up keys.
     */
    public class RRCCustomAttribute {

        /**
         * Fields copied straight from the REST row. isEnumeration and isMultiValued hold text
         * flags that are compared with "true" and "false".
         */
        public String requirementUUID = null;
        public String requirementURL = null;
        public String itemId = null;
        public String datatype = null;
        public String isEnumeration = null;
        public String name = null;
        public String value = null;
        public String literalId = null;
        public String literalName = null;
        public String projectAreaUUID = null;
        /**
         * Filled by transformRecord only for the predefined attribute names, just before the
         * REQUIREMENT update.
         */
        public String predefinedAttribute = null;
        public String format = null;
        public String isMultiValued = null;
        
        // Lookup values.
        public int requirementId = -1;
        public int projectId = -1;
        public int reqAttrId = -1;
        /**
         * 1 or 0, and set only for boolean datatypes; it stays 0 otherwise.
         */
        public int valBoolean = 0;

        @Override
        public String toString() {
            // Lists the fields for log lines; isMultiValued and predefinedAttribute are not
            // printed.
            final StringBuilder sb = new StringBuilder();
            sb.append("itemId="); //$NON-NLS-1$
            sb.append(itemId);
            sb.append("; "); //$NON-NLS-1$
            sb.append("requirementUUID="); //$NON-NLS-1$
            sb.append(requirementUUID);
            sb.append("; "); //$NON-NLS-1$
            sb.append("requirementURL="); //$NON-NLS-1$
            sb.append(requirementURL);
            sb.append("; "); //$NON-NLS-1$
            sb.append("datatype="); //$NON-NLS-1$
            sb.append(datatype);
            sb.append("; "); //$NON-NLS-1$
            sb.append("isEnumeration="); //$NON-NLS-1$
            sb.append(isEnumeration);
            sb.append("; "); //$NON-NLS-1$
            sb.append("name="); //$NON-NLS-1$
            sb.append(name);
            sb.append("; "); //$NON-NLS-1$
            sb.append("value="); //$NON-NLS-1$
            sb.append(value);
            sb.append("; ");//$NON-NLS-1$
            sb.append("literalId="); //$NON-NLS-1$
            sb.append(literalId);
            sb.append("; ");
            sb.append("literalName="); //$NON-NLS-1$
            sb.append(literalName);
            sb.append("; ");
            sb.append("projectAreaUUID="); //$NON-NLS-1$
            sb.append(projectAreaUUID);
            sb.append("; ");
            sb.append("format="); //$NON-NLS-1$
            sb.append(format);
            sb.append("; ");
            sb.append("lookupReqId="); //$NON-NLS-1$
            sb.append(requirementId);
            sb.append("; ");
            sb.append("lookupPrjId="); //$NON-NLS-1$
            sb.append(projectId);
            sb.append("; ");
            sb.append("lookupAttrId="); //$NON-NLS-1$
            sb.append(reqAttrId);
            sb.append("; ");
            sb.append("bool="); //$NON-NLS-1$
            sb.append(valBoolean);
            return sb.toString();
        }

        // Used to skip duplicate rows within a page.
        @Override
        public boolean equals(Object o) {
            // Compares each copied row field, with null equal only to null. The looked-up keys,
            // valBoolean and predefinedAttribute are ignored, so rows that differ only in those
            // count as duplicates.
            if(this==o) {
                return true;
            }
            boolean equals = o instanceof RRCCustomAttribute;
            final RRCCustomAttribute other = (RRCCustomAttribute)o;
            if(requirementUUID==null) {
                equals &= other.requirementUUID==null;
            }
            else {
                equals &= requirementUUID.equals(other.requirementUUID);
            }
            if(requirementURL==null) {
                equals &= other.requirementURL==null;
            }
            else {
                equals &= requirementURL.equals(other.requirementURL);
            }
            if(itemId==null) {
                equals &= other.itemId==null;
            }
            else {
                equals &= itemId.equals(other.itemId);
            }
            if(datatype==null) {
                equals &= other.datatype==null;
            }
            else {
                equals &= datatype.equals(other.datatype);
            }
            if(isEnumeration==null) {
                equals &= other.isEnumeration==null;
            }
            else {
                equals &= isEnumeration.equals(other.isEnumeration);
            }
            if(name==null) {
                equals &= other.name==null;
            }
            else {
                equals &= name.equals(other.name);
            }
            if(value==null) {
                equals &= other.value==null;
            }
            else {
                equals &= value.equals(other.value);
            }
            if(literalId==null) {
                equals &= other.literalId==null;
            }
            else {
                equals &= literalId.equals(other.literalId);
            }
            if(literalName==null) {
                equals &= other.literalName==null;
            }
            else {
                equals &= literalName.equals(other.literalName);
            }
            if(projectAreaUUID==null) {
                equals &= other.projectAreaUUID==null;
            }
            else {
                equals &= projectAreaUUID.equals(other.projectAreaUUID);
            }
            if(format==null) {
                equals &= other.format==null;
            }
            else {
                equals &= format.equals(other.format);
            }

            if(isMultiValued==null) {
                equals &= other.isMultiValued==null;
            }
            else {
                equals &= isMultiValued.equals(other.isMultiValued);
            }
            return equals;
        }

        @Override
        public int hashCode() {
            // Folds in each non-null row field as hash = hash * 12 + fieldHash, wrapping on
            // overflow. Example: starting from 1, a requirementUUID hashing to 5 gives 1 + 11 + 5
            // = 17. isMultiValued is left out; equal objects still hash alike, because equals
            // checks every field used here.
            int hash = 1;
            if(requirementUUID!=null) {
                hash += hash * 11 + requirementUUID.hashCode();
            }
            if(requirementURL!=null) {
                hash += hash * 11 + requirementURL.hashCode();
            }
            if(itemId!=null) {
                hash += hash * 11 + itemId.hashCode();
            }
            if(datatype!=null) {
                hash += hash * 11 + datatype.hashCode();
            }
            if(isEnumeration!=null) {
                hash += hash * 11 + isEnumeration.hashCode();
            }
            if(name!=null) {
                hash += hash * 11 + name.hashCode();
            }
            if(value!=null) {
                hash += hash * 11 + value.hashCode();
            }
            if(literalId!=null) {
                hash += hash * 11 + literalId.hashCode();
            }
            if(literalName!=null) {
                hash += hash * 11 + literalName.hashCode();
            }
            if(projectAreaUUID!=null) {
                hash += hash * 11 + projectAreaUUID.hashCode();
            }
            if(format!=null) {
                hash += hash * 11 + format.hashCode();
            }
            return hash;
        }

    }

    @Override
    public boolean continueOnFailure() {
        // Read by the caller; it is false only after execute passed the failure threshold.
        return continueOnFailure;
    }

    /**
     * This overload does no work and always returns false; all processing goes through the
     * page-based execute.
     */
    @Override
    public boolean execute(Connection dwConnection, Connection rds,
            String odsSchemaName, String calmSchemaName,
            String dwSchemaName, String resourceGroupName,
            String resourceGroupId, String modifiedSince, Log logger,
            String dbVendor, int failureThreshold) {
        // Unused.
        return false;
    }

    @Override
    public boolean needsStatisticsUpdate() {
    	// When every table's baseline plus this run's inserts stays under 200 rows, no update is
    	// needed and shouldUpdateStats is not consulted. Example: 150 existing strings plus 40
    	// inserted is 190, which is still below.
    	if (initialEnumCount + insertedEnumCount < 200
           && initialIntCount + insertedIntCount < 200
           && initialBoolCount + insertedBoolCount < 200
           && initialDecCount + insertedDecCount < 200
           && initialStringCount + insertedStringCount < 200
           && initialTimestampCount + insertedTimestampCount < 200
           && initialDateCount + insertedDateCount < 200) {

            return false;
        }
        
        // Otherwise each table is tested with shouldUpdateStats and logged when it qualifies.
        // Every table is tested even after one qualifies, so each qualifying table gets its own
        // log line.
        boolean result = false;
        boolean needs = shouldUpdateStats(200, initialEnumCount, insertedEnumCount);
        if(needs) {
        g_logger.info(String.format(
                "%d existing, %d inserted; will update statistics for %s",
                initialEnumCount, insertedEnumCount, ENUMS_TABLE_NAME));
        } result = result || needs;
        
        needs = shouldUpdateStats(200, initialBoolCount, insertedBoolCount);
        if(needs) {
        g_logger.info(String.format(
                "%d existing, %d inserted; will update statistics for %s",
                initialBoolCount, insertedBoolCount, BOOLS_TABLE_NAME));
        } result = result || needs;
        
        needs = shouldUpdateStats(200, initialStringCount, insertedStringCount);
        if(needs) {
        g_logger.info(String.format(
                "%d existing, %d inserted; will update statistics for %s",
                initialStringCount, insertedStringCount, STRINGS_TABLE_NAME));
        } result = result || needs;
        
        needs = shouldUpdateStats(200, initialTimestampCount, insertedTimestampCount);
        if(needs) {
        g_logger.info(String.format(
                "%d existing, %d inserted; will update statistics for %s",
                initialTimestampCount, insertedTimestampCount, TIMESTAMP_TABLE_NAME));
        } result = result || needs;
        
        needs = shouldUpdateStats(200, initialDateCount, insertedDateCount);
        if(needs) {
        g_logger.info(String.format(
                "%d existing, %d inserted; will update statistics for %s",
                initialDateCount, insertedDateCount, DATE_TABLE_NAME));
        } result = result || needs;
        
        needs = shouldUpdateStats(200, initialIntCount, insertedIntCount);
        if(needs) {
        g_logger.info(String.format(
                "%d existing, %d inserted; will update statistics for %s",
                initialIntCount, insertedIntCount, INTS_TABLE_NAME));
        } result = result || needs;
        
        needs = shouldUpdateStats(200, initialDecCount, insertedDecCount);
        if(needs) {
        g_logger.info(String.format(
                "%d existing, %d inserted; will update statistics for %s",
                initialDecCount, insertedDecCount, DECIMALS_TABLE_NAME));
        } result = result || needs;
        return result;
    }

    @Override
    public FullTableName[] getTableNamesForStats() {
        // Applies the same shouldUpdateStats test to each table as needsStatisticsUpdate, so it
        // returns the tables that were logged. Every entry uses calmSchemaName.
        final List<FullTableName> tableNames = new ArrayList<FullTableName>();

        if(shouldUpdateStats(200, initialEnumCount, insertedEnumCount)) {
            tableNames.add(new FullTableName(this.calmSchemaName, ENUMS_TABLE_NAME));
        }
        if(shouldUpdateStats(200, initialIntCount, insertedIntCount)) {
            tableNames.add(new FullTableName(this.calmSchemaName, INTS_TABLE_NAME));
        }
        if(shouldUpdateStats(200, initialStringCount, insertedStringCount)) {
            tableNames.add(new FullTableName(this.calmSchemaName, STRINGS_TABLE_NAME));
        }
        if(shouldUpdateStats(200, initialTimestampCount, insertedTimestampCount)) {
            tableNames.add(new FullTableName(this.calmSchemaName, TIMESTAMP_TABLE_NAME));
        }
        if(shouldUpdateStats(200, initialDateCount, insertedDateCount)) {
            tableNames.add(new FullTableName(this.calmSchemaName, DATE_TABLE_NAME));
        }
        if(shouldUpdateStats(200, initialBoolCount, insertedBoolCount)) {
            tableNames.add(new FullTableName(this.calmSchemaName, BOOLS_TABLE_NAME));
        }
        if(shouldUpdateStats(200, initialDecCount, insertedDecCount)) {
            tableNames.add(new FullTableName(this.calmSchemaName, DECIMALS_TABLE_NAME));
        }
        // Just return an array.
        return tableNames.toArray(new FullTableName[0]);
    }

}
