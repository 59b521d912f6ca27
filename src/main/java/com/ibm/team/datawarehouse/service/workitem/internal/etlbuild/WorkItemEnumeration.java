/*
 * Copies work item enumeration literals from the data mart Enumeration table into the warehouse
 * REQUEST_ENUMERATION table. It also mirrors literals of the "priority" and "severity"
 * enumerations into REQUEST_PRIORITY and REQUEST_SEVERITY. execute prepares every statement once,
 * streams the source rows, resolves each row's project id and passes it to processRecord, which
 * calls insertRecord or updateRecord depending on whether a matching enumeration row already
 * exists. New rows get the table's current maximum id plus one, and the priority and severity
 * tables follow the same insert-or-update split. Prepared statements, counters and timings are
 * instance fields shared by all these methods, so execute must prepare the statements before any
 * record method runs.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.common.ProjectAreaDimension;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.workitem.util.WorkItemDimension;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

/**
 * One instance carries the state of a run; execute never resets the counters or timers, so running
 * the same instance again adds to the previous totals.
 */
public class WorkItemEnumeration implements IDimensionBuild
{
    /**
     * Number of source rows read from the Enumeration query, whether they ended in an insert, an
     * update or an exception.
     */
    private long selected;
    /**
     * Per-table insert and update counts; each is incremented only after its statement's execute
     * returns without throwing.
     */
    private long updatedEnum, updatedPriority, updatedSeverity, insertedEnum, insertedPriority, insertedSeverity;
    /**
     * Millisecond totals. timeLookingUp gathers project id resolution, existence checks and max-id
     * queries. fetchTime covers only the source query and each next() call. totalTime is set once
     * in execute's finally block.
     */
    private long timeUpdating, timeInserting, timeLookingUp, fetchTime, totalTime;

    /**
     * Statements are prepared in execute and closed in its finally block; any still null because
     * preparation failed part way are skipped by closeStatements.
     */
    private PreparedStatement insertStatement;
    private PreparedStatement updateStatement;
    private PreparedStatement processStatement;
    private PreparedStatement processSeverityStatement;
    private PreparedStatement processPriorityStatement;
    private PreparedStatement enumerationMaxIdStatement;
    private PreparedStatement priorityMaxIdStatement;
    private PreparedStatement severityMaxIdStatement;
    private PreparedStatement priorityInsertStatement;
    private PreparedStatement priorityUpdateStatement;
    private PreparedStatement severityInsertStatement;
    private PreparedStatement severityUpdateStatement;
    
    /**
     * enumerationId must equal one of these exactly, including case, for a literal to be copied
     * into the priority or severity table.
     */
    private static String SEVERITY_FILTER = "severity";
    private static String PRIORITY_FILTER = "priority";
    /**
     * Table labels passed to the insert and update count log lines.
     */
    private static String REQUEST_SEVERITY = "Request Severity";
    private static String REQUEST_PRIORITY = "Request Priority";
    private static String REQUEST_ENUMERATION = "Request Enumeration";

