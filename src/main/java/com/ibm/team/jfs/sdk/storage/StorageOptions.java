package com.ibm.team.jfs.sdk.storage;

public class StorageOptions {

	/**
	 * Shared instance with public mutable fields. Every ResourceInfo built with null options uses
	 * it, so assigning its fields changes behaviour for all of them.
	 */
	public static final StorageOptions DEFAULT = new StorageOptions();

	/**
	 * Each factory returns a new instance with exactly one option set. Combine several with and().
	 */
	public static StorageOptions createNewVersionMappings(ConfigurationContext configurationContext) {
		StorageOptions options = new StorageOptions();
		options.createNewVersionMappings = configurationContext;		
		return options;
	}

	public static StorageOptions deleteHistory() {
		StorageOptions options = new StorageOptions();
		options.deleteHistory = true;		
		return options;
	}

	public static StorageOptions fetchLastRevision() {
		StorageOptions options = new StorageOptions();
		options.fetchLastRevision = true;		
		return options;
	}
	
	public static StorageOptions fetchRevision(String sot) {
		StorageOptions options = new StorageOptions();
		options.fetchRevision = sot;		
		return options;
	}

	public static StorageOptions fetchWithContent() {
		StorageOptions options = new StorageOptions();
		options.fetchWithContent = true;		
		return options;
	}

	public static StorageOptions handleExceptions(ExceptionHandler exceptionHandler) {
		StorageOptions options = new StorageOptions();
		options.handleExceptions = exceptionHandler;		
		return options;
	}
	
	/*
	 * When enabled the resource content is fetched otherwise
	 * the storage service will just return the properties of the resource.
	 */
	public boolean fetchWithContent = false;
	

	/*
	 * When enabled retrieves the last committed revision of the resource.
	 */
	public boolean fetchLastRevision = false;
	
	/*
	 * Fetches a specific revision of the resource.
	 */
	public String fetchRevision = null;

	/*
	 * When enabled deletes all records of the entry.
	 */
	public boolean deleteHistory = false;
	
	/*
	 * Generates mappings for all new versions of the resource.
	 */
	public ConfigurationContext createNewVersionMappings = null;

	/*
	 * Bulk implementation may choose to ignore exceptions using this handle;
	 */	
	public ExceptionHandler handleExceptions;

	/**
	 * Builds a new instance and leaves both inputs unchanged. Booleans are OR'd. For reference
	 * fields, this side's value wins when non-null, otherwise that side's is used. For example,
	 * fetchRevision("a").and(fetchLastRevision()) yields fetchRevision "a" with fetchLastRevision
	 * true. A null argument throws NullPointerException.
	 */
	public StorageOptions and(StorageOptions that) {
		StorageOptions options = new StorageOptions();
		options.createNewVersionMappings = (this.createNewVersionMappings != null)?this.createNewVersionMappings:that.createNewVersionMappings;
		options.deleteHistory  = this.deleteHistory || that.deleteHistory;
		options.fetchLastRevision = this.fetchLastRevision || that.fetchLastRevision;
		options.fetchRevision = (this.fetchRevision != null)?this.fetchRevision:that.fetchRevision;
		options.fetchWithContent = this.fetchWithContent || that.fetchWithContent;
		options.handleExceptions = (this.handleExceptions != null)?this.handleExceptions:that.handleExceptions;
		return options;
	}
}
