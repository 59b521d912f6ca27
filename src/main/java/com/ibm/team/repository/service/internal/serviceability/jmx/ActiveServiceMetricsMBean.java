/*
 * Exposes one running service call as a JMX metrics bean: setData copies each non-null field of an
 * ActiveServiceDTO into the inherited attribute map under the key constants declared here.
 */
package com.ibm.team.repository.service.internal.serviceability.jmx;

import com.ibm.team.repository.common.serviceability.AbstractApplicationMetricsMBean;
import com.ibm.team.repository.service.internal.dto.ActiveServiceDTO;

import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveServiceMetricsMBean extends AbstractApplicationMetricsMBean {

	/**
	 * Attribute keys under which setData stores the service's values.
	 */
	public static final String SCENARIO_NAME = "Scenario_Name";
	public static final String SCENARIO_ID = "Scenario_Id";
	public static final String SERVICE_NAME = "Service_Name";
	public static final String SERVICE_ID = "Service_ID";
	public static final String START_TIME = "Start_Time";
	public static final String SERVICE_METHOD = "Service_Method";
	public static final String USER_NAME = "User_Name";
	public static final String USER_ID = "User_Id";
	public static final String THREAD_NAME = "Thread_Name";
	public static final String THREAD_ID = "Thread_Id";

	private static final Logger LOG = LoggerFactory.getLogger(ActiveServiceMetricsMBean.class);

	public ActiveServiceMetricsMBean(ObjectName name) {
		super(name);
	}

	/**
	 * A null field is skipped, so its key keeps whatever value it held before, or stays absent.
	 * Calling setData again with a newer DTO therefore overwrites only the fields that are set.
	 */
	public void setData(ActiveServiceDTO serviceData) {
		String scenarioId = serviceData.getScenarioID();
		if (scenarioId != null) {
			map.put(SCENARIO_ID, scenarioId);
		}

		String serviceName = serviceData.getService();
		if (serviceName != null) {
			map.put(SERVICE_NAME, serviceName);
		}
		String serviceId = serviceData.getServiceId();
		if (serviceId != null) {
			map.put(SERVICE_ID, serviceId);
		}

		String scenarioName = serviceData.getScenarioName();
		if (scenarioName != null) {
			map.put(SCENARIO_NAME, scenarioName);
		}
		// Start time, and below it thread id, are stored as Long objects; every other value goes
		// in as a String.
		Long startTime = serviceData.getStartTime();
		if (startTime != null) {
			map.put(START_TIME, startTime);
		}

		String method = serviceData.getMethod();
		if (method != null) {
			map.put(SERVICE_METHOD, method);
		}

		String userName = serviceData.getUserName();

		if (userName != null) {
			map.put(USER_NAME, userName);
		}
		String userId = serviceData.getUserId();

		if (userId != null) {
			map.put(USER_ID, userId);
		}
		Long threadId = serviceData.getThreadId();

		if (threadId != null) {
			map.put(THREAD_ID, threadId);
		}
		String threadName = serviceData.getThreadName();

		if (threadName != null) {
			map.put(THREAD_NAME, threadName);
		}
	}
}