    /**
     * Returns true once every source row is processed. Returns false on a null connection, on any
     * exception while processing, or when closing resources fails. Exceptions are logged, not
     * rethrown.
     */
    public boolean execute(Connection dataWarehouseConnection, Connection rds, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, String dataMartSchemaName, 
                           String resourceGroupId, String modifiedSince, Log logger, String dbVendor, IInternalDataWarehouseService dwService)
    {
        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean succeeded = true;
        // Returns before the try block, so this case skips the statistics refresh, resource
        // closing and the finish log.
        if ((dataWarehouseConnection == null) || (rds == null)) {
        	return succeeded = false;
        }
        
        // Case-insensitive, so "oracle" or "Oracle" also select the three-argument item id read
        // below.
        boolean oracle = dbVendor.compareToIgnoreCase("ORACLE") == 0;
        
        Statement s = null;
        XdcResultSet r = null;

        try
        {
            // Existence check for an enumeration row: the literal id is matched as EXTERNAL_ID and
            // the enumeration id as ENUMERATION_NAME, together with source and project. The same
            // literal id under a different enumeration is therefore a separate row.
            processStatement = dataWarehouseConnection.prepareStatement(
                    String.format("SELECT \"REQUEST_ENUMERATION_ID\" FROM \"%s\".\"REQUEST_ENUMERATION\" " +
                            "WHERE \"EXTERNAL_ID\" = ? and \"SOURCE_ID\" = ? and \"PROJECT_ID\" = ? AND \"ENUMERATION_NAME\" = ?", CALMSchemaName));
            // Priority and severity rows live in the ODS schema and are keyed by a computed
            // external id, with no enumeration name column.
            processSeverityStatement = dataWarehouseConnection.prepareStatement(
                    String.format("SELECT \"REQUEST_SEVERITY_ID\" FROM \"%s\".\"REQUEST_SEVERITY\" " +
                            "WHERE \"EXTERNAL_ID\" = ? and \"SOURCE_ID\" = ? and \"PROJECT_ID\" = ?", ODSSchemaName));
            processPriorityStatement = dataWarehouseConnection.prepareStatement(
                    String.format("SELECT \"REQUEST_PRIORITY_ID\" FROM \"%s\".\"REQUEST_PRIORITY\" " +
                            "WHERE \"EXTERNAL_ID\" = ? and \"SOURCE_ID\" = ? and \"PROJECT_ID\" = ?", ODSSchemaName));
            // These MAX queries back id allocation in the three insert methods.
            enumerationMaxIdStatement = dataWarehouseConnection.prepareStatement(
                    String.format("SELECT MAX(\"REQUEST_ENUMERATION_ID\") FROM \"%s\".\"REQUEST_ENUMERATION\"", CALMSchemaName));
            priorityMaxIdStatement = dataWarehouseConnection.prepareStatement(
                    String.format("SELECT MAX(\"REQUEST_PRIORITY_ID\") FROM \"%s\".\"REQUEST_PRIORITY\"", ODSSchemaName));
            severityMaxIdStatement = dataWarehouseConnection.prepareStatement(
                    String.format("SELECT MAX(\"REQUEST_SEVERITY_ID\") FROM \"%s\".\"REQUEST_SEVERITY\"", ODSSchemaName));
            // Parameter order (id, project, enumeration name, external id, source, literal name)
            // is what insertRecord binds against.
            insertStatement = dataWarehouseConnection.prepareStatement(String.format("INSERT INTO \"%s\".\"REQUEST_ENUMERATION\" (", CALMSchemaName) +
                        "\"REQUEST_ENUMERATION_ID\", " +
                        "\"PROJECT_ID\", " +
                        "\"ENUMERATION_NAME\", " +
                        "\"EXTERNAL_ID\", " +
                        "\"SOURCE_ID\", " +
                        "\"LITERAL_NAME\" " +
                        ") VALUES (?, ?, ?, ?, ?, ?)");
            priorityInsertStatement = dataWarehouseConnection.prepareStatement(String.format("INSERT INTO \"%s\".\"REQUEST_PRIORITY\" (", ODSSchemaName) +
                    "\"REQUEST_PRIORITY_ID\", " +
                    "\"PROJECT_ID\", " +
                    "\"EXTERNAL_ID\", " +
                    "\"SOURCE_ID\", " +
                    "\"NAME\" " +
                    ") VALUES (?, ?, ?, ?, ?)");
            severityInsertStatement = dataWarehouseConnection.prepareStatement(String.format("INSERT INTO \"%s\".\"REQUEST_SEVERITY\" (", ODSSchemaName) +
                    "\"REQUEST_SEVERITY_ID\", " +
                    "\"PROJECT_ID\", " +
                    "\"EXTERNAL_ID\", " +
                    "\"SOURCE_ID\", " +
                    "\"NAME\" " +
                    ") VALUES (?, ?, ?, ?, ?)");
                                   
            // The row id is the sixth parameter, in the WHERE clause; the first five overwrite
            // every data column.
            updateStatement = dataWarehouseConnection.prepareStatement(
                    String.format("UPDATE \"%s\".\"REQUEST_ENUMERATION\" ", CALMSchemaName) + 
                    "SET \"PROJECT_ID\" = ?, " +
                    "\"ENUMERATION_NAME\" = ?, " + 
                    "\"EXTERNAL_ID\" = ?, " + 
                    "\"SOURCE_ID\" = ?, " + 
                    "\"LITERAL_NAME\" = ? " +
                    "WHERE \"REQUEST_ENUMERATION_ID\" = ?" );
            
            priorityUpdateStatement = dataWarehouseConnection.prepareStatement(
                    String.format("UPDATE \"%s\".\"REQUEST_PRIORITY\" ", ODSSchemaName) + 
                    "SET \"PROJECT_ID\" = ?, " +
                    "\"EXTERNAL_ID\" = ?, " + 
                    "\"SOURCE_ID\" = ?, " + 
                    "\"NAME\" = ? " +
                    "WHERE \"REQUEST_PRIORITY_ID\" = ?" );

            severityUpdateStatement = dataWarehouseConnection.prepareStatement(
                    String.format("UPDATE \"%s\".\"REQUEST_SEVERITY\"", ODSSchemaName) +
                    " SET \"PROJECT_ID\" = ?, " +
                    "\"EXTERNAL_ID\" = ?, " + 
                    "\"SOURCE_ID\" = ?, " + 
                    "\"NAME\" = ? " +
                    "WHERE \"REQUEST_SEVERITY_ID\" = ?" );
            
            
            // The source rows are read over the rds connection, while all lookups and writes use
            // the warehouse connection.
            s = rds.createStatement();
            long startFetch = System.currentTimeMillis();
            // modifiedSince is put into the SQL text as it is, so it must already be a valid value
            // for the modifiedsince column in that dialect.
            r = new XdcResultSet(s.executeQuery(String.format("SELECT projectAreaItemId, enumerationId, literalId, literalName, DATASOURCE_ID FROM %s.Enumeration where modifiedsince=%s", dataMartSchemaName, modifiedSince)));
            fetchTime += System.currentTimeMillis() - startFetch;
            // The loop ends only through return true when next() is false, or through an exception
            // caught below.
            while (true)
            {
                startFetch = System.currentTimeMillis();
                boolean notDone = r.next();
                fetchTime += System.currentTimeMillis() - startFetch;
                if (!notDone)
                {
                    // This return still runs the finally block. succeeded remains true, so the
                    // finish log reports success unless closing fails there.
                    return true;
                }
                selected++;
                // Oracle reads the project area item id through the three-argument getItemId
                // overload; other vendors use the one-argument form.
                String projectAreaItemId = oracle ? r.getItemId(1, 40, ' '): r.getItemId(1);
                String enumerationId = r.getString(2);
                String literalId = r.getString(3);
                String literlName = r.getString(4);
                String dataSourceId = r.getString(5);
                long lookupStart = System.currentTimeMillis(); 
                // The project id is resolved for every row and narrowed to int because PROJECT_ID
                // is bound with setInt in all statements.
                int projectId = (int) ProjectAreaDimension.getProjectId(dataWarehouseConnection, projectAreaItemId, ODSSchemaName);
                timeLookingUp += System.currentTimeMillis() - lookupStart;
                processRecord(projectId, enumerationId, literalId, literlName, projectAreaItemId, dataSourceId);
            }
        }
        catch (Exception e)
        {
            // Setting succeeded to false here lets the finish log in the finally block report the
            // failure.
            logger.error(e.getMessage(), e);
            return succeeded = false;
        }
        finally
        {
            try
            {
                // Statistics are refreshed after both success and failure, before the statements
                // are closed. A TeamRepositoryException is only logged and does not change the
                // result.
                dwService.updateStatistics(dataWarehouseConnection, CALMSchemaName, "REQUEST_ENUMERATION");
                dwService.updateStatistics(dataWarehouseConnection, ODSSchemaName, "REQUEST_SEVERITY");
                dwService.updateStatistics(dataWarehouseConnection, ODSSchemaName, "REQUEST_PRIORITY");
            }
            catch (TeamRepositoryException e)
            {
                logger.error(e.getMessage(), e);
            }

            try
            {
                // The result set is closed before the statement that produced it.
                if (r != null) r.close();
                if (s != null) s.close();
                closeStatements(insertStatement, updateStatement, processStatement, processSeverityStatement, processPriorityStatement,
                        enumerationMaxIdStatement, priorityMaxIdStatement, severityMaxIdStatement, priorityInsertStatement, priorityUpdateStatement,
                        severityInsertStatement, severityUpdateStatement);
            }
            catch (Exception e)
            {
                // A return in finally replaces any earlier return value, including true, and skips
                // all the count and time logging below.
                return false;
            }
            // After a failure these counts show how many rows were handled before the error.
            EtlLoggingUtil.logEtlRecordsSelected(logger, selected);
            EtlLoggingUtil.logEtlRecordsInsertedText(logger, insertedEnum, REQUEST_ENUMERATION);
            EtlLoggingUtil.logEtlRecordsInsertedText(logger, insertedPriority, REQUEST_PRIORITY);
            EtlLoggingUtil.logEtlRecordsInsertedText(logger, insertedSeverity, REQUEST_SEVERITY);
            
            EtlLoggingUtil.logEtlRecordsUpdatedText(logger, updatedEnum, REQUEST_ENUMERATION);
            EtlLoggingUtil.logEtlRecordsUpdatedText(logger, updatedPriority, REQUEST_PRIORITY);
            EtlLoggingUtil.logEtlRecordsUpdatedText(logger, updatedSeverity, REQUEST_SEVERITY);
            
            totalTime = System.currentTimeMillis() - startTime;
            EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
            EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
        }
    }

