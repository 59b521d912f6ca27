// Stand-in for com.cognos.developer.schemas.bibus._3.FormFieldVar of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * One field of the logon header (e.g. CAMUsername, CAMNamespace), with its value and encoding.
 */
public class FormFieldVar {

	private String name;
	private String value;
	private FormatEnum format;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setFormat(FormatEnum format) {
		this.format = format;
	}
}
