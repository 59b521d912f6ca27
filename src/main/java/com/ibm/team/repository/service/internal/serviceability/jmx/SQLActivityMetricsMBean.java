package com.ibm.team.repository.service.internal.serviceability.jmx;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetricsMBean;
import com.ibm.team.repository.service.internal.db.util.QueryDataPoint;

import java.util.Date;

import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is MBean Implementation of Monitoring Resources for Presentation to Dashboard  
 * The data being collected is SQL Statistics based
 *<br><br>
 */
public class SQLActivityMetricsMBean extends AbstractApplicationMetricsMBean {	
	/**
	 * This MBean only has setData. Each key below is filled from one QueryDataPoint.
	 */
	public static final String SQL_HASH = "sqlHash";
	public static final String SQL_STMT = "sqlStmt";
	public static final String SQL_MIN_TIME = "sqlMinTime";
	public static final String SQL_MAX_TIME = "sqlMaxTime";
	public static final String SQL_TOTAL_TIME = "sqlTotalTime";
	public static final String SQL_TOTAL_COUNT = "sqlTotalCount";
	public static final String SQL_AVERAGE_TIME = "sqlAverageTime";
	public static final String SQL_LAST_EXECUTED = "sqlLastExecutedTimestamp";
	public static final String SQL_TYPE = "sqlStmtType";
	
    private static final Logger LOG = LoggerFactory.getLogger(SQLActivityMetricsMBean.class);

	public SQLActivityMetricsMBean(ObjectName objectName) {
		super(objectName);
	}

	/**
	 *Sets the data from QueryDataPoint object to be consumed by a client. These are stats of SQL queries executed by the app
	 *@param queryDataPoint contains the data from the SQL queries
	 */
	public void setData(QueryDataPoint queryDataPoint){
		String sqlHash = queryDataPoint.getHash();
		if(sqlHash!=null) map.put(SQL_HASH, sqlHash);
		
		String sqlStmt = queryDataPoint.getSql();
		if(sqlStmt!=null) map.put(SQL_STMT, sqlStmt);
		
		Date lastExecutedDate = queryDataPoint.getLastExecuted();
		// The last executed date is stored as its toString text, not as a Date object.
		if(lastExecutedDate!=null) map.put(SQL_LAST_EXECUTED,lastExecutedDate.toString());
		
		// The type defaults to "OTHER". The write check runs after the read check, so a statement
		// flagged as both is reported as "WRITE".
		String stmtType = "OTHER" ;
		if (queryDataPoint.isRead())
			stmtType = "READ";
		if (queryDataPoint.isWrite()) 
			stmtType = "WRITE";
		if(stmtType!=null) map.put(SQL_TYPE, stmtType);
		
		// Counts and times are primitives and are always stored. The average time is kept as a
		// float.
		int sqlTotalCount = queryDataPoint.getNumber();
		map.put(SQL_TOTAL_COUNT,sqlTotalCount);
		
		int totalTime = queryDataPoint.getTotalTime() ;
		map.put(SQL_TOTAL_TIME, totalTime);
		
		float avgTime = queryDataPoint.getAvgTime();
		map.put(SQL_AVERAGE_TIME, avgTime);
		
		int minTime = queryDataPoint.getMinTime();
		map.put(SQL_MIN_TIME , minTime);
		
		int maxTime = queryDataPoint.getMaxTime();
		map.put(SQL_MAX_TIME,maxTime);
	}

}