    /**
     * Looks up an existing enumeration row by literal id, source, project and enumeration id, then
     * updates it when found or inserts it otherwise. For example, literal "p2" of enumeration
     * "priority" with no matching row goes to insertRecord.
     */
    private void processRecord(int projectId, String enumerationId, String literalId, String literalName, String projectItemId, String dataSourceId) throws SQLException
    {
        ResultSet r = null;
        ResultSet r1 = null;
        ResultSet r2 = null;
        long lookupStart = System.currentTimeMillis();
        try
        {
            processStatement.setString(1, literalId);
            processStatement.setString(2, dataSourceId);
            processStatement.setInt(3, projectId);
            processStatement.setString(4, enumerationId);
            r = processStatement.executeQuery();
            // -1 marks "no row found"; only the first match is read when several rows match.
            long requestEnumerationId = -1;
            if (r.next())
            {
                requestEnumerationId = r.getLong(1);
            }
            // Lookup time is added only when the query returns normally, because this line is
            // outside the finally block.
            timeLookingUp += System.currentTimeMillis() - lookupStart;
            if (requestEnumerationId == -1)
            {
                insertRecord(projectId, enumerationId, literalId, literalName, projectItemId, dataSourceId);
            }
            else
            {
                updateRecord(requestEnumerationId, projectId, enumerationId, literalId, literalName, projectItemId, dataSourceId);
            }
        }
        finally
        {
            if (r != null) r.close();
            if (r1 != null) r1.close();
            if (r2 != null) r2.close();
        }
    }

