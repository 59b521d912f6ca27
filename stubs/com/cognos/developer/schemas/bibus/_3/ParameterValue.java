// Stand-in for com.cognos.developer.schemas.bibus._3.ParameterValue of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * The values given for one report parameter.
 */
public class ParameterValue {

	private String name;
	private ParmValueItem[] value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ParmValueItem[] getValue() {
		return value;
	}

	public void setValue(ParmValueItem[] value) {
		this.value = value;
	}
}
