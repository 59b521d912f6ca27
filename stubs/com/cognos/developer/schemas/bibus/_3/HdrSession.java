// Stand-in for com.cognos.developer.schemas.bibus._3.HdrSession of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * The session part of the request header: the logon's form fields.
 */
public class HdrSession {

	private FormFieldVar[] formFieldVars;

	public void setFormFieldVars(FormFieldVar[] formFieldVars) {
		this.formFieldVars = formFieldVars.clone();
	}
}
