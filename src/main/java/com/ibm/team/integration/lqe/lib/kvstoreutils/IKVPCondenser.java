package com.ibm.team.integration.lqe.lib.kvstoreutils;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;

import java.util.Collection;

/**
 * Merges a bucket of pairs into one pair. ScrubberUtils calls it once per node-and-hour bucket.
 */
public interface IKVPCondenser {

    /**
     * Condense one or more key-value pairs into a single instance.
     * 
     * @param kvps
     *            , a list of key-value pairs
     * @return one key-value pair representing all of the items condensed into
     *         one
     */
    public KeyValuePair condense(Collection<KeyValuePair> kvps) throws Exception;
}
