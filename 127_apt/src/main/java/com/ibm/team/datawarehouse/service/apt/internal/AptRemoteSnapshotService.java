/*
 * Runs the team capacity ETL job once for each resource group configured under the data collector
 * property. For each group it reads the modified-since marker, runs a bulk data move when the
 * stored migration version is older than the current one, and then runs TeamCapacity twice, first
 * with false and then with true, using one shared timestamp. The finally block of each pass saves
 * the outcome with the pass's start time, logs completion and sends a notification on failure.
 * doBulkDataMove runs TeamCapacityBulkMove inside a local read transaction and turns its result
 * into pass, nodata or fail.
 */
package com.ibm.team.datawarehouse.service.apt.internal;

import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.IRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.ITransactionRunner;
import com.ibm.team.datawarehouse.service.apt.IAptRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.apt.internal.etlbuild.TeamCapacity;
import com.ibm.team.datawarehouse.service.apt.internal.etlbuild.TeamCapacityBulkMove;
import com.ibm.team.datawarehouse.service.etl.AbstractRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AptRemoteSnapshotService extends AbstractRemoteSnapshotService implements IAptRemoteSnapshotService {

    /**
     * Outcomes of the bulk move; the caller treats nodata as success, so a group with nothing to
     * move still has its migration version saved.
     */
    private static enum Status {pass, fail, nodata}
    
    static private String XDC_CONFIGURATION_PROPERTY_ID = "com.ibm.team.datawarehouse.service.apt.xdc";
    static private String RESOURCE_CATEGORY = "RTCAPT";
    
    /**
     * A group whose stored migration version is below this value gets the bulk move; after it
     * succeeds, this value is stored, so later runs skip the move for that group.
     */
    private static int CURRENT_MIGRATION_VERSION = 2;

    @Override
	protected boolean updateSnapshot(IContext context) throws TeamRepositoryException {
        
        Log logger = LogFactory.getLog(this.getClass());

        EtlLoggingUtil.logEtlJobStarted(logger, getDisplayName());
        Connection rds = null;
        boolean successful = true;

        // One connection is fetched before the loop and shared by every resource group's
        // TeamCapacity runs.
        rds = context.getDataServicesConnection(XDC_CONFIGURATION_PROPERTY_ID);

        Timestamp startTime = null;
        String modifiedSince = null;

        // Each key is a resource id; its map value is passed to TeamCapacity as that group's
        // settings.
        for (String resourceId : context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).keySet()) {

            // time stamp of the job being started
            startTime = new Timestamp(new Date().getTime());

            try {
            	
            	context.checkSchemaVersion();

                // Reset for each group, so the method returns only the last group's result;
                // failures of earlier groups show up only through their notifications.
                successful = true;

                try {
    				modifiedSince = DataWarehouseFunctions
    				    .getModifiedSince(context.getDataWarehouseConnection(), 
    						context.getConfigSchemaName(), 
    						resourceId, 
    						context.getDelta());
    			} catch (TeamRepositoryException e) {
    				logger.error("Unable to retrieve modified since", e);
    				successful = false;
    				// Returning here still runs the finally block, which records the failure, logs
    				// it and sends a notification; any remaining groups are skipped.
    				return false;
    			}

                int lastMigrationVersion = DataWarehouseFunctions
                    .getLastMigrationVersion(context.getDataWarehouseConnection(),
                            context.getConfigSchemaName(),
                            resourceId);
                
                
                if (lastMigrationVersion < CURRENT_MIGRATION_VERSION) {
                	Status status = doBulkDataMove(context.getDataWarehouseConnection(),
                	                               context.getODSSchemaName(),
                			                       context.getCALMSchemaName(),
                			                       resourceId,
                			                       logger, 
                			                       getInternalDataWarehouseService());
                    
                	// For example, a bulk move that selects zero rows gives nodata, which still
                	// counts as success, so version 2 is saved for this group.
                	successful = status.equals(Status.pass) || status.equals(Status.nodata);
                    
                    if (successful) {
        				DataWarehouseFunctions.setLastMigrationVersion(
        						context.getDataWarehouseConnection(),
        						context.getConfigSchemaName(),
        						CURRENT_MIGRATION_VERSION,
        						startTime,
        						resourceId);
        				lastMigrationVersion = CURRENT_MIGRATION_VERSION;
        			}
                }

                // The same time value goes to both TeamCapacity runs, so both passes of one group
                // share a timestamp.
                long time = System.currentTimeMillis();

                if (successful) {
                    // The false pass runs first; the true pass below runs only if this one
                    // succeeds.
                    TeamCapacity teamCapacity = new TeamCapacity();
                    successful = teamCapacity.execute(context.getDataWarehouseConnection(), rds, 
                    					   context.getODSSchemaName(), 
                                           context.getCALMSchemaName(),
                                           context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), 
                                           false, 
                                           time,
                                           resourceId,
                                           modifiedSince,
                                           logger,
                                           context.getDbVendor(),
                                           getInternalDataWarehouseService());
                }

                if (successful) {
                    successful = new TeamCapacity().execute(context.getDataWarehouseConnection(), rds, 
   					                           context.getODSSchemaName(), 
                                                      context.getCALMSchemaName(), 
                                                      context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), 
                                                      true, 
                                                      time, 
                                                      resourceId,
                                                      modifiedSince,
                                                      logger,
                                                      context.getDbVendor(),
                                                      getInternalDataWarehouseService());
                }
            } catch(Exception e) {
                successful = false;
                // Any error ends the whole loop; the finally block still records the failure and
                // sends a notification before the wrapped exception reaches the caller.
                throw new TeamRepositoryException(e);
            } finally {

				// Runs on success, failure and early return alike, saving this pass's start time
				// together with the success flag.
				DataWarehouseFunctions.setModifiedSince(context.getDataWarehouseConnection(),
						context.getConfigSchemaName(),
						successful,
						startTime,
						resourceId);

                EtlLoggingUtil.logEtlJobFinished(logger, getDisplayName(), successful);

                if (!successful) {
                    getInternalDataWarehouseService().sendSnapshotFailureNotification(resourceId);
                }
            }
        }
        // Returns true when no resource groups are configured, because the loop body never runs.
        return successful;
    }

    @Override
    public IRemoteSnapshotService.Precedence getPrecedence() {
        return IRemoteSnapshotService.Precedence.high;
    }

    /**
     * Returns the ids of the data collector properties required to use this class
     *
     */
    @Override
	protected String[] getXDCIds() {
        return new String[]{XDC_CONFIGURATION_PROPERTY_ID};
    }

    @Override
	protected String[] getResourceCategories() {
        // Only resources in this category are handled by this service.
        return new String[]{RESOURCE_CATEGORY};
    }
    
	private IInternalDataWarehouseService getInternalDataWarehouseService() {
		// Fetched on each call rather than cached; used both for bulk moves and for failure
		// notifications.
		return (IInternalDataWarehouseService)getService(IInternalDataWarehouseService.class);
	}
    
    private Status doBulkDataMove(final Connection dataWarehouseConnection, 
    		                      final String odsSchema, 
    		                      final String calmSchema, 
    		                      final String resourceGroupId,
    		                      final Log logger,
    		                      final IInternalDataWarehouseService dwService) throws TeamRepositoryException {
    	
    	// Without the APT_SNAPSHOT descriptor the move is not attempted; fail makes the caller
    	// skip both TeamCapacity runs and leave the migration version unchanged.
    	ISnapshotDescriptor aptDescriptor = getDataWarehouseService().fetchSnapshotDescriptor(IInternalDataWarehouseService.ProviderType.local, "APT_SNAPSHOT");
    	if (aptDescriptor == null) {
    		return Status.fail;
    	}
    	// A final copy so the anonymous runnable below can capture it.
    	final ISnapshotDescriptor aptDesc = aptDescriptor;
   		
    	
    	// The runnable runs against a local transaction connection, and its returned object is
    	// cast back to Status.
    	return ((Status)getDataWarehouseService()
        .getTransactionRunner(IInternalDataWarehouseService.ProviderType.local)
        .read(new ITransactionRunner.IRunnable(){

			public Object run(Connection connection) throws TeamRepositoryException {
				TeamCapacityBulkMove m = new TeamCapacityBulkMove();
				// Reads through the transaction connection and the warehouse connection passed in.
				boolean successful = m.execute(dataWarehouseConnection,
					                           connection,
					                           odsSchema, 
					                           calmSchema, 
					                           resourceGroupId,
					                           logger,
					                           aptDesc,
					                           getInternalDataWarehouseService());
				
				long selected = m.getSelected();
				
				// For example, success with 0 rows selected gives nodata, success with 5 rows
				// gives pass, and any failure gives fail whatever the count.
				return successful ? (selected == 0 ? Status.nodata : Status.pass) : Status.fail;
			}}));
    }
}
