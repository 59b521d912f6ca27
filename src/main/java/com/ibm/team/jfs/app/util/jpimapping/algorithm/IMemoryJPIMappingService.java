package com.ibm.team.jfs.app.util.jpimapping.algorithm;

import com.ibm.team.jfs.app.util.jpimapping.JPIMappingException;
import com.ibm.team.jfs.app.util.jpimapping.URIPair;

import java.util.List;

/**
 * JPI mappings held in memory. Each mapping is a pair of a JPI (its source) and the URL it is
 * served at (its target).
 */
public interface IMemoryJPIMappingService {

	/**
	 * Maps the JPI to the URL, in place of any mapping the JPI had.
	 *
	 * @return the changes made, for the caller to make in its store as well
	 */
	IPersistentUriPairOperations addPair(String jpi, String url) throws JPIMappingException;

	/**
	 * Adds the mappings in their order, as {@link #addPair(String, String)} does each.
	 *
	 * @return the changes made, for the caller to make in its store as well
	 */
	IPersistentUriPairOperations addPairs(List<URIPair> pairs) throws JPIMappingException;

	boolean hasMappings() throws JPIMappingException;

	String jpiToUrl(String jpi) throws JPIMappingException;

	String urlToJpi(String url) throws JPIMappingException;

	/**
	 * @return the mappings held, in the order they were added
	 */
	List<URIPair> getAllInternalMappings() throws JPIMappingException;

	/**
	 * Drops all mappings held in memory.
	 */
	void clear();

	String getMappingsEtag() throws JPIMappingException;

	String getMappingsLastModified() throws JPIMappingException;
}
