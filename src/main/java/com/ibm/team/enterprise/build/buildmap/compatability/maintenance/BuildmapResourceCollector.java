/*
 * Collects resource names whose embedded build definition UUID is in a given set of deleted
 * definitions. acceptResource is called once per name during a scan, and it reads the UUID from a
 * fixed position in that name. The matching names are then available from getToDelete.
 */
package com.ibm.team.enterprise.build.buildmap.compatability.maintenance;

import com.ibm.team.jfs.sdk.storage.IResourceCollector;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;

/** Collects the buildmap resources that belong to deleted build definitions */
public class BuildmapResourceCollector implements IResourceCollector {
	/**
	 * Holds the caller's set itself; the constructor does not copy it.
	 */
	public Set<UUID> deletedBuildDefs;
	protected List<String> toDelete = new ArrayList<String>();
	private Log logger;
	

	public BuildmapResourceCollector(Set<UUID> deletedBuildDefinitionUUIDs, Log logger) {
		this.deletedBuildDefs = deletedBuildDefinitionUUIDs;
		this.logger = logger;
	}
	
	/**
	 * Always returns true, so the scan continues over every resource; only matching names are
	 * added to toDelete.
	 */
	public boolean acceptResource(String name) {
		UUID bd = extractBuildDefinitionUUID(name);
		if (bd != null && deletedBuildDefs.contains(bd))
			toDelete.add(name);
		return true;
	}

	// Resource names hold the buildable file UUID followed by the build definition UUID
	private int prefixLength = "_buildableFileUUID=".length() + 23 + 
	                "_buildDefinitionUUID=".length();
	
	/**
	 * The UUID starts at offset 63 (19 + 23 + 21) and is 23 characters long, so the name needs at
	 * least 86 characters; a shorter name or text that does not parse logs a warning and yields
	 * null.
	 */
	private UUID extractBuildDefinitionUUID(String name) {
		if (name.length() >= prefixLength + 23) {
			try {
				return UUID.valueOf(name.substring(prefixLength, prefixLength + 23));
			} catch (IllegalArgumentException e) {}
		}
		
		if (logger != null)
			logger.warn("Was unable to extract Build Definition UUID from buildmap " + name);
		return null;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<String> getToDelete() {
		return toDelete;
	}
}
