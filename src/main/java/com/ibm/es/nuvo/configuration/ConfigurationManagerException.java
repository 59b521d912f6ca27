package com.ibm.es.nuvo.configuration;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;

/**
 * The search engine's configuration could not be read or saved.
 */
public class ConfigurationManagerException extends ExtendedException {

	private static final long serialVersionUID = 1L;

	public ConfigurationManagerException(Message message) {
		super(message);
	}
}
