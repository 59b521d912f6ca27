package com.ibm.team.repository.service.internal.serviceability;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.db.util.QueryDataPoint;
import com.ibm.team.repository.service.internal.db.util.QueryStatistics;
import com.ibm.team.repository.service.internal.db.util.QueryStatisticsCollector;
import com.ibm.team.repository.service.internal.distributed.IClusterMemberService;
import com.ibm.team.repository.service.internal.serviceability.metrics.SQLActivityMetrics;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Periodically collects SQL query statistics over a configurable time interval.
 * The collected read, write and other statements are exposed through the SqlActivity MBeans.
 */
@AwareOfApplicationMigrationMode
public class SQLActivityMetricsTask extends AbstractAutoScheduledTask{

	private SQLActivityMetrics sqlActivityMetrics = null;
	private static final Logger LOGGER = LoggerFactory.getLogger(SQLActivityMetricsTask.class);
	private final static String TASK_ID = "SQLActivityMetricsTask";


	/**
	 * These constants represent the configuration property key for various configuration parameters.
	 */
	// This boolean property specifies if the SQL Activity MBeans should be activated or not.
	public static final String ENABLESQLACTIVITYMETRICSMBEAN ="SQLActivityMetricsTask.enableSQLActivityMetricsMBean";
	// This long determines the time interval in seconds for which the activity metrics are collected.
	public static final String TIMEINTERVALTOCAPTURESQLACTIVITY ="SQLActivityMetricsTask.timeIntervalToCaptureSQLActivity";
	// This integer determines the maximum number of SQL statements to return per statement type (read, write, other).
	public static final String MAXSQLSTATEMENTSTORETURN = "SQLActivityMetricsTask.maxSQLStatementsToReturn";




	@Override
	public String getTaskId() {
		return TASK_ID;
	}

	@Override
	protected void activate() {	
		super.activate();
	}


	@Override
	protected void runTask() throws TeamRepositoryException {

		// Get values from the config, creating MBeans only if the config property is enabled
		Map<String, Boolean> configProperties = new HashMap<String, Boolean>(1) ;
		configProperties.put(ENABLESQLACTIVITYMETRICSMBEAN, getBooleanConfigProperty(ENABLESQLACTIVITYMETRICSMBEAN));
		updateSQLActivityMetrics(configProperties);
	}


	/**
	 * @param configProperties - Based on the value of the config properties this method either creates MBeans containing SQL activity metrics
	 * or clears them up if the config setting is false.
	 * @throws TeamRepositoryException 
	 */
	private void updateSQLActivityMetrics(Map<String, Boolean> configProperties) throws TeamRepositoryException {

		String applicationIdentifier = getApplicationIdentifier();

		// When enabled, the metrics holder is created once and reused by later runs. When
		// disabled, it is cleaned up and set to null, so a later enable builds a new one.
		if (configProperties.get(ENABLESQLACTIVITYMETRICSMBEAN)) {
			if (sqlActivityMetrics == null) {
				sqlActivityMetrics = new SQLActivityMetrics(applicationIdentifier);
			}

			Long duration = getLongConfigProperty(TIMEINTERVALTOCAPTURESQLACTIVITY);
			// Set to between 180 and 300 seconds
			if (duration != null && duration > 300L) {
				duration = 300L;
			} else if (duration == null || duration < 180L) {
				duration = 180L;
			}

			Integer maxRowsPerType = getIntegerConfigProperty(MAXSQLSTATEMENTSTORETURN);
			// Set max rows per type to between 25 and 100
			if (maxRowsPerType != null && maxRowsPerType > 100) {
				maxRowsPerType = 100;
			} else if (maxRowsPerType == null || maxRowsPerType < 25) {
				maxRowsPerType = 25;
			}
			// The collector is reached only through static calls, so turning it on and resetting
			// it affects every user of it. The earlier collecting flag is saved here, and the
			// finally block restores it and resets again, even after an interruption.
			boolean save = QueryStatisticsCollector.isCollecting();
			ArrayList<QueryDataPoint> result = new ArrayList<QueryDataPoint>(1);
			try {
				QueryStatisticsCollector.setCollecting(true);
				QueryStatisticsCollector.reset();
				// The task thread blocks for the whole window. For example, 180 seconds becomes a
				// 180000 ms sleep.
				Thread.sleep(duration * 1000);
				QueryStatistics stats = QueryStatisticsCollector.getData();
				// Read, write and other points are copied into one list, type by type, and each
				// loop has its own counter.
				Set<QueryDataPoint> points = stats.getRead();
				int i = 0;
				for (Iterator itr = points.iterator(); itr.hasNext();) {
					QueryDataPoint next = (QueryDataPoint) itr.next();
					result.add(next);
					if (i++ == maxRowsPerType) {
						break;
					}
				}
				points = stats.getWrite();
				i = 0;
				for (Iterator itr = points.iterator(); itr.hasNext();) {
					QueryDataPoint next = (QueryDataPoint) itr.next();
					result.add(next);
					if (i++ == maxRowsPerType) {
						break;
					}
				}
				points = stats.getOther();
				i = 0;
				for (Iterator itr = points.iterator(); itr.hasNext();) {
					QueryDataPoint next = (QueryDataPoint) itr.next();
					result.add(next);
					if (i++ == maxRowsPerType) {
						break;
					}
				}
			} catch (InterruptedException e) {
				LOGGER.error("The SQLActivityMetricsTask background task thread was interrupted");
			} finally {
				QueryStatisticsCollector.setCollecting(save);
				QueryStatisticsCollector.reset();
			}
			// The MBeans are updated even after an interruption, with whatever points were copied
			// before it. That may be none.
			sqlActivityMetrics.createAndUpdateMBeans(result);
		} else {
			// Disabled so cleanup if necessary
			if (sqlActivityMetrics != null) {
				sqlActivityMetrics.cleanup();
				sqlActivityMetrics = null;
			}
		}
	}

	/**
	 * @return URL-defined application instance identifier
	 */
	private String getApplicationIdentifier() throws TeamRepositoryException {
		String result = null;
		try {
			IClusterMemberService clusterMemberService = getService(IClusterMemberService.class);
			URL url =new URL(getPublicRepositoryURL());
			// The identifier is built from host, port and trimmed path, plus the node id in a
			// cluster. A URL with no explicit port gives -1 as its port.
			result ="_"+url.getHost()+"_"+url.getPort()+"_"+UriUtil.trimSlashes(url.getPath());
			if (clusterMemberService.getIsInCluster()) {
				result += "_"+clusterMemberService.getNodeId();
			}
			//Replace spaces and colons with underscores
			result = result.replaceAll("[ :]", "_");
			return result;
		} catch (MalformedURLException e) {
			LOGGER.error("Could not get application identifier",e);
			// A malformed public URL ends the run before any collection starts.
			throw new TeamRepositoryException(e);
		}
	}

}
