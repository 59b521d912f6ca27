package com.ibm.team.workitem.web.cache.internal;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.util.JSMap;

/**
 * The cache type exposes a set of static methods that enable interacting with the
 * Jazz client cache.
 */
@Stub
public class Cache
{
	/**
	 * The class is used to contain the parameters for the method {@link #getAllItems}
	 *
	 */
	public static class GetAllItemsParameters
	{
		/**
		 * A list of artifact selectors: only artifacts that have these selector are valid.
		 */
		@SuppressWarnings("unused")
		public String[] filterAttributes;

		/**
		 * A list of additional artifact selectors: only artifacts that have all these selector are valid.
		 */
	    @SuppressWarnings("unused")
		public String[] filterSelectors;

	    /**
		 * A list of artifact selectors: only artifacts that do not have all these selectors are valid
		 */
	    @SuppressWarnings("unused")
		public String[] excludeSelectors;

	    /**
		 * A map of the view history URIs to item proxies
		 */
	    @SuppressWarnings("unused")
		public JSMap<ItemProxy> cacheMap;
	}

	/**
	 * Stub declarations only: the Jazz client cache supplies these at runtime, so Java code gets
	 * just the signatures.
	 */
	public static native void removeItem(String uri);
	public static native void addItem(String id, Object item);
	public static native Object getItem(String uri);
	public static native Object getItemByItemId(String id);
	/**
	 * Callers cast the result to a proxy array type, so filterAttributes must select only items of
	 * that type.
	 */
	public static native Object[] getAllItems(GetAllItemsParameters params);
}
