// Stand-in for com.cognos.developer.schemas.bibus._3.BaseClass of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * An object of the content store: its search path, store id and whether it is hidden or disabled.
 */
public abstract class BaseClass {

	private final StringProp searchPath;
	private final StringProp storeID;
	private final BooleanProp hidden;
	private final BooleanProp disabled;

	BaseClass(String searchPath, String storeID, boolean hidden, boolean disabled) {
		this.searchPath = new StringProp(searchPath);
		this.storeID = new StringProp(storeID);
		this.hidden = new BooleanProp(hidden);
		this.disabled = new BooleanProp(disabled);
	}

	public StringProp getSearchPath() {
		return searchPath;
	}

	public StringProp getStoreID() {
		return storeID;
	}

	public BooleanProp getHidden() {
		return hidden;
	}

	public BooleanProp getDisabled() {
		return disabled;
	}
}