    /**
     * Allocates the new id as the current maximum plus one. For example, a maximum of 41 gives 42.
     * On an empty table MAX is SQL NULL, getLong returns 0 for it, and the id becomes 1. An
     * aggregate MAX always yields one row.
     */
    private void insertRecord(int projectId, String enumerationId, String literalId, String literalName, String projectItemId, String dataSourceId) throws SQLException
    {
        ResultSet r = null;
        long requestEnumerationId = -1;
        long lookupStart = System.currentTimeMillis();
        try
        {
            r = enumerationMaxIdStatement.executeQuery();
            if (r.next())
            {
                requestEnumerationId = r.getLong(1);
            }
        }
        finally
        {
            if (r != null) r.close();
            timeLookingUp += System.currentTimeMillis() - lookupStart;
        }
        
        // Binding follows the column list in execute: enumerationId fills ENUMERATION_NAME and
        // literalId fills EXTERNAL_ID.
        insertStatement.setLong(1, requestEnumerationId + 1);
        insertStatement.setInt(2, projectId);
        insertStatement.setString(3, enumerationId);
        insertStatement.setString(4, literalId);
        insertStatement.setString(5, dataSourceId);
        insertStatement.setString(6, literalName);
        long insertStart = System.currentTimeMillis();
        insertStatement.execute();
        insertedEnum++;
        timeInserting += System.currentTimeMillis() - insertStart;
        
        // add to the priority and severity tables if required
        if (enumerationId.compareTo(PRIORITY_FILTER) == 0) {
            // Priority and severity rows are created only on this insert path, that is, when the
            // enumeration row itself is new.
            insertPriorityRecord(projectId, literalId, literalName, projectItemId, dataSourceId);
        }
        else if (enumerationId.compareTo(SEVERITY_FILTER) == 0){
            insertSeverityRecord(projectId, literalId, literalName, projectItemId, dataSourceId);
        }
    }

