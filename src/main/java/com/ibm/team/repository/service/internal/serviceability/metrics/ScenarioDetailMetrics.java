/*
 * Publishes one JMX MBean per scenario instance, keyed by its instance id. createAndUpdateMBeans
 * calls cleanup before anything else, so each call replaces the full set of scenario beans.
 * cleanup builds a pattern for this type key and hands it to the inherited cleanup helper.
 */
package com.ibm.team.repository.service.internal.serviceability.metrics;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetrics;
import com.ibm.team.repository.service.internal.serviceability.ScenarioData;
import com.ibm.team.repository.service.internal.serviceability.jmx.ScenarioDetailMetricsMBean;

import java.util.List;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScenarioDetailMetrics extends AbstractApplicationMetrics{

	private static final Logger LOG = LoggerFactory.getLogger(ScenarioDetailMetrics.class);

	public ScenarioDetailMetrics(String domain) {
		super(domain);
	}

	public void createAndUpdateMBeans(List<ScenarioData> scenarioData) {
		// Cleaning up before the null check means a null or empty list removes every scenario
		// bean.
		cleanup();
		if (scenarioData == null || scenarioData.isEmpty()) {
			return;
		}
		MBeanServer server = getMBeanServer();
		for (ScenarioData scenData : scenarioData) {
			String value = scenData.getScenarioInstanceId();
			// The instance id goes through the inherited name helper before it is used as the name
			// key.
			value = subWhiteSpaceAndColonWithUnderscoreAndLowercase(value);
			String name = getDomain() + ":type=" + "com.ibm.team.foundation.scenariodetails.metrics" + ",name=" + value;
			ObjectName objectName = createObjectName(name);

			ScenarioDetailMetricsMBean newBean = new ScenarioDetailMetricsMBean (objectName);
			newBean.setData(scenData);
			try {
				// Two scenarios whose ids give the same name cannot both be registered: the later
				// unregisters the earlier and replaces it.
				if (server.isRegistered(objectName)) {
					server.unregisterMBean(objectName);
				}
				// Registration failures are logged per scenario, and the loop continues with the
				// next one.
				server.registerMBean(newBean, objectName);
			} catch (InstanceAlreadyExistsException e) {
				LOG.warn("MBean already exists for the scenario",e);
			} catch (MBeanRegistrationException e) {
				LOG.error("Unable tor register the MBean for scenario details",e);
			} catch (NotCompliantMBeanException e) {
				LOG.error("The MBean is not compliant",e);
			} catch (InstanceNotFoundException e) {
				LOG.warn("The MBean is not found",e);
			}
		}
	}

	public void cleanup(){
		// The ",*" pattern matches all names under this type key, whatever their name value.
		String mbeanStr = getDomain() + ":type=" + "com.ibm.team.foundation.scenariodetails.metrics" + ",*";
		internalCleanup(mbeanStr);
	}
}
