// Stand-in for com.cognos.developer.schemas.bibus._3.ParameterCapabilityEnum of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * What a report parameter allows.
 */
public final class ParameterCapabilityEnum extends EnumValue {

	public static final ParameterCapabilityEnum optional = new ParameterCapabilityEnum("optional"); //$NON-NLS-1$

	private ParameterCapabilityEnum(String value) {
		super(value);
	}
}
