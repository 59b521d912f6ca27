// Stand-in for com.ibm.ram.client.RAMAsset of the asset manager's client API (the host program of the
// asset policies), which no registry serves. Only the members the program calls.
package com.ibm.ram.client;

/**
 * An asset of the asset manager, known by its identification (GUID and version).
 */
public class RAMAsset {

	private final AssetIdentification identification;

	public RAMAsset(String guid, String version) {
		this.identification = new AssetIdentification(guid, version);
	}

	public AssetIdentification getIdentification() {
		return identification;
	}
}
