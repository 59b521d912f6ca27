/*
 * Shared constants for storage path strings.
 */
package com.ibm.team.jfs.storage.service;

public interface StorageConstants { 
	public static final String STORAGE_SEGMENT = "storage/";
	/**
	 * Resolves to /jazz/storage/, so changing STORAGE_SEGMENT changes both constants.
	 */
	public static final String STORAGE_LOCATION = "/jazz/" + STORAGE_SEGMENT;
}
