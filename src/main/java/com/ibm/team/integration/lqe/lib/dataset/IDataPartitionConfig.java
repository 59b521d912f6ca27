package com.ibm.team.integration.lqe.lib.dataset;

/**
 * Configuration of a data partition. This defines what data is included in the partition. A
 * partition may be defined by a STARQL CONSTRUCT.
 *
 */
public interface IDataPartitionConfig {

	/**
	 * Returns the name of the dataset this partition is forced into. This is relative to the root folder of tdb indexes
	 */
	String getName();

	/**
	 * Returns the location of the TDB partition for this dataset.
	 */
	String getTdbLocation();

	/**
	 * Returns the location to store the lucene directory for text indexing containing only content relevant
	 * to the partition
	 */
	String getTextIndexLocation();

	/**
	 * Returns the STARQL ASK filter expression which determines whether or not an indexed graph
	 * should be included in a partition
	 */
	String getAskFilter();

	/**
	 * Returns the STARQL CONSTRUCT which is executed across the entire indexed dataset and used
	 * to construct the partition index data for the given graph
	 */
	String getConstructTransformer();

	/**
	 * Returns whether or not to include admin content (eg. prefixes, etc) in the partition index
	 * data
	 */
	boolean includeVocabularies();

	/**
	 * Returns whether or not to copy the data from the source graph which matched the filter
	 */
	boolean copySourceGraph();

}
