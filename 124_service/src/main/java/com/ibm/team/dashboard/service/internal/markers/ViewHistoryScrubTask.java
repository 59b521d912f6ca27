/*
 * Periodically asks the view history service to scrub markers, passing it a value read from a
 * configuration property. runTask fetches the service on each run, calls scrubMarkers and logs the
 * returned count; stopExecuting fetches the same service and forwards a stop request to it. If the
 * service lookup returns null, runTask logs an error and stopExecuting does nothing.
 */
package com.ibm.team.dashboard.service.internal.markers;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.repository.service.IInterruptibleAsynchronousTask;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
	* Task that scrubs resource marker info.
	*/
@AwareOfApplicationMigrationMode
public class ViewHistoryScrubTask extends AbstractAutoScheduledTask implements IAsynchronousTask, IInterruptibleAsynchronousTask {

			/**
			 * Ten seconds counted in milliseconds, unlike MINUTE and HOUR, which count seconds.
			 */
			private static final int TEN_SECONDS = 10000;
			/**
			 * HOUR works out to 60 * 60 = 3600.
			 */
			private static final long MINUTE = 60;
			private static final long HOUR = 60 * MINUTE;
			
			private final Log LOG = LogFactory.getLog(getClass());

			private final String TASK_ID  = "ResourceMarkersScrubTask";
			private final String MAX_ENTRIES_PROP_NAME ="ResourcesMarkersScrub" ;
			
			@Override
				public String getTaskId() {
						return TASK_ID;
				}

			/**
				* Runs every 3600 seconds (1 hour)
				*/
			@Override
			public long getFixedDelay() {
				return (1 * HOUR);
			}
			
			
			@Override
			public int shouldKillAfter() {
				return TEN_SECONDS;
			}

			@Override
			public void stopExecuting() {
					IViewHistoryService markerService = (IViewHistoryService) getService(IViewHistoryService.class);
					if (markerService != null) {
							LOG.debug("Request to stop scrubbing markers...");
							markerService.stopExecuting();
					}					
			}

			@Override
			protected void runTask() throws TeamRepositoryException {
				
				// Read on every run, so a changed property applies from the next run.
				long maxEntriesVal = getLongConfigProperty(MAX_ENTRIES_PROP_NAME);
					IViewHistoryService markerService = (IViewHistoryService) getService(IViewHistoryService.class);
					if (markerService != null) {
							LOG.debug("Scrubbing markers...");
							long numScrubbed = markerService.scrubMarkers(maxEntriesVal);
							// Zero or negative counts are not logged.
							if (numScrubbed > 0)
									LOG.debug("Successfully scrubbed " + numScrubbed + " markers");
					} else 
							LOG.error("Cannot get instance of IViewHistoryService");
			}

}