    /**
     * Same max-plus-one allocation against REQUEST_PRIORITY. The external id comes from
     * calculatePriorityExternalId applied to the project item id and literal id, the same value
     * updateRecord later uses to find this row.
     */
    @SuppressWarnings("unused")
	private void insertPriorityRecord(int projectId, String literalId, String literalName, String projectItemId, String dataSourceId) throws SQLException
    {
        ResultSet r = null;
        long requestPriorityId = -1;
        long lookupStart = System.currentTimeMillis();
        try
        {
            r = priorityMaxIdStatement.executeQuery();
            if (r.next())
            {
                requestPriorityId = r.getLong(1);
            }
        }
        finally
        {
            if (r != null) r.close();
            timeLookingUp += System.currentTimeMillis() - lookupStart;
        }
        
        priorityInsertStatement.setLong(1, requestPriorityId + 1);
        priorityInsertStatement.setInt(2, projectId);
        priorityInsertStatement.setString(3, WorkItemDimension.calculatePriorityExternalId(projectItemId, literalId));
        priorityInsertStatement.setString(4, dataSourceId);
        priorityInsertStatement.setString(5, literalName);
        long insertStart = System.currentTimeMillis();
        priorityInsertStatement.execute();
        insertedPriority++;
        timeInserting += System.currentTimeMillis() - insertStart;
    }


    /**
     * Mirror of insertPriorityRecord for REQUEST_SEVERITY, with the external id from
     * calculateSeverityExternalId.
     */
    @SuppressWarnings("unused")
    private void insertSeverityRecord(int projectId, String literalId, String literalName, String projectItemId, String dataSourceId) throws SQLException
    {
        ResultSet r = null;
        long requestSeverityId = -1;
        long lookupStart = System.currentTimeMillis();
        try
        {
            r = severityMaxIdStatement.executeQuery();
            if (r.next())
            {
                requestSeverityId = r.getLong(1);
            }
        }
        finally
        {
            if (r != null) r.close();
            timeLookingUp += System.currentTimeMillis() - lookupStart;
        }
        
        severityInsertStatement.setLong(1, requestSeverityId + 1);
        severityInsertStatement.setInt(2, projectId);
        severityInsertStatement.setString(3, WorkItemDimension.calculateSeverityExternalId(projectItemId, literalId));
        severityInsertStatement.setString(4, dataSourceId);
        severityInsertStatement.setString(5, literalName);
        long insertStart = System.currentTimeMillis();
        severityInsertStatement.execute();
        insertedSeverity++;
        timeInserting += System.currentTimeMillis() - insertStart;
    }


