// Stand-in for com.cognos.developer.schemas.bibus._3.Option of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * An option of a request: a name from one of the option enumerations and a value.
 */
public abstract class Option {
}
