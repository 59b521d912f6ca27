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

/**
 * Builds D_PLATFORM from the distinct non-null PLATFORM values in the ODS REQUEST table. Rows are
 * only inserted, never updated.
 */
public class PlatformDimension implements IStarETLBuild {

	/**
	 * These are set by prepareSqlStatements. loadRecord and insertRecord need them prepared first.
	 */
	public PreparedStatement platformDimensionRecExistStmt;
	public PreparedStatement platformDimensionInsertStmt;
	public PreparedStatement platformDimensionMaxIdStmt;

	private long selected;
	private long updated;
	private long inserted;
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	/**
	 * UPPER folds case, so "win" and "WIN" become one dimension row named "WIN". The schema stubs
	 * are filled in by ETLUtil.formatSQL.
	 */
	public static final String PLATFORM_DIMENSIONS_SELECT_STMT = new StringBuilder(
			"SELECT DISTINCT UPPER(PLATFORM) AS PLATFORM FROM ")
	.append(ETLUtil.odsSchemaNameStub).append(".REQUEST where PLATFORM is not null ").toString();

	public static final String PLATFORM_DIMENSION_INSERT_STMT = new StringBuilder("INSERT INTO ")
	.append(ETLUtil.dwSchemaNameStub).append(".D_PLATFORM (PLATFORM_ID, NAME) VALUES (? ,? )").toString();

	public static final String PLATFORM_DIMENSION_REC_EXIST_STMT = new StringBuilder(
			"SELECT PLATFORM_ID FROM  ").append(ETLUtil.dwSchemaNameStub)
			.append(".D_PLATFORM WHERE NAME = ?").toString();

	/**
	 * The next PLATFORM_ID is derived from this maximum (see loadRecord).
	 */
	public static final String PLATFORM_DIMENSION_MAXID_STMT = new StringBuilder(
	"SELECT MAX(PLATFORM_ID) FROM  ").append(ETLUtil.dwSchemaNameStub)
	.append(".D_PLATFORM ").toString();

