// Stand-in for com.cognos.developer.schemas.bibus._3.BaseParameter of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * A parameter a report takes, as the report service describes it.
 */
public class BaseParameter {

	private final String name;
	private final ParameterCapabilityEnum[] capabilities;

	BaseParameter(String name, ParameterCapabilityEnum[] capabilities) {
		this.name = name;
		this.capabilities = capabilities.clone();
	}

	public String getName() {
		return name;
	}

	public ParameterCapabilityEnum[] getCapabilities() {
		return capabilities.clone();
	}
}
