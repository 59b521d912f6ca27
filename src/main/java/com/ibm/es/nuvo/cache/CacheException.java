package com.ibm.es.nuvo.cache;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;

/**
 * Any sort of exception that needs to propagate from the ObjectCache should
 * be an instance of this class or some subclass of it
 *
 */
public class CacheException extends ExtendedException {
	private static final String copyright = "Example Confidential OCO Source Materials 5724-R21 \u00a9 Copyright Example Company  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";
    private static final long serialVersionUID = -5907807973199637973L;

    ///////////////////////
    ///  constructors   ///
    ///////////////////////
    
	/**
	 * Instantiates a new cache exception.
	 * 
	 * @param msg the msg
	 */
	public CacheException (Message msg)
    {
	    // ObjectCache uses this for a null name and for a missing loader, both reported as keyed
	    // messages.
	    super (msg);
    }

	/**
	 * Instantiates a new cache exception.
	 * 
	 * @param msg the msg
	 * @param t the t
	 */
	public CacheException (Message msg, Throwable t)
    {
	    // Keeps the cause, so a loader's own exception stays in the chain, as ObjectCache.get
	    // does.
	    super (msg, t);
    }

	/**
	 * Instantiates a new cache exception.
	 * 
	 * @param msg the msg
	 * @param t the t
	 */
	public CacheException (String msg, Throwable t)
    {
	    // Plain text form, for callers without a message key.
	    super (msg, t);
    }

	/**
	 * Instantiates a new cache exception.
	 * 
	 * @param message the message
	 */
	public CacheException (String message)
    {
	    super (message);
    }

	/**
	 * Instantiates a new cache exception.
	 * 
	 * @param cause the cause
	 */
	public CacheException (Throwable cause)
    {
	    // Wraps another failure, letting code above the cache catch one type.
	    super (cause);
    }
}
