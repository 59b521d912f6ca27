// Stand-in for com.cognos.developer.schemas.bibus._3.FormatEnum of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * How a form field of the logon header is encoded.
 */
public final class FormatEnum extends EnumValue {

	public static final FormatEnum not_encrypted = new FormatEnum("not_encrypted"); //$NON-NLS-1$

	private FormatEnum(String value) {
		super(value);
	}
}
