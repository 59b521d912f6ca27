/*
 * Keeps a two-way map between friendly names and metadata names, so each can be looked up from the
 * other; both lookups return null for an unknown name.
 */
package com.ibm.team.enterprise.systemdefinition.ui.util;

import java.util.HashMap;

/**
 * Maps between friendly names and metadata names.
 */
public class MetadataAssociations {

	private final HashMap<String, String> fFriendlyToMetadataMap;
	private final HashMap<String, String> fMetadataToFriendlyMap;

	/**
	 * Constructor
	 */
	public MetadataAssociations() {
		fFriendlyToMetadataMap = new HashMap<String, String>();
		fMetadataToFriendlyMap = new HashMap<String, String>();
	}

	public void associate(String friendly, String metadata) {
		fFriendlyToMetadataMap.put(friendly, metadata);
		// Re-associating a friendly name with new metadata leaves the old metadata's entry in the
		// reverse map.
		fMetadataToFriendlyMap.put(metadata, friendly);
	}

	public String getFriendly(String metadata) {
		return fMetadataToFriendlyMap.get(metadata);
	}

	public String getMetadata(String friendly) {
		return fFriendlyToMetadataMap.get(friendly);
	}
}
