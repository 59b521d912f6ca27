/*
 * Links work item history rows in the CALM schema's REQUEST_HISTORY table to their predecessors.
 * execute streams changed, non-archived history entries from the data mart over the rds
 * connection. For each entry it resolves the predecessor to a warehouse REQUEST_HISTORY_ID through
 * WorkItemDimension and passes the pair to processRecord. processRecord finds the entry's own row,
 * and updateRecord writes the predecessor id into PREV_REQUEST_HISTORY_ID. Entries that have no
 * REQUEST_HISTORY row are skipped, not created, and the prepared statements they rely on are
 * instance fields that execute sets up first.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.workitem.util.WorkItemDimension;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

public class WorkItemPreviousHistory
{

	/**
	 * Record counts and millisecond timings that are logged at the end of execute; nothing resets
	 * them, so a reused instance adds each run to the earlier totals.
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
	 * Prepared at the start of execute and closed in its finally block; processRecord and
	 * updateRecord depend on them having been prepared first.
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
	 * @param dbVendor
	 * @param logger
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
	                        String dbVendor,
	                        Log logger,
	                        IInternalDataWarehouseService dwService )
	{
		EtlLoggingUtil.logEtlBuildStarted( logger, this.getClass( ).getSimpleName( ) );
		long startTime = System.currentTimeMillis( );
		boolean succeeded = true;
		// Without both connections nothing is read and the result is false.
		if( dataWarehouseConnection != null && rds != null )
		{
			boolean oracle = dbVendor.compareToIgnoreCase( "ORACLE" ) == 0; //$NON-NLS-1$

			Statement s = null;
			XdcResultSet r = null;
			try
			{

				// Matches a history entry to its warehouse row by EXTERNAL_KEY2; processRecord
				// reads only the first row returned.
				processStatement = dataWarehouseConnection.prepareStatement( String.format( "SELECT \"REQUEST_HISTORY_ID\" FROM \"%s\".\"REQUEST_HISTORY\" WHERE \"EXTERNAL_KEY2\" = ?", CALMSchemaName ) ); //$NON-NLS-1$
				maxIdStatement = dataWarehouseConnection.prepareStatement( String.format( "SELECT MAX(\"REQUEST_HISTORY_ID\") FROM \"%s\".\"REQUEST_HISTORY\"", CALMSchemaName ) ); //$NON-NLS-1$
				insertStatement = dataWarehouseConnection.prepareStatement( //
				new StringBuilder( String.format( "INSERT INTO \"%s\".\"REQUEST_HISTORY\" (", CALMSchemaName ) ) //$NON-NLS-1$
				    .append( "\"REQUEST_HISTORY_ID\", " ) //$NON-NLS-1$
				    .append( "\"EXTERNAL_KEY2\", " ) //$NON-NLS-1$
				    .append( "\"PREV_REQUEST_HISTORY_ID\" " ) //$NON-NLS-1$
				    .append( ") VALUES (?, ?, ?)" ).toString( ) //$NON-NLS-1$
				    );
				updateStatement = dataWarehouseConnection.prepareStatement( //
				new StringBuilder( String.format( "UPDATE \"%s\".\"REQUEST_HISTORY\" ", CALMSchemaName ) ) //$NON-NLS-1$
				    .append( "SET \"PREV_REQUEST_HISTORY_ID\" = ? " ) //$NON-NLS-1$
				    .append( "WHERE \"REQUEST_HISTORY_ID\" = ?" ).toString( ) //$NON-NLS-1$
				    );

				s = rds.createStatement( );

				long startFetch = System.currentTimeMillis( );
				// modifiedSince goes into the query text as-is, so it must already be a literal
				// the data mart accepts; fetchTime counts this query and each next() call.
				r = new XdcResultSet( s.executeQuery( String.format(
				                                                    "SELECT	historyId, predecessor FROM %s.WorkItemHistory where modifiedsince=%s and projectAreaArchived=false", //$NON-NLS-1$
				                                                    dataMartSchemaName,
				                                                    modifiedSince ) ) );
				fetchTime += ( System.currentTimeMillis( ) - startFetch );

				while( true )
				{
					// Move to the next record
					startFetch = System.currentTimeMillis( );
					boolean notDone = r.next( );
					fetchTime += ( System.currentTimeMillis( ) - startFetch );
					if( notDone == false )
					{
						// Done!
						break;
					}

					++selected;

					// Read the base fields
					String historyId = ( oracle ? r.getItemId( 1, 40, ' ' ) : r.getItemId( 1 ) );
					// On Oracle both ids are read with the three-argument getItemId form, passing
					// 40 and a space; other vendors use the one-argument form.
					String predecessor = ( oracle ? r.getItemId( 2, 40, ' ' ) : r.getItemId( 2 ) );

					long lookupStart = System.currentTimeMillis( );

					// The predecessor is resolved here so that the update stores the warehouse id
					// rather than the data mart id.
					int previousRequestHistoryId = WorkItemDimension.lookupPreviousRequestHistoryId( dataWarehouseConnection, CALMSchemaName, predecessor );

					timeLookingUp += ( System.currentTimeMillis( ) - lookupStart );

					processRecord( historyId, previousRequestHistoryId );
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
				// Table statistics are refreshed whether or not the loop failed; a failure here is
				// only logged and leaves the result unchanged.
				try
				{
					dwService.updateStatistics( dataWarehouseConnection, CALMSchemaName, "REQUEST_HISTORY" ); //$NON-NLS-1$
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

					// The result set is closed first, then its statement, then the four prepared
					// statements; if any close throws, the method returns false and the summary
					// logging below is skipped.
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

	private void processRecord( String historyId, int previousRequestHistoryId ) throws SQLException
	{
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis( );
		try
		{
			processStatement.setString( 1, historyId );
			r = processStatement.executeQuery( );
			// -1 marks no match; when no row has EXTERNAL_KEY2 equal to historyId, the entry is
			// left alone and nothing is inserted.
			long requestHistoryId = -1;

			if( r.next( ) )
			{
				requestHistoryId = r.getLong( 1 );
			}

			timeLookingUp += ( System.currentTimeMillis( ) - lookupStart );

			if( requestHistoryId > -1 )
			{
				updateRecord( requestHistoryId, historyId, previousRequestHistoryId );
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
	 * Sets PREV_REQUEST_HISTORY_ID on the row that processRecord found; for example, a historyId
	 * matching row 57 with predecessor id 12 results in SET PREV_REQUEST_HISTORY_ID = 12 WHERE
	 * REQUEST_HISTORY_ID = 57.
	 */
	private void updateRecord( long requestHistoryId, String historyId, int previousRequestHistoryId ) throws SQLException
	{
		updateStatement.setInt( 1, previousRequestHistoryId );
		updateStatement.setLong( 2, requestHistoryId );

		long updateStart = System.currentTimeMillis( );
		updateStatement.execute( );
		++updated;

		timeUpdating += ( System.currentTimeMillis( ) - updateStart );
	}

	/**
	 * Null entries remain when execute failed before preparing every statement, and they are
	 * skipped; the first close that throws stops the loop and propagates.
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
