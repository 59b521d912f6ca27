package com.ibm.team.integration.lqe.lib.kvstore.utils;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;

import java.util.Collection;

/**
 * Interface used by scrubbing service to condense key-value pairs. It will be used if an object exists that 
 * provide for combining a list of key value pairs into a single key-value pair.  
 *
 */
public interface IKVPCondenser {
	/**
	 * Given a list of key-value pairs it returns a single key-value pair combining them 
	 * @param kvps the list of key value pairs
	 * @return the condensed key-value pair
	 */
	KeyValuePair condense(Collection<KeyValuePair> kvps) throws Exception;
}