    /**
     * Rewrites every column of the matched enumeration row, including the key values it was found
     * by, then refreshes the matching priority or severity row if the enumeration id is one of the
     * filters.
     */
    private void updateRecord(long requestEnumerationId, int projectId, String enumerationId, String literalId, String literalName, String projectItemId, String dataSourceId) throws SQLException
    {

        updateStatement.setInt(1, projectId);
        updateStatement.setString(2, enumerationId);
        updateStatement.setString(3, literalId);
        updateStatement.setString(4, dataSourceId);
        updateStatement.setString(5, literalName);
        updateStatement.setLong(6, requestEnumerationId);
        
        long updateStart = System.currentTimeMillis();
        updateStatement.execute();
        updatedEnum++;
        timeUpdating += System.currentTimeMillis() - updateStart;
        
        // The priority row is located by the computed external id rather than by the enumeration
        // row's id, because the two tables share no id.
        if (enumerationId.compareTo(PRIORITY_FILTER) == 0) {
            long requestPriorityId = -1;
            ResultSet r = null;
            long lookupStart = System.currentTimeMillis();
            try {
                processPriorityStatement.setString(1, WorkItemDimension.calculatePriorityExternalId(projectItemId, literalId));
                processPriorityStatement.setString(2, dataSourceId);
                processPriorityStatement.setInt(3, projectId);
                r = processPriorityStatement.executeQuery();
                // When no priority row exists, nothing is written; a missing side row is not
                // created on the update path.
                if (r.next())
                {
                    requestPriorityId = r.getLong(1);
                    updatePriorityRecord(requestPriorityId, projectId, literalId, literalName, projectItemId, dataSourceId);
                }
            } finally {
                if (r != null) r.close();
                timeLookingUp += System.currentTimeMillis() - lookupStart;
            } 

        }
        else if (enumerationId.compareTo(SEVERITY_FILTER) == 0) {
        // Severity branch: same lookup and update as the priority branch, against
        // REQUEST_SEVERITY.
        long requestSeverityId = -1;
        ResultSet r = null;
        long lookupStart = System.currentTimeMillis();
        try {
            processSeverityStatement.setString(1, WorkItemDimension.calculateSeverityExternalId(projectItemId, literalId));
            processSeverityStatement.setString(2, dataSourceId);
            processSeverityStatement.setInt(3, projectId);
            r = processSeverityStatement.executeQuery();
            if (r.next())
            {
                // When no severity row matches, the row is left absent and only the enumeration
                // update counts.
                requestSeverityId = r.getLong(1);
                updateSeverityRecord(requestSeverityId, projectId, literalId, literalName, projectItemId, dataSourceId);
            }
        } finally {
            if (r != null) r.close();
            timeLookingUp += System.currentTimeMillis() - lookupStart;
        } 
            
        }
            
    }

    /**
     * Overwrites project, external id, source and name of one REQUEST_PRIORITY row, using the id
     * found in updateRecord.
     */
    private void updatePriorityRecord(long requestPriorityId, int projectId, String literalId, String literalName, String projectItemId, String dataSourceId) throws SQLException
    {
        //update the priority table
        priorityUpdateStatement.setLong(5, requestPriorityId);
        // JDBC binds parameters by index, so binding the WHERE id (parameter 5) first has no
        // effect on the statement.
        priorityUpdateStatement.setInt(1, projectId);
        priorityUpdateStatement.setString(2, WorkItemDimension.calculatePriorityExternalId(projectItemId, literalId));
        priorityUpdateStatement.setString(3, dataSourceId);
        priorityUpdateStatement.setString(4, literalName);
        long updateStart = System.currentTimeMillis();
        priorityUpdateStatement.execute();
        updatedPriority++;
        timeUpdating += System.currentTimeMillis() - updateStart;
    }

    /**
     * Overwrites project, external id, source and name of one REQUEST_SEVERITY row, using the id
     * found in updateRecord.
     */
    private void updateSeverityRecord(long requestSeverityId, int projectId, String literalId, String literalName, String projectItemId, String dataSourceId) throws SQLException
    {
        //update the severity table
        severityUpdateStatement.setLong(5, requestSeverityId);
        // As for priority, parameter 5 is the WHERE id and parameters 1 to 4 follow the SET column
        // order.
        severityUpdateStatement.setInt(1, projectId);
        severityUpdateStatement.setString(2, WorkItemDimension.calculateSeverityExternalId(projectItemId, literalId));
        severityUpdateStatement.setString(3, dataSourceId);
        severityUpdateStatement.setString(4, literalName);
        long updateStart = System.currentTimeMillis();
        severityUpdateStatement.execute();
        updatedSeverity++;
        timeUpdating += System.currentTimeMillis() - updateStart;
    }

    
    /**
     * Null entries are skipped because preparation may have failed part way. The first close that
     * throws ends the loop, leaves later statements open and makes execute return false.
     */
    private void closeStatements(PreparedStatement... statements) throws SQLException
    {
        for (PreparedStatement s : statements)
        {
            if (s != null) s.close();
        }
    }
}
