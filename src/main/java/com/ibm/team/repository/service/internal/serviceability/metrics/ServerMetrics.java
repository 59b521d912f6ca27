/*
 * Publishes a single JMX MBean describing the server, named by its build id. Each call clears
 * every earlier bean of this type through cleanup, then registers a fresh bean. This way a changed
 * build id does not leave a bean under the old name.
 */
package com.ibm.team.repository.service.internal.serviceability.metrics;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetrics;
import com.ibm.team.repository.service.internal.serviceability.ServerInformationData;
import com.ibm.team.repository.service.internal.serviceability.jmx.ServerMetricsMBean;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerMetrics extends AbstractApplicationMetrics {
	
	private static final Logger LOG = LoggerFactory.getLogger(ServerMetrics.class);
										
	public ServerMetrics(String domain) {
		super(domain);
	}

	public void createAndUpdateMBeans(ServerInformationData serverInfoData) {
		// Runs first, so even the bean for the same build id is removed before re-registration.
		cleanup();
		MBeanServer server = getMBeanServer();
		// serverInfoData must not be null; there is no check, and by this point cleanup has
		// already run.
		String value = serverInfoData.getBuildId();
		value = subWhiteSpaceAndColonWithUnderscoreAndLowercase(value);
		String name = getDomain() + ":type=" + "com.ibm.team.foundation.server.metrics" + ",name=" + value;
		ObjectName objectName = createObjectName(name);
		ServerMetricsMBean newBean = new ServerMetricsMBean(objectName);
		newBean.setData(serverInfoData);
		try {
			// After cleanup this name is normally free; the check covers a bean that is still
			// registered.
			if (server.isRegistered(objectName)) {
				server.unregisterMBean(objectName);
			}
			server.registerMBean(newBean, objectName);
		} catch (InstanceAlreadyExistsException e) {
			LOG.warn("MBean already exists for the active service",e);
		} catch (MBeanRegistrationException e) {
			LOG.error("Unable tor register the MBean for active services",e);
		} catch (NotCompliantMBeanException e) {
			LOG.error("The MBean is not compliant",e);
		} catch (InstanceNotFoundException e) {
			LOG.warn("The MBean is not found",e);
		}
	}

	public void cleanup(){
		// The ",*" pattern covers every name key under this type.
		String mbeanStr = getDomain() + ":type=" + "com.ibm.team.foundation.server.metrics" + ",*";
		internalCleanup(mbeanStr);
	}
}
