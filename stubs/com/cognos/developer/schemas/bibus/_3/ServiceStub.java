// Stand-in for the common part of the client stubs of the reporting server's SDK (its SOAP API),
// which no registry serves.
package com.cognos.developer.schemas.bibus._3;

import com.cognos.org.apache.axis.AxisFault;
import com.cognos.org.apache.axis.client.Stub;
import com.cognos.org.apache.axis.message.SOAPHeaderElement;

/**
 * A service of the in-process {@link ReportingServer}: each request must carry the logon header
 * (biBusHeader), which the reply carries back.
 */
abstract class ServiceStub extends Stub {

	static final String BIBUS_NS = "http://developer.cognos.com/schemas/bibus/3/"; //$NON-NLS-1$
	static final String BIBUS_HDR = "biBusHeader"; //$NON-NLS-1$

	final ReportingServer server;

	ServiceStub(ReportingServer server) {
		this.server = server;
	}

	/** Refuses a request without the logon header; else answers with the header. */
	void logon() throws AxisFault {
		Object header = getHeaderValue(BIBUS_NS, BIBUS_HDR);
		if (!(header instanceof BiBusHeader) || ((BiBusHeader) header).getCAM() == null) {
			throw new AxisFault("Not logged on: the request has no biBusHeader"); //$NON-NLS-1$
		}
		setResponseHeaders(new SOAPHeaderElement(BIBUS_NS, BIBUS_HDR, header));
	}
}
