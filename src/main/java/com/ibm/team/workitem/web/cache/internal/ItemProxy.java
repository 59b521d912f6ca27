/*
 * Declares, as a stub, the client-side proxy for cached items, whose methods are native and run in
 * JavaScript. The nested classes only carry arguments: listeners are added and removed by
 * attribute path, and values are read through a path held in GetValueArgs. Counts of use rise
 * through incrementUseCount and fall through decrementUseCount. isNew and isChanged report the
 * item's edit state, which the cache filters on.
 */
package com.ibm.team.workitem.web.cache.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.rtc.foundation.api.common.IStatus;

@Stub
public class ItemProxy extends DojoObject
{

	public static class ItemProxyCallbackParameters
	{
		public String[] attributePath;
		public String value;
		public Object caller;
		public ItemProxy workingCopy;
		public IStatus validationStatus;
		public Object attributeValue;
	}
	
	public static class ProxyRefreshParams
	{
		
	}
	
	public static class AddListenerParameters
	{
		public String[] path;
		public String event;
		public Object listener;
		public String functionName;
	}
	
	public static class RemoveListenerParameters
	{
		public Object listener;
		public String[] path;
	}
	
	public static class ItemProxyListenerEvents
	{
		public static final String ON_CHANGE = "onchange";
	}
	
	public native void addListener(AddListenerParameters params);
	public native void removeListener(RemoveListenerParameters params);
	public native void decrementUseCount(boolean doRemove);
	public native boolean isNew();
	public native boolean isChanged(); 
	/**
	 * Returned as Object; CacheUtil compares it to a URI's id or timestamp, or turns it into a
	 * string and strips query prefixes.
	 */
	public native Object getCacheId();
	public native void incrementUseCount();
	public native int getUseCount();
	@SuppressWarnings("unused")
	public native void refreshObject(ProxyRefreshParams params);
	public native int getId();
	public native Object getValue(GetValueArgs args);
	public native void setValue(WorkItemProxy.SetValueArgs args);
	public native String getMenuLabel();
	public native String getMenuIconUri();
	public static interface IItemProxyCallback extends IJSFunction
	{
		void invoke(ItemProxyCallbackParameters callbackParams);
	}
	
	public static class GetValueArgs
	{
		/**
		 * Attribute names walked in order, e.g. {"attributes", "workItemType", "label"}, which
		 * CacheUtil uses to read a work item's type label.
		 */
		public String[] path;

		public GetValueArgs()
		{
		}

		public GetValueArgs(String[] path)
		{
		}
	}
	
	public static class GetLinkValueArgs extends GetValueArgs
	{
		public boolean isSource;
		public Object defaultValue;
	}
}
