/*
 * Holds the injected MQTT, retained-MQTT, REST client and configuration services in protected
 * fields that subclasses read, and decides cluster membership from them. isInCluster checks three
 * things in order: whether the repository provisioning property is set, whether the JTS URL
 * setting is absent, and whether the disable switch is on. Any of these yields false; otherwise
 * the answer is whether an MQTT service is present and reports its broker available. Because
 * isInCluster reads configService directly, the configuration service must be set before it is
 * called.
 */
package com.ibm.team.jfs.app.distributed.internal;

import com.ibm.team.jfs.app.config.IConfigurationPropertiesService;
import com.ibm.team.jfs.app.distributed.IDistributedDataService;
import com.ibm.team.jfs.app.distributed.IDistributedRestClientService;
import com.ibm.team.jfs.app.distributed.IMqttService;
import com.ibm.team.jfs.app.distributed.IRetainedMqttService;
import com.ibm.team.jfs.app.distributed.NodeIdUtil;

public abstract class AbstractDistributedDataService implements IDistributedDataService {


	private static final String JTS_URL = "com.ibm.team.repository.server.jts.url";
	/**
	 * Evaluated once when the class loads, so setting the provisioning system property later has
	 * no effect on isInCluster.
	 */
	private static final boolean isRepotoolsRunning = System.getProperty("com.ibm.team.repository.provision.context.path") != null;


	protected boolean isDistributedDataDisabled() {
		// Boolean.getBoolean reads a system property and is true only when its value equals "true"
		// ignoring case; an absent or any other value gives false.
		return Boolean.getBoolean("disable.cluster.distributed.objects");
	}


	protected IMqttService mqttService = null;

	protected IRetainedMqttService retainedMqttService = null;

	protected IDistributedRestClientService restService = null;

	protected IConfigurationPropertiesService configService = null;


	@Override
	public final boolean isInCluster() {
		if (isRepotoolsRunning) {
			return false;
		}

		if (configService.getString(JTS_URL) == null) {
			return false;
		}

		if (isDistributedDataDisabled()) {
			return false;
		}

		// A missing MQTT service counts as not clustered rather than as an error.
		return mqttService == null ? false : mqttService.isBrokerAvailable();
	}


	@Override
	public void setMqttService(IMqttService mqttService) {
		this.mqttService = mqttService;
	}


	@Override
	public void unsetMqttService(IMqttService mqttService) {
		this.mqttService = mqttService;
	}

	@Override
	public void setRetainedMqttService(IRetainedMqttService retainedMqttService) {
		this.retainedMqttService = retainedMqttService;
	}


	@Override
	public void unsetRetainedMqttService(IRetainedMqttService retainedMqttService) {
		this.retainedMqttService = retainedMqttService;
	}

	@Override
	public synchronized void setRestService(IDistributedRestClientService restService) {
		this.restService = restService;
	}

	public synchronized IDistributedRestClientService getRestService(IDistributedRestClientService restService) {
		return this.restService;
	}

	@Override
	public void unsetRestService(IDistributedRestClientService restService) {
		this.restService = restService;
	}


	@Override
	public void setConfigService(IConfigurationPropertiesService configService) {
		this.configService = configService;
	}


	@Override
	public void unsetConfigService(IConfigurationPropertiesService configService) {
		this.configService = configService;
	}

	@Override
	public String humanReadableNodeId() {
		return NodeIdUtil.getHumanReadableNodeId();
	}

}
