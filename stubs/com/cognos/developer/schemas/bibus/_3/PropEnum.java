// Stand-in for com.cognos.developer.schemas.bibus._3.PropEnum of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * The properties a content query asks for.
 */
public final class PropEnum extends EnumValue {

	public static final PropEnum searchPath = new PropEnum("searchPath"); //$NON-NLS-1$
	public static final PropEnum storeID = new PropEnum("storeID"); //$NON-NLS-1$
	public static final PropEnum hidden = new PropEnum("hidden"); //$NON-NLS-1$
	public static final PropEnum disabled = new PropEnum("disabled"); //$NON-NLS-1$
	public static final PropEnum data = new PropEnum("data"); //$NON-NLS-1$
	public static final PropEnum dataType = new PropEnum("dataType"); //$NON-NLS-1$

	private PropEnum(String value) {
		super(value);
	}
}
