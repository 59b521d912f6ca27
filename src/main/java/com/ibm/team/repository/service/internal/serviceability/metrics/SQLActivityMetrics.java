/*
 * Publishes one JMX MBean per SQL query data point, keyed by the point's hash. Each call to
 * createAndUpdateMBeans first runs cleanup, so the registered beans always reflect only the latest
 * list. cleanup passes a pattern covering every bean of this type to the inherited cleanup helper.
 */
package com.ibm.team.repository.service.internal.serviceability.metrics;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetrics;
import com.ibm.team.repository.service.internal.db.util.QueryDataPoint;
import com.ibm.team.repository.service.internal.serviceability.jmx.SQLActivityMetricsMBean;

import java.util.List;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQLActivityMetrics extends AbstractApplicationMetrics {
	
	private static final Logger LOG = LoggerFactory.getLogger(SQLActivityMetrics.class);

	public SQLActivityMetrics(String domain) {
		super(domain);
	}
	
	public void createAndUpdateMBeans(List<QueryDataPoint> dataPoints) {
		// Runs before the null check, so a null or empty list leaves no SQL activity beans at all.
		cleanup();
		if (dataPoints == null || dataPoints.size() == 0) {
			return;
		}
		MBeanServer server = getMBeanServer();
		for (QueryDataPoint dataPoint : dataPoints) {
			String value = dataPoint.getHash();
			// The hash goes through the inherited name helper before it becomes the name key.
			value = subWhiteSpaceAndColonWithUnderscoreAndLowercase(value);
			String name = getDomain() + ":type=" + "com.ibm.team.foundation.sqlActivity.metrics" + ",name=" + value;
			ObjectName objectName = createObjectName(name);

			SQLActivityMetricsMBean newBean = new SQLActivityMetricsMBean(objectName);
			newBean.setData(dataPoint);
			try {
				// If two data points produce the same name, the later one unregisters the earlier
				// and takes its place.
				if (server.isRegistered(objectName)) {
					server.unregisterMBean(objectName);
				}
				server.registerMBean(newBean, objectName);
			} catch (InstanceAlreadyExistsException e) {
				LOG.warn("MBean already exists for the SQL activity",e);
			} catch (MBeanRegistrationException e) {
				LOG.error("Unable tor register the MBean for SQL activity",e);
			} catch (NotCompliantMBeanException e) {
				LOG.error("The MBean is not compliant",e);
			} catch (InstanceNotFoundException e) {
				LOG.warn("The MBean is not found",e);
			}
		}
	}

	public void cleanup() {
		String mbeanStr = getDomain() + ":type=" + "com.ibm.team.foundation.sqlActivity.metrics" + ",*";
		internalCleanup(mbeanStr);
	}

}
