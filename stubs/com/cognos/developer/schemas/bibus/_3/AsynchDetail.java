// Stand-in for com.cognos.developer.schemas.bibus._3.AsynchDetail of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * A detail of a reply of the report service.
 */
public abstract class AsynchDetail {
}
