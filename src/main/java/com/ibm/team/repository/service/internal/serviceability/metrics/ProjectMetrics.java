/*
 * Publishes one JMX MBean per project, named by the project's UUID under a fixed type key, and
 * keeps it in step with the latest project data. On WebSphere, createAndUpdateMBeans unregisters
 * and re-registers each bean, and records in mbeansRegistered the name the server reported back.
 * Elsewhere it writes new attribute values into an existing bean, or registers a new one. cleanup
 * clears that record and removes beans by type pattern.
 */
package com.ibm.team.repository.service.internal.serviceability.metrics;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetrics;
import com.ibm.team.repository.service.internal.serviceability.jmx.ProjectMetricsMBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectMetrics extends AbstractApplicationMetrics {
	
	private static final Logger LOG = LoggerFactory.getLogger(ProjectMetrics.class);

	/**
	 * Maps the requested name to the name returned by registerMBean; filled only on the WebSphere
	 * path.
	 */
	private Map<ObjectName, ObjectName> mbeansRegistered = new HashMap<ObjectName, ObjectName>();
	
	public ProjectMetrics(String domain) {
		super(domain);
	}
	
	/**
	 * True if the recorded server-side name for this key is registered, or the requested name
	 * itself is.
	 */
	public boolean isRegistered(ObjectName name, MBeanServer server) {
		if ((mbeansRegistered.containsKey(name) && server.isRegistered(mbeansRegistered.get(name)))
				|| server.isRegistered(name)) {
			return true;
		} else {
			return false;
		}
	}
	public void createAndUpdateMBeans(List<ProjectData> projectData) {
		// Null or empty input changes nothing; beans from earlier calls stay registered.
		if (projectData == null || projectData.isEmpty()) {
			return;
		}
		MBeanServer server = getMBeanServer();
		for (ProjectData projD : projectData) {
			String value = projD.getProjectUUID();
			// e.g. domain "d" and UUID "u1" give
			// "d:type=com.ibm.team.foundation.project.metrics,name=u1"; the UUID is used as given,
			// not normalized.
			String name = getDomain() + ":type=" + "com.ibm.team.foundation.project.metrics" + ",name=" + value;
			ObjectName objectName = createObjectName(name);

			/*
			 * On WebSphere, unregister the MBean registered earlier under this name, then register a new one.
			 */
			if (isWebSphere()) {
				if (isRegistered(objectName, server)) {
					try {
						// The recorded server-side name is the one unregistered; a failure is only
						// logged, and the record is dropped anyway.
						unregister(server, mbeansRegistered.get(objectName));
					} catch (MBeanRegistrationException | InstanceNotFoundException e) {
						LOG.warn("MBean Exception occured", e);
					}
					mbeansRegistered.remove(objectName);
				}

				ProjectMetricsMBean newBean = new ProjectMetricsMBean(objectName);
				newBean.setData(projD);
				ObjectName registeredObjectName = null;
				try {
					// The returned ObjectInstance carries the name the server used, which can
					// differ from the requested one; it stays null if registration fails.
					registeredObjectName = server.registerMBean(newBean, objectName).getObjectName();		
				} catch (InstanceAlreadyExistsException | MBeanRegistrationException | NotCompliantMBeanException e) {
					LOG.warn("MBean Exception occured", e);
				}
				mbeansRegistered.put(objectName, registeredObjectName);
			} else {
				try {
					// An existing bean keeps its registration and only has its attributes
					// rewritten; any listed exception is logged and the loop goes on to the next
					// project.
					if (server.isRegistered(objectName)) {
						// update the attributes of the existing MBean
						server.setAttributes(objectName, ProjectMetricsMBean.getData(projD));
					} else {
						ProjectMetricsMBean newBean = new ProjectMetricsMBean(objectName);
						newBean.setData(projD);
						server.registerMBean(newBean, objectName);
					}
				} catch (InstanceAlreadyExistsException e) {
					LOG.error("MBean already exists for the active service",e);
				} catch (MBeanRegistrationException e) {
					LOG.error("Unable tor register the MBean for active services",e);
				} catch (NotCompliantMBeanException e) {
					LOG.error("The MBean is not compliant",e);
				} catch (InstanceNotFoundException e) {
					LOG.error("The MBean is not found",e);
				} catch (ReflectionException e) {
					LOG.error("ReflectionException",e);
				}
			}
		}
	}

	public void cleanup(){
		String mbeanStr = getDomain() + ":type=" + "com.ibm.team.foundation.project.metrics";

		/*
		 * On WebSphere, forget the MBeans recorded as registered earlier.
		 */
		if (isWebSphere()) {
			// Keys are copied to an array first, so entries can be removed without iterating the
			// live key set.
			ObjectName[] beans = mbeansRegistered.keySet().toArray(new ObjectName[mbeansRegistered.size()]);
			for (int i=0; i<beans.length; i++) {
				try {
					mbeansRegistered.remove(beans[i]);
				} catch (Exception e) {
					LOG.warn("Could not unregister mbean", e);
				}
			}
		}

		// The trailing ",*" matches every name in this domain with this type key, so the beans of
		// all projects fall under one pattern.
		internalCleanup(mbeanStr + ",*");
		LOG.warn("MBean unregistered");
	}
}
