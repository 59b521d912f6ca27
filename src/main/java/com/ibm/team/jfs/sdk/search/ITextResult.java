package com.ibm.team.jfs.sdk.search;

/**
 * One match handed to an ITextCollector. getKind decides which fields apply: getName may be null
 * for a baseline result.
 */
public interface ITextResult {
	
	/**
	 * getStorageAreaName is non-null whenever the kind is STORAGE_AREA.
	 */
	public static enum Kind {
		/**
		 * Result item is about a baseline.
		 */
		BASELINE,
		/**
		 * Result item is about a repository version tree object.
		 */
		RESOURCE,
		/**
		 * Result item is about a storage area.
		 */
		STORAGE_AREA
	};
	
	/**
	 * Gives absolute JFS server URI of the entity which is subject of this result.
	 */
	public String getSubjectUri();

    /**
     * Gets the name of this resource  as text.
     * @return name of the resource as text. may return null, if search result is of kind baseline.
     */
    public String getName();
    
    /**
     * Gets the error string.
     * @return the error string (if any), or null.
     */
    public String getConfigError();
    
    /**
     * Returns the indexing error string.
     */
    public String getSyntaxError();

    /**
     * Gets the score of this result.
     * @return score for the given result
     */
    public float getScore();
    
    /**
     * Returns kind of entities this result is about.
     */
    public Kind getKind();
    
    /**
     * Indicates which storage area contains the item that matched the query.
     * This method returns a non-null value if the getKind() method returns Kind.STORAGE_AREA.
     */
    public String getStorageAreaName(); 
}
