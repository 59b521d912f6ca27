// Stand-in for com.cognos.developer.schemas.bibus._3.Sort of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * A sort order of a content query.
 */
public class Sort {
}
