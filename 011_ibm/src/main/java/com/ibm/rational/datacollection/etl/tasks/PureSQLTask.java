/*
 * Runs the plain SQL statements of a SQL map group as one task. It opens a connection, fills the
 * group's parameter values, substitutes them into each statement, runs the non-empty results as
 * one batch, and adds the reported row count to the task status. After initialization the status
 * always gets an end time, and a failure also marks it Failed and rethrows. Once the try block is
 * entered, the connection is committed and closed and the ETL loggers are flushed on the way out.
 */
package com.ibm.rational.datacollection.etl.tasks;

import com.ibm.rational.datacollection.etl.jdbc.ConnectionPool;
import com.ibm.rational.datacollection.etl.nls.ETLMessages;
import com.ibm.rational.datacollection.etl.utils.ETLExecutionUtil;
import com.ibm.rational.datacollection.etl.utils.JDBCUtil;
import com.ibm.rational.datacollection.etl.utils.LoggerUtil;
import com.ibm.rational.datacollection.model.DBType;
import com.ibm.rational.datacollection.model.MapGroup;
import com.ibm.rational.datacollection.model.PureSQL;
import com.ibm.rational.datacollection.model.SQLMapGroup;
import com.ibm.rational.datacollection.model.TaskStatus;
import com.ibm.rational.datacollection.model.TaskStatusType;
import com.ibm.rational.datacollection.model.utils.DateUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * PureSQLTask is a thread class which is responsible for the job to execute the specified pure SQLs to retrieve usable data for ETL process
 * <p>
 * Steps to perform:
 * <ol>
 * <li>Fetch the required including mandatory parameter values and set into the sql including the default parameters
 * <li>Execute the sqls in the map group
 * </ol>
 * <p>
 * @see ETLBaseTask
 *
 */
public class PureSQLTask extends ETLBaseTask {

	/**
	 * Passes null for both resource groups and the index map, so this task works only from the map
	 * group, the connection settings and the status.
	 */
	public PureSQLTask(MapGroup mg, DBType type, String jdbcStr, boolean enableSecurity,  TaskStatus mgStatus, String collectionStartTime){
		super(mg, null, null, type, jdbcStr, enableSecurity, null, mgStatus, collectionStartTime);
	}
	
	@Override
	public Void call() throws Exception {
		SQLMapGroup sqlMG = null;
		// Any other map group type returns at once, without setting the status, opening a
		// connection or flushing loggers.
		if (this.mg instanceof SQLMapGroup){
			sqlMG = (SQLMapGroup)this.mg;
		}
		else {
			return null;
		}
		Connection con = null;	
		long startT1 = System.nanoTime();
		try {
			initialize();
			List<PureSQL> pureSQLs = sqlMG.getPureSQLs();
			// With a null or empty list no connection is opened, but the end time is still set and
			// the task is logged as ended.
			if (pureSQLs != null && pureSQLs.size() > 0){
				con = ConnectionPool.createConnection(this.type, this.jdbcStr, this.enableSecurity, this.logger);
				// Auto-commit is off, so the finally block commits whatever the batch ran, even
				// when an exception escapes.
				con.setAutoCommit(false);
				
				//set map group parameter values
				ETLExecutionUtil.initializeMGParams(sqlMG, con, this.type, this.startTime, this.collectionStartTime, this.logger);
				
				this.logger.info(ETLMessages.getServerString("ETL_INFO_SQLTASK_SET_PARAMETERS", new Object[]{this.mg.getName()}));				
				
				//set parameter values to the statement
				List<String> sqlList = new ArrayList<String>();
				for(PureSQL pureSQL: pureSQLs){
					String stmtStr = ETLExecutionUtil.setParamsValuesForStatement(sqlMG.getParameters(), pureSQL.getStatement(), null);
					// Statements that come out null or empty after substitution are dropped from
					// the batch.
					if (stmtStr != null && stmtStr.length()>0)
						sqlList.add(stmtStr);
				}

				// transT covers parameter setup and substitution; startT1 is then reset so that
				// sqlExT covers only the batch execution.
				long transT = DateUtil.getDurationNano(startT1);
				
				startT1 = System.nanoTime();					
				int num = JDBCUtil.executeStatementBatch(con, sqlList, this.mg.getName(), this.logger);
				long sqlExT = DateUtil.getDurationNano(startT1);
				
				// Only a positive count is added; zero or negative leaves the updated-row total
				// unchanged.
				if (num > 0){
					status.getUpdatedRows().addAndGet(num);
				}
				
				LoggerUtil.logDataForETLData(this.logger, threadName, num, sqlExT, transT);
			}
			status.setEndTime(System.currentTimeMillis());
			this.logger.info(ETLMessages.getServerString("ETL_INFO_TASK_STATUS", new Object[]{this.mg.getName(), status}));
			logger.info(ETLMessages.getServerString("ETL_INFO_TASK_END", new Object[]{this.mg.getName()}));
		} catch (Exception e) {
			logger.error(null, e);
			status.setEndTime(System.currentTimeMillis());
			status.setStatusType(TaskStatusType.Failed);
			logger.error(ETLMessages.getServerString("ETL_ERROR_TASK_STATUS", new Object[]{this.mg.getName(), status}));
			throw e;
		}
		finally {
			if (con != null && !con.isClosed()){
				if (!con.getAutoCommit()){
					con.commit();
				}
				ConnectionPool.closeConection(con);
			}
			LoggerUtil.flushAndRemoveETLLoggers();
			logger.debug("ETL task "+ this.mg.getName()+" flushes the logger buffer and remove its etl and etl data loggers.");
		}
		return null;		
	}

}
