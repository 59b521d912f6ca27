// Stand-in for com.cognos.developer.schemas.bibus._3.RunOptionEnum of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * The names of the options of a report run.
 */
public final class RunOptionEnum extends EnumValue {

	public static final RunOptionEnum saveOutput = new RunOptionEnum("saveOutput"); //$NON-NLS-1$
	public static final RunOptionEnum outputFormat = new RunOptionEnum("outputFormat"); //$NON-NLS-1$
	public static final RunOptionEnum prompt = new RunOptionEnum("prompt"); //$NON-NLS-1$
	public static final RunOptionEnum xslURL = new RunOptionEnum("xslURL"); //$NON-NLS-1$

	private RunOptionEnum(String value) {
		super(value);
	}
}