	/**
	 * the ETL cycle (Extract, Transform and Load) for the D.D_PLATFORM dimension.
	 * 
	 * @param dataWarehouseConnection
	 *            the connection object to the design_warehouse
	 * @param ODSSchemaName
	 *            the schema name of the ODS
	 * @param CALMSchemaName
	 *            the schema name of Jazz Core
	 * @param DWSchemaName
	 *            the schema name of the dimension
	 * @param logger
	 *            the log handler
	 * @param dbVendor
	 *            the vendor associated to the design warehouse
	 * @param dwService
	 *            the internal data warehouse service
	 * @return a boolean value indicating that the ETL build succeeded or
	 *         failed.
	 **/
	public boolean execute(Connection dataWarehouseConnection,
			String ODSSchemaName, String CALMSchemaName, String DWSchemaName,
			Log logger, String dbVendor, IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();

		// With no connection the build fails before anything is prepared or queried, and no finish
		// log is written.
		if (dataWarehouseConnection == null)
			return false;

		boolean successStatus = true;
		Statement s = null;
		ResultSet r = null;

		try {

			// Prepare SQL statements used during the ETL build phase
			prepareSqlStatements(dataWarehouseConnection, ODSSchemaName,
					DWSchemaName, CALMSchemaName);

			// Query to get all the distinct Platforms from the ODS
			s = dataWarehouseConnection.createStatement();
			String query = ETLUtil.formatSQL(PLATFORM_DIMENSIONS_SELECT_STMT,
					ODSSchemaName, DWSchemaName, CALMSchemaName, null);

			long fetchStart = System.currentTimeMillis();
			r = s.executeQuery(query);
			fetchTime += System.currentTimeMillis()-fetchStart;

			while(true) {
				fetchStart = System.currentTimeMillis();
				boolean done = !r.next();
				fetchTime += System.currentTimeMillis()-fetchStart;
				if (done) {
					break;
				}

				selected++;

				// get the platform name
				String name = r.getString(1);

				// process the extracted data
				loadRecord( name);

			}

		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			successStatus = false;
		} finally {
			try{
				// Runs in finally, so statistics are refreshed even after a failed load. Its
				// exception is only logged and leaves successStatus unchanged.
				dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "D_PLATFORM");
			}
			catch(TeamRepositoryException e){
				logger.error(e.getMessage(), e);
			}

			// Close the result set and statements
			try {
				if (r != null)
					r.close();
				if (s != null)
					s.close();
				closePrepareSqlStatements();

			} catch (SQLException e) {
				successStatus = false;
				// A close failure makes the build report false. The inner finally still logs the
				// counts and times.
				return false;
			}
			finally{
				EtlLoggingUtil.logEtlRecords(logger,  inserted, selected, updated);
				totalTime = System.currentTimeMillis()-startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), successStatus);
			}
		}

		return successStatus;
	}

	public void prepareSqlStatements(Connection dwConnection,
			String odsSchemaName, String dwSchemaName, String calmSchemaName)
	throws SQLException {

		// ------------------------------------------------------------------------
		// Data Warehouse statements
		// 		- check record existence
		// 		- insert new Platform
		// 		- look up the highest Platform id
		// ------------------------------------------------------------------------

		platformDimensionRecExistStmt = dwConnection
				.prepareStatement(ETLUtil.formatSQL(PLATFORM_DIMENSION_REC_EXIST_STMT,
						odsSchemaName, dwSchemaName, calmSchemaName, null));
		platformDimensionInsertStmt = dwConnection
				.prepareStatement(ETLUtil.formatSQL(PLATFORM_DIMENSION_INSERT_STMT,
						odsSchemaName, dwSchemaName, calmSchemaName, null));
		platformDimensionMaxIdStmt = dwConnection
		.prepareStatement(ETLUtil.formatSQL(PLATFORM_DIMENSION_MAXID_STMT,
				odsSchemaName, dwSchemaName, calmSchemaName, null));
	}


	/**
	 * Close the prepared statements
	 * 
	 */
	public void closePrepareSqlStatements() throws SQLException {

		// The null checks cover the case where prepareSqlStatements threw part way, leaving later
		// statements unassigned.
		if (platformDimensionRecExistStmt != null)
			platformDimensionRecExistStmt.close();

		if (platformDimensionInsertStmt != null)
			platformDimensionInsertStmt.close();

		if (platformDimensionMaxIdStmt != null)
			platformDimensionMaxIdStmt.close();
	}



	/**
	 * Insert the extracted data into the destination Platform dimension
	 * 
	 * @throws SQLException
	 */
	public void loadRecord(String name) throws SQLException {

		ResultSet p = null;
		ResultSet r = null;
		// Stays -1 only if MAX returns no row, which makes the new ID 0.
		int platformId = -1;
		long lookupStart = System.currentTimeMillis();

		try {

			// check if a dimension record for the platform already exists

			platformDimensionRecExistStmt.setString(1, name);
			p = platformDimensionRecExistStmt.executeQuery();

			if (p.next()) {
				timeLookingUp+= System.currentTimeMillis()-lookupStart;
				// no-op, no need to update anything
			} else {
				r = platformDimensionMaxIdStmt.executeQuery();
				// On an empty table MAX yields one row holding SQL NULL. getInt returns 0 for it,
				// so the first platform gets ID 1. If the maximum is 7, the next ID is 8.
				if (r.next())
					platformId = r.getInt(1);
				timeLookingUp+= System.currentTimeMillis()-lookupStart;
				// The ID is computed per inserted name. Each insert raises the maximum, so the
				// next missing name in this run gets the following value.
				platformId++;
				insertRecord( platformId, name);
			}

		} finally {

			// Both result sets are closed here, including when the lookup or the insert throws. r
			// stays null when the name already exists.
			if (p != null)
				p.close();

			if (r != null)
				r.close();
		}
	}

	/**
	 * Insert platform dimension record into the data warehouse
	 * 
	 * @throws SQLException
	 */
	private void insertRecord( long platformId, String name) throws SQLException {

		//Make the bit replacements to the prepared statement
		platformDimensionInsertStmt.setLong(1, platformId);
		platformDimensionInsertStmt.setString(2, name);
		long insertStart = System.currentTimeMillis();

		//Execute the statement
		platformDimensionInsertStmt.execute();

		inserted++;
		timeInserting+= System.currentTimeMillis()-insertStart;
	}

}
