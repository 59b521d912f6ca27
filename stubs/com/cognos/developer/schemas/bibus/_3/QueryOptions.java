// Stand-in for com.cognos.developer.schemas.bibus._3.QueryOptions of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * The options of a content query (the defaults).
 */
public class QueryOptions {
}
