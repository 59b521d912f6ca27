/*
 * Thrown by ObjectCache.put when the name is already in the cache index, with a message naming the
 * key and the cache. Because it extends CacheException, callers that catch CacheException also
 * catch this case.
 */
package com.ibm.es.nuvo.cache;

import com.ibm.es.nuvo.common.Message;

/**
 * Thrown when an object with the given name is already in the cache.
 *
 */
public class ObjectExistsException extends CacheException {

    private static final String copyright = "Example Confidential OCO Source Materials 5724-R21 \u00a9 Copyright Example Company  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";
    private static final long serialVersionUID = -3752348427517448453L;

    ///////////////////////
    ///  constructors   ///
    ///////////////////////
    public ObjectExistsException (Message msg)
    {
	    super (msg);
    }

    /**
     * Passes both the message and the underlying cause up to CacheException.
     */
    public ObjectExistsException (Message msg, Throwable t)
    {
	    super (msg, t);
    }

}
