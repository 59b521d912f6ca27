/*
 * Copies every build row from the operational data store schema into the warehouse table D_BUILD,
 * carrying the name, the build type (stored as TYPE_NAME) and the soft-delete flag. Rows whose
 * BUILD_ID already exists in the warehouse are updated, and the others are inserted. execute
 * streams the source rows into one reused Build holder and passes each to loadRecordIntoDW, which
 * runs a prepared lookup and then calls updateRecord or insertRecord. The three prepared
 * statements, the schema name and the counters and timers are fields shared by these methods, so
 * prepareStatements must run before the loop. Totals are logged once after cleanup.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

public class BuildDimension implements IStarETLBuild {

    /**
     * Created by prepareStatements for one run and released by closeStatements in the cleanup of
     * execute.
     */
    private PreparedStatement recExistsStmt;
    private PreparedStatement insertRecordStmt;
    private PreparedStatement updateRecordStmt;
    private String dwSchemaName;

    /**
     * Counters and millisecond timers that execute never resets, so reusing an instance makes its
     * logged figures cumulative.
     */
    private long selected;
    private long updated;
    private long inserted;
    private long timeUpdating;
    private long timeInserting;
    private long timeLookingUp;
    private long fetchTime;
    private long totalTime;

    @Override
    public boolean execute(Connection dataWarehouseConnection, 
            String odsSchemaName, String calmSchemaName, 
            String dwSchemaName, Log logger, String dbVendor, 
            IInternalDataWarehouseService dwService) {
    	EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
    	long startTime = System.currentTimeMillis();
    	boolean succeeded = true;

        //READ THE BUILD RECORDS FROM THE ODS AND POPULATE DW 
        Statement statement = null;
        ResultSet resultSet = null;
        // prepareStatements builds its SQL from this field, so the assignment must come first.
        this.dwSchemaName = dwSchemaName;

        //READ ALL THE AVAILABLE ROWS FROM THE ODS FOR BUILDS
        Build oBuild = new Build();
        try {
        	statement = dataWarehouseConnection.createStatement();
            String sql = new StringBuilder("SELECT BUILD_ID,NAME,BUILD_TYPE,ISSOFTDELETED FROM ")
            				.append(odsSchemaName)
            				.append(".BUILD  ").toString();
            long startFetch = System.currentTimeMillis();
            resultSet = statement.executeQuery(sql);
            // fetchTime counts only the source query and the next calls, not the warehouse lookups
            // and writes.
            fetchTime += System.currentTimeMillis() - startFetch;
            // This is prepared after the source query runs, so a failing query leaves the
            // statement fields unset for cleanup.
            prepareStatements(dataWarehouseConnection);
            
            while (true) {
            	startFetch = System.currentTimeMillis();
            	boolean resultsExist = resultSet.next();
            	fetchTime += System.currentTimeMillis() - startFetch;
            	if(!resultsExist){
            		break;
            	}
                //GET THE BUILD DIMENSION RECORD VALUES FROM ODS
                oBuild.resetAll();
                // getInt yields 0 for SQL NULL, so a missing id is written under id 0.
                oBuild.buildId = resultSet.getInt("BUILD_ID");
                oBuild.name = resultSet.getString("NAME");
                oBuild.typeName = resultSet.getString("BUILD_TYPE");
                // A NULL flag in the source also becomes 0 here.
                oBuild.isSoftDeleted = resultSet.getInt("ISSOFTDELETED");

                // A run without errors ends with selected equal to inserted plus updated, for
                // example 8 rows with 5 already in D_BUILD gives 5 updated and 3 inserted.
                selected++;
                
                //START CREATING BUILD DIMENSION RECORD IN DW
                loadRecordIntoDW(dataWarehouseConnection, oBuild);
            }
        } catch (SQLException e) {
            // A SQLException anywhere in the query or in a row's write stops all remaining rows;
            // rows already written are not undone here.
            logger.error(e.getMessage(), e);
            succeeded = false;
        } finally {
            //releasing statement resources
        	try {
                // Statistics are refreshed even after a failed load, and an error here is logged
                // but leaves succeeded unchanged.
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_BUILD");
            } catch (TeamRepositoryException e) {
                logger.error(e.getMessage(), e);
            }
            try {
            	if(resultSet!=null)
            		resultSet.close();
                if(statement!=null)
                	statement.close();
                closeStatements();
                
            } catch (SQLException ex) {
                // A close failure still leaves the count and time logging below to run, but the
                // run is reported as failed.
                succeeded = false;
            } finally {
            	EtlLoggingUtil.logEtlRecords(logger, inserted,
						selected, updated);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting,
						timeUpdating, timeLookingUp, fetchTime,
						totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass()
						.getSimpleName(), succeeded);

            }
        }
        return succeeded;
    }
    
    /**
     * Only the schema name is concatenated into the SQL; every row value is bound as a parameter.
     * The four insert columns are BUILD_ID, NAME, TYPE_NAME and ISSOFTDELETED, and the update sets
     * the last three and matches on BUILD_ID.
     */
    private void prepareStatements(Connection conn) throws SQLException {
        StringBuilder recExistsSb = new StringBuilder("SELECT BUILD_ID  FROM ")
                            .append(dwSchemaName).append(".D_BUILD ")
                                .append("WHERE BUILD_ID= ? ");

        StringBuilder insDWSb = new StringBuilder("INSERT INTO ").append(dwSchemaName).append(".D_BUILD (")
        						.append("BUILD_ID, ").append("NAME, ").append("TYPE_NAME, ").append("ISSOFTDELETED ")
                                .append(") VALUES (?, ?, ?, ?)");

        StringBuilder updateDWSb = new StringBuilder("UPDATE ").append(dwSchemaName).append(".D_BUILD ")
        						.append("SET NAME = ?, ")
        						.append("TYPE_NAME= ?, ")
        						.append("ISSOFTDELETED=? ")
        						.append("WHERE BUILD_ID=? ");

		recExistsStmt = conn.prepareStatement(recExistsSb.toString());
        insertRecordStmt = conn.prepareStatement(insDWSb.toString());
		updateRecordStmt = conn.prepareStatement(updateDWSb.toString());
	}

    private void closeStatements() throws SQLException {
        ETLUtil.closeStatement(recExistsStmt);
        ETLUtil.closeStatement(insertRecordStmt);
        ETLUtil.closeStatement(updateRecordStmt);
    }

	/**
	 * The row exists if the lookup returns any row. The elapsed lookup time is added in each
	 * branch before the write, so update or insert time never goes into timeLookingUp.
	 */
	private void loadRecordIntoDW(Connection conn, Build record) throws SQLException {
		PreparedStatement existsStatement = this.recExistsStmt;
		ResultSet existsResult = null;
		
		long sTimeLUp = System.currentTimeMillis();
		try{
			existsStatement.setInt(1, record.buildId);
			existsResult = existsStatement.executeQuery();
			
			if(existsResult.next()){
				timeLookingUp += System.currentTimeMillis() - sTimeLUp;
				updateRecord(conn, record);
			}else{
				timeLookingUp += System.currentTimeMillis() - sTimeLUp;
				insertRecord(conn, record);
			}
		}finally{
			// Closed after every row, including when the write throws, so only one lookup cursor
			// is open at a time.
			if(existsResult!=null)
				existsResult.close();
		}
	}

	/**
	 * Parameters 1 to 4 follow the column order of the insert SQL; only execute is timed, and
	 * inserted grows only when execute returns normally.
	 */
	private void insertRecord(Connection dw, Build record) throws SQLException {
		PreparedStatement statement = this.insertRecordStmt;
		
		statement.setInt(1, record.buildId);
		statement.setString(2, record.name);
		statement.setString(3, record.typeName);
		statement.setInt(4, record.isSoftDeleted);
		
		long start = System.currentTimeMillis();
		statement.execute();
		
		inserted++;
		timeInserting += System.currentTimeMillis() - start;
	}

	/**
	 * The SET values take positions 1 to 3 and BUILD_ID takes position 4 for the WHERE clause. All
	 * three columns are rewritten even when nothing has changed.
	 */
	private void updateRecord(Connection dw, Build record) throws SQLException {
		PreparedStatement statement = this.updateRecordStmt;
		
		statement.setString(1, record.name);
		statement.setString(2, record.typeName);
		statement.setInt(3, record.isSoftDeleted);
		statement.setInt(4, record.buildId);

		long start = System.currentTimeMillis();
		statement.execute();
		
		updated++;
		timeUpdating += System.currentTimeMillis() - start;
	}


	/**
	 * A per-row holder owned by the enclosing builder; its fields are read and written directly by
	 * execute and the write methods.
	 */
	private class Build {
        public int buildId = -1;
        public String name;
        public String typeName;
        public int isSoftDeleted =0;

        /**
         * The defaults match the field initializers, and execute overwrites every field right
         * after calling this.
         */
        public void resetAll() {
        	buildId = -1;
        	name = null;
        	typeName = null;
        	isSoftDeleted = 0;
        }
    }
}
