// Stand-in for the asset identification of the asset manager's client API (the host program of the
// asset policies), which no registry serves.
package com.ibm.ram.client;

/**
 * What identifies an asset: its GUID and its version.
 */
public class AssetIdentification {

	private final String guid;
	private final String version;

	public AssetIdentification(String guid, String version) {
		this.guid = guid;
		this.version = version;
	}

	public String getGUID() {
		return guid;
	}

	public String getVersion() {
		return version;
	}
}
