/*
 * Copies every build classification row from the operational data store schema into the warehouse
 * table D_BUILD_CLASSIFICATION. Rows whose BUILD_CLASS_ID already exists there are updated, and
 * the others are inserted. execute walks the source result set, refills one holder per row and
 * hands it to loadRecordIntoDW, which runs a prepared lookup and then calls updateRecord or
 * insertRecord. The three prepared statements are fields, so prepareStatements must run before the
 * loop and closeStatements runs during cleanup. Row counters and millisecond timers are fields
 * shared by all these methods and are logged once at the end.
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

public class BuildClassificationDimension implements IStarETLBuild {

    /**
     * Prepared once on the warehouse connection and reused for every row, then closed in cleanup.
     */
    private PreparedStatement recExistsStmt;
    private PreparedStatement insertRecordStmt;
    private PreparedStatement updateRecordStmt;
    private String dwSchemaName;

    /**
     * Counters and timers are never reset by execute, so a second call on the same instance
     * reports totals for both runs.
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
        
        Statement statement = null;
        ResultSet resultSet = null;
        // Kept in a field because prepareStatements reads it to build its SQL, so it must be set
        // before that call.
        this.dwSchemaName = dwSchemaName;

        //READ THE RECORDS FROM THE ODS AND POPULATE DW
        BuildClassification oBuildClassification = new BuildClassification();
        try {
        	statement = dataWarehouseConnection.createStatement();
            String sql = new StringBuilder("SELECT\tBUILD_CLASS_ID,NAME  FROM ")
            			.append(odsSchemaName)
            			.append(".BUILD_CLASSIFICATION  ").toString();
            long startFetch = System.currentTimeMillis();
            resultSet = statement.executeQuery(sql);
            // fetchTime covers only this query and each next call below, not the per-row warehouse
            // work.
            fetchTime += System.currentTimeMillis() - startFetch;

            // Prepared only after the source query succeeds, so if that query throws, the three
            // statement fields are still unset when cleanup runs.
            prepareStatements(dataWarehouseConnection);
            while (true) {
            	startFetch = System.currentTimeMillis();
            	boolean resultsExist = resultSet.next();
            	fetchTime += System.currentTimeMillis() - startFetch;
            	if(!resultsExist){
            		break;
            	}
	      
                //GET THE BUILD CLASSIFICATION RECORD VALUES FROM ODS
                oBuildClassification.resetAll();
                // getInt returns 0 for a SQL NULL, so a source row with no id is looked up and
                // written under id 0.
                oBuildClassification.buildClassId = resultSet.getInt("BUILD_CLASS_ID");
                oBuildClassification.name = resultSet.getString("NAME");

                // Each counted row leads to exactly one update or insert, so an error-free run of
                // 10 rows with 3 already present ends with 3 updated and 7 inserted.
                selected++;
                
                //START CREATING BUILD CLASSIFICATION RECORD IN DW
                loadRecordIntoDW(dataWarehouseConnection, oBuildClassification);
            }
        } catch (SQLException e) {
            // Any SQLException, from the source query or from any row, ends the loop, and later
            // rows are skipped; this method does not undo rows already written.
            logger.error(e.getMessage(), e);
            succeeded = false;
        } finally {
            //releasing statement resources
        	try {
                // This runs whether or not the load succeeded, and a failure here is logged
                // without changing succeeded.
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_BUILD_CLASSIFICATION");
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
                // A close failure marks the run failed; the inner finally still logs counts and
                // times.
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
     * The schema name becomes part of the SQL text, while only the id and name are bound per row.
     */
    private void prepareStatements(Connection conn) throws SQLException {
        StringBuilder recExistsSb = new StringBuilder("SELECT BUILD_CLASS_ID  FROM ")
                            .append(dwSchemaName).append(".D_BUILD_CLASSIFICATION ")
                                .append("WHERE BUILD_CLASS_ID= ? ");

        StringBuilder insDWSb = new StringBuilder("INSERT INTO ").append(dwSchemaName).append(".D_BUILD_CLASSIFICATION (")
        						.append("BUILD_CLASS_ID, ").append("NAME ")
                                .append(") VALUES (?, ?)");

        StringBuilder updateDWSb = new StringBuilder("UPDATE ").append(dwSchemaName).append(".D_BUILD_CLASSIFICATION ")
        						.append("SET NAME = ? ")
        						.append("WHERE BUILD_CLASS_ID=? ");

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
	 * The lookup time is taken inside each branch before the write, so timeLookingUp counts
	 * binding, querying and the first next only, and the write time is counted separately.
	 */
	private void loadRecordIntoDW(Connection conn, BuildClassification record) throws SQLException {
		PreparedStatement existsStatement = this.recExistsStmt;
		ResultSet existsResult = null;
		
		long sTimeLUp= System.currentTimeMillis();
		try{

			existsStatement.setInt(1, record.buildClassId);
			existsResult = existsStatement.executeQuery();
			
			if(existsResult.next()){
				timeLookingUp += System.currentTimeMillis() - sTimeLUp;
				updateRecord(conn, record);
			}else{
				timeLookingUp += System.currentTimeMillis() - sTimeLUp;
				insertRecord(conn, record);
			}
		}finally{
			// Closed after every row, even when the update or insert throws, so lookup cursors do
			// not pile up.
			if(existsResult!=null)
				existsResult.close();
		}
	}

	/**
	 * Only the execute call is timed, and inserted grows only when execute returns without
	 * throwing.
	 */
	private void insertRecord(Connection dw, BuildClassification record) throws SQLException {
		PreparedStatement statement = this.insertRecordStmt;
		
		statement.setInt(1, record.buildClassId);
		statement.setString(2, record.name);
		
		long start = System.currentTimeMillis();
		statement.execute();
		
		inserted++;
		timeInserting += System.currentTimeMillis() - start;
	}

	private void updateRecord(Connection dw, BuildClassification record) throws SQLException {
		PreparedStatement statement = this.updateRecordStmt;
		// The binding order differs from the insert: NAME fills the SET parameter and the id fills
		// the WHERE parameter. NAME is rewritten even when it is unchanged.
		statement.setString(1, record.name);
		statement.setInt(2, record.buildClassId);

		long start = System.currentTimeMillis();
		statement.execute();
		updated++;
		timeUpdating += System.currentTimeMillis() - start;
	}


    private class BuildClassification {
    	public int buildClassId;
    	public String name;
        
        public void resetAll() {
        	// -1 marks an unset id, but both fields are overwritten by the reads in execute before
        	// use.
        	buildClassId = -1;
        	name = null;
        	
        }
    }
}
