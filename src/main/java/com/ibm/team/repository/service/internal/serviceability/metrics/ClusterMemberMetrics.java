package com.ibm.team.repository.service.internal.serviceability.metrics;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetrics;
import com.ibm.team.repository.service.internal.dto.ClusterMemberDTO;
import com.ibm.team.repository.service.internal.serviceability.jmx.ClusterMemberMetricsMBean;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ClusterMember Metrics class
 *
 */
public class ClusterMemberMetrics extends AbstractApplicationMetrics {

	private static final Logger LOG = LoggerFactory.getLogger(ClusterMemberMetrics.class);

	public ClusterMemberMetrics(String domain) {
		super(domain);
	}

	/**
	 * Creates MBeans for cluster member data
	 *
	 * @param memberData the cluster members to expose
	 */
	public void createAndUpdateMBeans(ClusterMemberDTO[] memberData) {
		//Cleanup the MBeans from JMX if there are any pre-existing
		cleanup();
		// Cleanup runs before this check, so a null or empty array still goes through it and no
		// member beans from an earlier call remain.
		if(memberData == null || memberData.length == 0)
			return;
		//There are cluster members, create MBeans
		MBeanServer server = getMBeanServer();
		for (ClusterMemberDTO data : memberData) {
			//The MBean mapping for each cluster member is made up of Node Id
			String name = data.getHumanReadableNodeId();
			//Clean up the name to replace any whitespace or ':' with '_' and make all characters lower case
			name = subWhiteSpaceAndColonWithUnderscoreAndLowercase(name);
			// Members whose node IDs match after substitution share one ObjectName, and the later
			// one replaces the earlier.
			String mbeanStr = getDomain() + ":type=" + "com.ibm.team.foundation.clusterMemberData.metrics" + ",name=" + name;
			ObjectName objectName = createObjectName(mbeanStr);
			ClusterMemberMetricsMBean newbean = new ClusterMemberMetricsMBean(objectName);
			//Set the cluster member metrics data on the MBean
			newbean.setData(data);
			// A failure is logged per member and the loop goes on, so one bad member does not stop
			// the rest.
			try {
				// Replacing a bean of the same name avoids InstanceAlreadyExistsException. That
				// exception is still caught in case the name is registered between this check and
				// registerMBean.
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
		// The trailing ",*" makes this an ObjectName pattern matching every cluster member bean in
		// the domain, whatever its name key.
		String mbeanStr = getDomain() + ":type=" + "com.ibm.team.foundation.clusterMemberData.metrics" + ",*";
		internalCleanup(mbeanStr);
	}
}
