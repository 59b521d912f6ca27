// Stand-in for com.cognos.developer.schemas.bibus._3.QueryRequest of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * One content query: a search path expression, the properties to return and the options.
 */
public class QueryRequest {

	private String search;
	private PropEnum[] properties;
	private QueryOptions options;

	public void setSearch(String search) {
		this.search = search;
	}

	public void setProperties(PropEnum[] properties) {
		this.properties = properties.clone();
	}

	public void setOptions(QueryOptions options) {
		this.options = options;
	}

	String getSearch() {
		return search;
	}
}
