package com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

/**
 * Copies each row of the ODS REQUEST_TYPE table into D_REQUEST_TYPE, updating the row with the
 * same REQUEST_TYPE_ID when one exists and inserting it otherwise. Dimension rows are never
 * deleted here.
 */
public class RequestTypeDimension implements IStarETLBuild {
	
    // Statements
    private PreparedStatement insertStatement;
    private PreparedStatement updateStatement;
    private PreparedStatement processStatement;
    private PreparedStatement maxIdStatement;

    // Metrics
    private long selected, updated, inserted;
    private long timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime;
	
	@Override
	public boolean execute(Connection connection, String odsSchemaName, String calmSchemaName, String dwSchemaName,
							Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());

        long startTime = System.currentTimeMillis();
        // A null connection returns false after the start log but before any statement is
        // prepared, so no finished log or statistics update follows.
        if (connection == null) return false;

        boolean succeeded = true;
        Statement s = null;
        ResultSet r = null;
        try {

            // Construct the main (shared) prepared statements for this target connection
            processStatement = connection.prepareStatement(String.format("SELECT REQUEST_TYPE_ID FROM %s.D_REQUEST_TYPE WHERE REQUEST_TYPE_ID = ?", dwSchemaName));
            insertStatement = connection.prepareStatement(new StringBuilder(String.format("INSERT INTO %s.D_REQUEST_TYPE (", dwSchemaName))
                .append("REQUEST_TYPE_ID, ")
                .append("NAME, ")
                .append("ISSOFTDELETED ")
            .append(") VALUES (?, ?, ?)").toString());
            updateStatement = connection.prepareStatement(new StringBuilder(String.format("UPDATE %s.D_REQUEST_TYPE ", dwSchemaName))
                .append("SET NAME = ?, ")
                .append("ISSOFTDELETED = ? ")
            .append("WHERE REQUEST_TYPE_ID = ?").toString());

            // Query the ODS table
            s = connection.createStatement();
            String query = String.format("SELECT REQUEST_TYPE_ID, NAME, ISSOFTDELETED FROM %s.REQUEST_TYPE", odsSchemaName);

            // Execute the select query
            long startFetch = System.currentTimeMillis();
            r = s.executeQuery(query);
            fetchTime += (System.currentTimeMillis() - startFetch);

            // For each of the records returned from the query, update the corresponding record in the dimension
            while (true) {
                // Move to the next record in the table
                startFetch = System.currentTimeMillis();
                boolean notDone = r.next();
                // Fetch time covers each next() call as well as the query, keeping row retrieval
                // out of the lookup time.
                fetchTime += (System.currentTimeMillis() - startFetch);
                if (!notDone) {
                    break;
                }

                // Processing
                selected++;
                int requestTypeId = r.getInt(1);
                String name = r.getString(2);
                // JDBC returns 0 from getInt and false from getBoolean for SQL NULL, so a NULL
                // flag loads as not soft deleted.
                boolean isSoftDeleted = r.getBoolean(3);

                // Process the record
                processRecord(requestTypeId, name, isSoftDeleted);
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            succeeded = false;
            // The finally block still runs, so the finished log reports failure and the counts
            // reached so far.
            return false;
        } finally {

        	try {
    			// Statistics are refreshed even when loading failed. A failure here is only logged
    			// and does not change the result.
    			dwService.updateStatistics(connection, dwSchemaName, "D_REQUEST_TYPE");
    		} catch (TeamRepositoryException e1) {
    			logger.error(e1.getMessage(), e1);
    		}
        	
            // Close the result set and statements
            try {
                if (r != null) r.close();
                if (s != null) s.close();
                if (processStatement != null) processStatement.close();
                if (maxIdStatement != null) maxIdStatement.close();
                if (updateStatement != null) updateStatement.close();
                if (insertStatement != null) insertStatement.close();
            } catch (SQLException e) {
                succeeded = false;
                // A failure closing one statement skips closing the ones after it, and the build
                // reports false.
                return false;
            } finally {
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);

                totalTime = System.currentTimeMillis() - startTime;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
            }
        }
        // Reached only when no SQLException occurred while loading or closing.
        return true;
	}

    /**
     * Process a record from the ODS table
     * @param requestTypeId the request type id
     * @param name the name
     * @param isSoftDeleted whether or not the record is soft deleted
     * @throws SQLException if any database error occurs while processing the record
     */
    private void processRecord(int requestTypeId, String name, boolean isSoftDeleted) throws SQLException {
        ResultSet r = null;

        // Check if the record already has a dimension record
        long lookupStart = System.currentTimeMillis();
        try {
            processStatement.setInt(1, requestTypeId);
            r = processStatement.executeQuery();
            if (r.next()) {
                // Record was found, so update it
                timeLookingUp += (System.currentTimeMillis() - lookupStart);
                updateRecord(requestTypeId, name, isSoftDeleted);
            } else {
                // Record wasn't found, so insert one
                timeLookingUp += (System.currentTimeMillis() - lookupStart);
                insertRecord(requestTypeId, name, isSoftDeleted);
            }
        } finally {
            if (r != null) r.close();
        }
    }

    /**
     * Insert a record into the dimension using the supplied column values
     * @param requestTypeId the request type id
     * @param name the name
     * @param isSoftDeleted whether or not the record is soft deleted
     * @throws SQLException if any database error occurs while processing the record
     */
    private void insertRecord(int requestTypeId, String name, boolean isSoftDeleted) throws SQLException {

        int i = 1;

        // Set the parameters for the prepared statement
        insertStatement.setInt(i++, requestTypeId);
        insertStatement.setString(i++, name);
        insertStatement.setBoolean(i++, isSoftDeleted);

        // Execute the prepared statement
        long insertStart = System.currentTimeMillis();
        // If the ODS table repeats an id, the later row finds the row inserted on this connection
        // and is updated, counting as one insert and one update.
        insertStatement.execute();
        inserted++;
        timeInserting += (System.currentTimeMillis() - insertStart);
    }

    /**
     * Updates a record in the dimension using the supplied column values
     * @param requestTypeId the request type id
     * @param name the name
     * @param isSoftDeleted whether or not the record is soft deleted
     * @throws SQLException if any database error occurs while processing the record
     */
    private void updateRecord(int requestTypeId, String name, boolean isSoftDeleted) throws SQLException {

        int i = 3;  // The third parameter is for the WHERE clause

        // Set the parameters for the prepared statement
        updateStatement.setInt(i++, requestTypeId);
        // NAME is parameter 1 and ISSOFTDELETED is 2. Reordering the SET clause means changing
        // these indexes.
        i = 1;
        updateStatement.setString(i++, name);
        updateStatement.setBoolean(i++, isSoftDeleted);

        // Execute the prepared statement
        long updateStart = System.currentTimeMillis();
        updateStatement.execute();
        updated++;
        timeUpdating += (System.currentTimeMillis() - updateStart);
    }
}
