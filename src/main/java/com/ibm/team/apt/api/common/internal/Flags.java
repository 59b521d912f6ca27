package com.ibm.team.apt.api.common.internal;

import com.ibm.jdojo.lang.DojoObject;

/**
 * Bit masks combined with |. Each constant owns one distinct bit, so the next free one is 1 << 10.
 */
public final class Flags extends DojoObject {

	public static final int NONE = 0;
	public static final int REFERENCES_ONLY = 1 << 0;
	public static final int FULL_ITEM = 1 << 1;
	public static final int TRACE_CALLS = 1 << 2;
	public static final int LOCAL_STORE_ENABLE = 1 << 3;
	public static final int LOCAL_STORE_DEBUG = 1 << 4;
	public final static int STOP_PIGGY_BACKING = 1 << 5;
	/**
	 * instruction to the backend to make the service return state handle
	 */
	public final static int STATE_HANDLE = 1 << 6;

	/**
	 * instruction to the backend to make the service be able to do on demand children loading
	 */
	public final static int DELAYED_CHILDREN_LOADING = 1 << 7;
	
	/**
	 * instruction to the backend to make the service be able to do on demand children loading of work items already in place
	 */
	public final static int DELAYED_INPLACED_CHILDREN_LOADING = 1 << 8;
	
	
	/**
	 * Restricted scope loading causes the items in the server response to have a restricted scope of attributes:
	 * iteration and team area attributes for all plan items in the response. features and their children in the request
	 * scope get their parent in the response and their children up to the first element along the way for which
	 * isScheduledAsGroup() returns true.
	 */
	public final static int RESTRICTED_SCOPE_LOADING = 1 << 9;
	
	
	
	/**
	 * All bits of flag must be present, so a combined mask needs every bit. flag NONE (0) always
	 * returns true.
	 */
	public static boolean isSet(int flags, int flag) {
		return (flags & flag) == flag;
	}

	public static boolean isNotSet(int flags, int flag) {
		return !isSet(flags, flag);
	}
}
