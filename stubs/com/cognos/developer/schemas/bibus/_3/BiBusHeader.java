// Stand-in for com.cognos.developer.schemas.bibus._3.BiBusHeader of the reporting server's SDK (its SOAP
// API), which no registry serves. The server itself is a plain stand-in: ReportingServer.
package com.cognos.developer.schemas.bibus._3;

/**
 * The header of each request and reply of the SOAP API: authentication and session.
 */
public class BiBusHeader {

	private CAM cam;
	private HdrSession hdrSession;

	public CAM getCAM() {
		return cam;
	}

	public void setCAM(CAM cam) {
		this.cam = cam;
	}

	public HdrSession getHdrSession() {
		return hdrSession;
	}

	public void setHdrSession(HdrSession hdrSession) {
		this.hdrSession = hdrSession;
	}
}
