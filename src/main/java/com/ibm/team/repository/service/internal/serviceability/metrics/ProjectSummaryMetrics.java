/*
 * Publishes a single JMX MBean holding repository-wide project counts, under one fixed name. On
 * WebSphere, createAndUpdateMBeans unregisters any earlier bean and registers a fresh one,
 * recording in mbeansRegistered the name the server reported back. Elsewhere it rewrites the
 * attributes of the existing bean, or registers it the first time. cleanup clears the record and
 * removes beans by type pattern.
 */
package com.ibm.team.repository.service.internal.serviceability.metrics;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetrics;
import com.ibm.team.repository.service.internal.serviceability.jmx.ProjectSummaryMetricsMBean;

import java.util.HashMap;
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

public class ProjectSummaryMetrics extends AbstractApplicationMetrics {

	private static final Logger LOG = LoggerFactory.getLogger(ContributorsMetrics.class);

	/**
	 * Maps the requested name to the name returned by registerMBean; used only on the WebSphere
	 * path, and holds at most one entry because only one name is ever built.
	 */
	private Map<ObjectName, ObjectName> mbeansRegistered = new HashMap<ObjectName, ObjectName>();

	public ProjectSummaryMetrics(String domain) {
		super(domain);
	}

	/**
	 * True if the recorded server-side name is registered, or the requested name itself is.
	 */
	public boolean isRegistered(ObjectName name, MBeanServer server) {
		if ((mbeansRegistered.containsKey(name) && server.isRegistered(mbeansRegistered.get(name)))
				|| server.isRegistered(name)) {
			return true;
		} else {
			return false;
		}
	}
	public void createAndUpdateMBeans(ProjectSummaryData projSummaryData) {
		// Null input leaves the current bean and its values as they were.
		if (projSummaryData == null) {
			return;
		}
		MBeanServer server = getMBeanServer();
		String value = "project_summary_metrics";
		// e.g. domain "d" gives
		// "d:type=com.ibm.team.foundation.projects.metrics,name=project_summary_metrics", the same
		// name on every call.
		String name = getDomain() + ":type=" + "com.ibm.team.foundation.projects.metrics" + ",name=" + value;
		ObjectName objectName = createObjectName(name);

		/*
		 * On WebSphere, unregister the MBean registered earlier under this name, then register a new one.
		 */
		if (isWebSphere()) {
			if (isRegistered(objectName, server)) {
				try {
					// Unregisters by the recorded server-side name; a failure is only logged, and
					// the record is dropped regardless.
					unregister(server, mbeansRegistered.get(objectName));
				} catch (MBeanRegistrationException | InstanceNotFoundException e) {
					LOG.warn("MBean Exception occured", e);
				}
				mbeansRegistered.remove(objectName);
			}

			ProjectSummaryMetricsMBean newBean = new ProjectSummaryMetricsMBean(objectName);
			newBean.setData(projSummaryData);
			ObjectName registeredObjectName = null;
			try {
				// The returned ObjectInstance gives the name actually used; it stays null if
				// registration throws.
				registeredObjectName = server.registerMBean(newBean, objectName).getObjectName();		
			} catch (InstanceAlreadyExistsException | MBeanRegistrationException | NotCompliantMBeanException e) {
				LOG.warn("MBean Exception occured", e);
			}
			mbeansRegistered.put(objectName, registeredObjectName);
		} else {
			try {
				// Rewriting attributes keeps the already registered bean instead of replacing it;
				// each exception type is only logged.
				if (server.isRegistered(objectName)) {
					// update the attributes of the existing MBean
					server.setAttributes(objectName, ProjectSummaryMetricsMBean.getData(projSummaryData));
				} else {
					ProjectSummaryMetricsMBean newBean = new ProjectSummaryMetricsMBean(objectName);
					newBean.setData(projSummaryData);
					server.registerMBean(newBean, objectName);
				}
			} catch (MBeanRegistrationException e) {
				LOG.error("Unable tor register the MBean for counters",e);
			} catch (InstanceNotFoundException e) {
				LOG.error("Unable tor find the MBean for counters",e);
			} catch (InstanceAlreadyExistsException e) {
				LOG.error("MBean already exists for counters",e);
			} catch (NotCompliantMBeanException e) {
				LOG.error("The MBean is not compliant",e);
			} catch (ReflectionException e) {
				LOG.error("ReflectionException",e);
			}
		}
	}

	public void cleanup(){
		String mbeanStr = getDomain() + ":type=" + "com.ibm.team.foundation.projects.metrics";

		/*
		 * On WebSphere, forget the MBeans recorded as registered earlier.
		 */
		if (isWebSphere()) {
			// Keys are copied to an array first, so entries can be removed while looping.
			ObjectName[] beans = mbeansRegistered.keySet().toArray(new ObjectName[mbeansRegistered.size()]);
			for (int i=0; i<beans.length; i++) {
				try {
					mbeansRegistered.remove(beans[i]);
				} catch (Exception e) {
					LOG.warn("Could not unregister mbean", e);
				}
			}
		}

		// The trailing ",*" matches this type key whatever the name key, so the one summary bean
		// is covered.
		internalCleanup(mbeanStr + ",*");
		LOG.warn("MBean unregistered");
	}
}
