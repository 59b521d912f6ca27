package com.ibm.team.jfs.sdk.storage;

import com.ibm.team.jfs.sdk.common.JfsException;

/**
 * A storage area is itself a resource, so it also has uri, revision and date properties.
 */
public interface IStorageArea extends IResource {
	/**
	 * getRdfLiteral is the lower-cased constant name, so renaming a constant changes its literal.
	 * For example, TEXT gives "text".
	 */
	static enum Indexer {
		ALL, NONE, RDF, TEXT;

		public String getRdfLiteral() {
			return name().toLowerCase();
		}
	}

	static enum HistoryMode {
		SINGLE, NONE;

		public String getRdfLiteral() {
			return name().toLowerCase();
		}
	}
	
	/**
	 * @return The frontside URL
	 * @throws JfsException 
	 */
	String getFrontsideUrl() throws JfsException;

	/**
	 * Returns the indexer used
	 */
	public Indexer getIndexer() throws JfsException;

	/**
	 * Set the indexer
	 */
	void setIndexer(Indexer indexer);

	/**
	 * Narrows the inherited return type, so a storage area's predecessor is always typed as a
	 * storage area.
	 */
	public IStorageArea getPredecessor();
	
	/**
	 * Returns the history mode used
	 * @throws JfsException 
	 */
	HistoryMode getHistoryMode() throws JfsException;

	/**
	 * @param frontsideUrl The frontside URL
	 */
	void setFrontsideUrl(String frontsideUrl);

	/**
	 * Set the history mode
	 * @param historyMode
	 */
	void setHistoryMode(HistoryMode historyMode);

	/**
	 * Set the system indexer of the storage area.
	 * 
	 * @param indexer The system indexer.
	 */
	void setSystemIndexer(Indexer indexer);

	/**
	 * @return The system indexer.
	 * @throws JfsException 
	 */
	Indexer getSystemIndexer() throws JfsException;

}
