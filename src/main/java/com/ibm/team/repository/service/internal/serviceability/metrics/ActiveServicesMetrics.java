package com.ibm.team.repository.service.internal.serviceability.metrics;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetrics;
import com.ibm.team.repository.service.internal.dto.ActiveServiceDTO;
import com.ibm.team.repository.service.internal.serviceability.jmx.ActiveServiceMetricsMBean;

import java.util.List;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Active Services Metric class
 *
 */
public class ActiveServicesMetrics extends AbstractApplicationMetrics {

	private static final Logger LOG = LoggerFactory.getLogger(ActiveServicesMetrics.class);

	public ActiveServicesMetrics(String domain) {
		super(domain);
	}

	/**
	 * Creates MBeans for active services
	 *
	 * @param activeServices the active services to expose
	 */
	public void createAndUpdateMBeans(List<ActiveServiceDTO> activeServices) {
		//Cleanup the MBeans from JMX if there are any pre-existing
		cleanup();
		// Cleanup runs before this check, so a null or empty list still goes through it and no
		// beans of this type from an earlier call remain.
		if(activeServices == null || activeServices.isEmpty())
			return;
		//There are active services, create MBeans
		MBeanServer server = getMBeanServer();
		for (ActiveServiceDTO activeService : activeServices) {
			//The MBean mapping for each active service is made up of ScenarioID_ServiceName
			String name = activeService.getScenarioID() + "_" + activeService.getServiceId();
			//Clean up the scenario name to replace any whitespace or ':' with '_' and make all characters lower case
			name = subWhiteSpaceAndColonWithUnderscoreAndLowercase(name);
			// The name key comes from scenario ID and service ID after substitution. Two services
			// that end up with the same text share one ObjectName, and the later one replaces the
			// earlier.
			String mbeanStr = getDomain() + ":type=" + "com.ibm.team.foundation.activeService.metrics" + ",name=" + name;
			ObjectName objectName = createObjectName(mbeanStr);
			ActiveServiceMetricsMBean newbean = new ActiveServiceMetricsMBean(objectName);
			//Set the active service metrics data on the MBean
			newbean.setData(activeService);
			// A failure is logged per bean and the loop goes on, so one bad entry does not stop
			// the rest.
			try {
				// Replacing a bean of the same name avoids InstanceAlreadyExistsException. That
				// exception is still caught below in case the name is registered between this
				// check and registerMBean.
				if(server.isRegistered(objectName)) { //Already registered, then unregister
					server.unregisterMBean(objectName);
				}
				server.registerMBean(newbean, objectName);
			}catch (InstanceAlreadyExistsException e) {
				LOG.warn("MBean already exists for the active service", e);
			} catch (MBeanRegistrationException e) {
				LOG.error("Unable tor register the MBean for active services", e);
			} catch (NotCompliantMBeanException e) {
				LOG.error("The MBean is not compliant", e);
			} catch (InstanceNotFoundException e) {
				LOG.warn("The MBean is not found", e);
			}
		}

	}

	public void cleanup() {
		// The trailing ",*" makes this an ObjectName pattern matching every bean of this type in
		// the domain, whatever its name key.
		String mbeanStr = getDomain() + ":type=" + "com.ibm.team.foundation.activeService.metrics" + ",*";
		internalCleanup(mbeanStr);
	}
}
