/*
 * Loads resolution definitions from the data mart into the ODS schema's REQUEST_RESOLUTION table,
 * inserting new ones and refreshing existing ones. execute streams changed Resolution rows over
 * the rds connection and turns each project area item id into a warehouse project id via
 * ProjectAreaDimension. It also builds an external id from the project area and resolution id via
 * WorkItemDimension, then passes these values to processRecord. processRecord looks the resolution
 * up by external id, data source and project. It calls insertRecord when the resolution is absent
 * and updateRecord when it is present. The four prepared statements and the counters are instance
 * fields that execute must set up before any record is processed.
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

public class WorkItemResolution implements IDimensionBuild
{

	/**
	 * Counts and millisecond timings are summed over every run on this instance, because nothing
	 * resets them, and they are logged at the end of execute.
	 */
	private long selected;
	private long updated;
	private long inserted;
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	/**
	 * Prepared against the ODS schema at the start of execute and closed in its finally block; the
	 * record methods use them in between.
	 */
	private PreparedStatement insertStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement processStatement;
	private PreparedStatement maxIdStatement;

	/**
	 * @param dataWarehouseConnection
	 * @param rds
	 * @param ODSSchemaName
	 * @param CALMSchemaName
	 * @param DWSchemaName
	 * @param dataMartSchemaName
	 * @param resourceGroupId
	 * @param modifiedSince
	 * @param logger
	 * @param dbVendor
	 * @return
	 */
	public boolean execute( Connection dataWarehouseConnection,
	                        Connection rds,
	                        String ODSSchemaName,
	                        String CALMSchemaName,
	                        String DWSchemaName,
	                        String dataMartSchemaName,
	                        String resourceGroupId,
	                        String modifiedSince,
	                        Log logger,
	                        String dbVendor,
	                        IInternalDataWarehouseService dwService )
	{
		EtlLoggingUtil.logEtlBuildStarted( logger, this.getClass( ).getSimpleName( ) );
		long startTime = System.currentTimeMillis( );
		boolean succeeded = true;
		// If either connection is missing, the build returns false without reading or writing any
		// table.
		if( dataWarehouseConnection != null && rds != null )
		{
			boolean oracle = dbVendor.compareToIgnoreCase( "ORACLE" ) == 0; //$NON-NLS-1$

			Statement s = null;
			XdcResultSet r = null;
			try
			{
				// The lookup key is the triple of external id, data source and project; a row with
				// the same external id under another source or project counts as a separate
				// resolution.
				processStatement = dataWarehouseConnection.prepareStatement( String.format( "SELECT \"REQUEST_RESOLUTION_ID\" FROM \"%s\".\"REQUEST_RESOLUTION\" WHERE \"EXTERNAL_ID\" = ? AND \"SOURCE_ID\" = ? AND \"PROJECT_ID\" = ?", //$NON-NLS-1$
				                                                                     ODSSchemaName ) );
				maxIdStatement = dataWarehouseConnection.prepareStatement( String.format( "SELECT MAX(\"REQUEST_RESOLUTION_ID\") FROM \"%s\".\"REQUEST_RESOLUTION\"", ODSSchemaName ) ); //$NON-NLS-1$
				insertStatement = dataWarehouseConnection.prepareStatement( //
				new StringBuilder( String.format( "INSERT INTO \"%s\".\"REQUEST_RESOLUTION\" (", ODSSchemaName ) ) //$NON-NLS-1$
				    .append( "\"REQUEST_RESOLUTION_ID\", " ) //$NON-NLS-1$
				    .append( "\"EXTERNAL_ID\", " ) //$NON-NLS-1$
				    .append( "\"PROJECT_ID\", " ) //$NON-NLS-1$
				    .append( "\"NAME\", " ) //$NON-NLS-1$
				    .append( "\"SOURCE_ID\"" ) //$NON-NLS-1$
				    .append( ") VALUES (?, ?, ?, ?, ?)" ).toString( ) //$NON-NLS-1$
				    );
				updateStatement = dataWarehouseConnection.prepareStatement( //
				new StringBuilder( String.format( "UPDATE \"%s\".\"REQUEST_RESOLUTION\" ", ODSSchemaName ) ) //$NON-NLS-1$
				    .append( "SET \"EXTERNAL_ID\" = ?, " ) //$NON-NLS-1$
				    .append( "\"PROJECT_ID\" = ?, " ) //$NON-NLS-1$
				    .append( "\"NAME\" = ?, " ) //$NON-NLS-1$
				    .append( "\"SOURCE_ID\" = ? " ) //$NON-NLS-1$
				    .append( "WHERE \"REQUEST_RESOLUTION_ID\" = ?" ).toString( ) //$NON-NLS-1$
				    );

				s = rds.createStatement( );

				// modifiedSince goes into the query text as-is and must already be a literal the
				// data mart accepts; fetchTime includes this query and each next() call.
				long startFetch = System.currentTimeMillis( );
				// Retrieve the modified resolutions from the data mart
				r = new XdcResultSet( s.executeQuery( String.format( "SELECT	id, projectAreaItemId, name, DATASOURCE_ID FROM %s.Resolution where modifiedsince=%s", //$NON-NLS-1$
				                                                     dataMartSchemaName,
				                                                     modifiedSince ) ) );
				fetchTime += ( System.currentTimeMillis( ) - startFetch );
				while( true )
				{
					startFetch = System.currentTimeMillis( );
					// Move to the next record
					boolean notDone = r.next( );
					fetchTime += ( System.currentTimeMillis( ) - startFetch );
					if( notDone == false )
					{
						// Done!
						break;
					}

					++selected;

					// Read the fields of the current record
					String id = r.getString( 1 );

					// Reading the project area item id counts as lookup time; on Oracle the
					// three-argument getItemId form is used, with 40 and a space.
					long lookupStart = System.currentTimeMillis( );
					String projectAreaItemId = ( oracle ? r.getItemId( 2, 40, ' ' ) : r.getItemId( 2 ) );
					timeLookingUp += ( System.currentTimeMillis( ) - lookupStart );

					String name = r.getString( 3 );

					String dataSourceId = r.getString( 4 );

					lookupStart = System.currentTimeMillis( );
					// The project id is cast to int because processRecord and the statements bind
					// PROJECT_ID with setInt.
					int projectId = (int)ProjectAreaDimension.getProjectId( dataWarehouseConnection, projectAreaItemId, ODSSchemaName );
					timeLookingUp += ( System.currentTimeMillis( ) - lookupStart );
					// The stored EXTERNAL_ID is computed from the project area item id together
					// with the raw resolution id, and that computed value, not the raw id, is the
					// lookup key.
					processRecord( WorkItemDimension.calculateResolutionExternalId( projectAreaItemId, id ), projectId, name, dataSourceId );
				}
			}
			catch( Exception e )
			{
				logger.error( e.getMessage( ), e );
				succeeded = false;
				return false;
			}
			finally
			{
				// Statistics are refreshed even after a failed loop; errors here are only logged
				// and leave the result unchanged.
				try
				{
					dwService.updateStatistics( dataWarehouseConnection, ODSSchemaName, "REQUEST_RESOLUTION" ); //$NON-NLS-1$
				}
				catch( TeamRepositoryException e1 )
				{
					logger.error( e1.getMessage( ), e1 );
				}
				try
				{
					if( r != null )
					{
						r.close( );
					}
					if( s != null )
					{
						s.close( );
					}

					// The result set is closed first, then its statement, then the prepared
					// statements; a close failure returns false and skips the summary logging.
					closeStatements( insertStatement, updateStatement, processStatement, maxIdStatement );
				}
				catch( Exception e )
				{
					return false;
				}

				EtlLoggingUtil.logEtlRecords( logger, inserted, selected, updated );

				totalTime = ( System.currentTimeMillis( ) - startTime );
				EtlLoggingUtil.logEtlBuildTimes( logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime );

				EtlLoggingUtil.logEtlBuildFinished( logger, this.getClass( ).getSimpleName( ), succeeded );
			}
		}
		else
		{
			succeeded = false;
		}
		return succeeded;
	}

	private void processRecord( String id, int projectId, String name, String dataSourceId ) throws SQLException
	{
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis( );
		try
		{
			processStatement.setString( 1, id );
			processStatement.setString( 2, dataSourceId );
			processStatement.setInt( 3, projectId );
			r = processStatement.executeQuery( );
			// -1 marks not found; only the first matching row's id is used.
			long requestResolutionId = -1;

			if( r.next( ) )
			{
				requestResolutionId = r.getLong( 1 );
			}

			timeLookingUp += ( System.currentTimeMillis( ) - lookupStart );

			if( requestResolutionId == -1 )
			{
				// Not found yet, so create a new resolution
				insertRecord( id, projectId, name, dataSourceId );
			}
			else
			{
				updateRecord( requestResolutionId, id, projectId, name, dataSourceId );
			}
		}
		finally
		{
			if( r != null )
			{
				r.close( );
			}
		}
	}

	/**
	 * A new id is one more than the current maximum, so with a maximum of 12 the row gets 13. On
	 * an empty table MAX yields SQL NULL, getLong returns 0 and the first row gets 1.
	 */
	private void insertRecord( String id, int projectId, String name, String dataSourceId ) throws SQLException
	{
		ResultSet r = null;
		long requestresolutionId = -1;
		long lookupStart = System.currentTimeMillis( );
		try
		{
			r = maxIdStatement.executeQuery( );

			if( r.next( ) )
			{
				requestresolutionId = r.getLong( 1 );

			}
		}
		finally
		{
			if( r != null )
			{
				r.close( );
			}
			timeLookingUp += ( System.currentTimeMillis( ) - lookupStart );
		}

		insertStatement.setLong( 1, requestresolutionId + 1 );
		insertStatement.setString( 2, id );
		insertStatement.setInt( 3, projectId );
		insertStatement.setString( 4, name );
		insertStatement.setString( 5, dataSourceId );

		long insertStart = System.currentTimeMillis( );
		insertStatement.execute( );
		++inserted;

		timeInserting += ( System.currentTimeMillis( ) - insertStart );
	}

	/**
	 * Writes every column again, including the three key columns with the values they were matched
	 * on, so in effect the row takes the latest NAME.
	 */
	private void updateRecord( long requestresolutionId, String id, int projectId, String name, String dataSourceId ) throws SQLException
	{
		updateStatement.setString( 1, id );
		updateStatement.setInt( 2, projectId );
		updateStatement.setString( 3, name );
		updateStatement.setString( 4, dataSourceId );
		updateStatement.setLong( 5, requestresolutionId );
		long updateStart = System.currentTimeMillis( );
		updateStatement.execute( );
		++updated;
		timeUpdating += ( System.currentTimeMillis( ) - updateStart );
	}

	/**
	 * Null entries are skipped so that closing still works after a partial setup; the first
	 * exception stops the loop and propagates.
	 */
	private void closeStatements( PreparedStatement... statements ) throws SQLException
	{
		for( PreparedStatement s : statements )
		{
			if( s != null )
			{
				s.close( );
			}
		}
	}
}
