package com.ibm.team.datawarehouse.service.rrc;

import com.ibm.team.datawarehouse.service.rrc.util.FullTableName;
import com.ibm.team.datawarehouse.service.rrc.util.RESTResourceRow;

import java.sql.Connection;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Contract for one RM ETL build step. The three-argument execute takes the resource rows to
 * refresh and replaces the long schema-list form.
 */
public interface IRRCODSETLBuild {
	/**
	 * @deprecated Use {@link #execute(Connection, List, String)} instead.
	 */
	@Deprecated
	public boolean execute(Connection conn, Connection sourceConn, String cALMSchema, String rRCSchema, String cCMSchema, String qMStarSchema, String oCPSchema, String rTCSchema, Log logger, String serviceAreaName, int modifiedBy);
	
	/**
	 * @param conn connection to the data warehouse
	 * @param resources List of {@link RESTResourceRow} that should be refreshed
	 * @param rmDataLabel rm data label
	 * @return true if the execution was successful
	 */
	public boolean execute(Connection conn, List<RESTResourceRow> resources, String rmDataLabel);
	public boolean continueOnFailure();
	public boolean needsStatisticsUpdate();
	public boolean filterRowsON();
	public FullTableName[] getTableNamesForStats();
	public void cleanup();
}
