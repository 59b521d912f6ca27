package com.ibm.team.vvc.shared.core.models.events;

/**
 * Wraps a configuration event.
 * 
 */
public class GlobalConfigurationEvent {
		
	/**
	 * Holds the event exactly as given: no copy is made and null is accepted. Changes to the
	 * wrapped event are therefore visible through this wrapper.
	 */
	private ConfigurationEvent configurationEvent;
	/**
	 * Constructs a new instance wrapping the given configuration event.
	 * 
	 * @param configurationEvent
	 *            the internal DTO for configuration event
	 */
	public GlobalConfigurationEvent(ConfigurationEvent configurationEvent) {
		this.configurationEvent = configurationEvent;
	}

	/**
	 * Returns the actual DTO for the configuration event.
	 * 
	 * @return the DTO for configuration event
	 */
	public ConfigurationEvent getConfigurationEvent() {
		return configurationEvent;
	}
}
