package com.ibm.team.repository.client;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.MQTTBrokerConfigDTO;

/**
 * Asks the repository for the MQTT broker its clients publish live messages to.
 */
public interface IMQTTInfoClientLibrary {

	/**
	 * The URLs of the broker the repository is configured with; a URL that is not configured
	 * is null or empty.
	 */
	public MQTTBrokerConfigDTO getMQTTBrokerInfo() throws TeamRepositoryException;
}
