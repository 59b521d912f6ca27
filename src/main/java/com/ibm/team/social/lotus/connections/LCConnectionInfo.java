/*
 * Adapts an LCConnector to the ConnectionInfo2 interface: URL, credentials and logged-in user are
 * read from the connector on each call, and the server type is a fixed string.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.contentlibrary.ConnectionInfo2;
import com.ibm.team.social.common.contentlibrary.SiteCredentials;

public class LCConnectionInfo implements ConnectionInfo2 {

	private LCConnector	_connector;

	public LCConnectionInfo(LCConnector connector) {
		this._connector = connector;
	}

	public final String getUrl() {
		return this._connector.getSiteUrl();
	}

	public final SiteCredentials getCredentials() {
		return this._connector.getCredentials();
	}

	public final String getServerType() {
		return "LotusConnections";
	}

	public final String getLoggedInUserId() throws Exception {
		return this._connector.getLoggedInUserId();
	}

}
