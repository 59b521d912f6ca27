/*
 * Declares the shape of a work item action: a constructor and native run, isVisible and isEnabled
 * methods that each take ActionParameters, which pair a working copy with an ActionSpec.
 */
package com.ibm.team.workitem.web.ui2.internal.action;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxyClient;

@Stub
public class AbstractAction extends DojoObject {
		
	/**
	 * The constructor body is empty, so the parameters are not kept in Java; each native method
	 * receives them again.
	 */
	public AbstractAction (ActionParameters parms)
	{
		// empty
	}

	public static class ActionParameters extends DojoObject{
		public WorkItemProxyClient workingCopy;
		public ActionSpec actionSpec;
	}

	public static class ActionSpec extends DojoObject{
		public String id;
		public String action;
		public String label;
		public String iconContext;
		public Object parameter;
	}
	
	public static class DeleteParameters extends DojoObject{
		public String[] itemIds;
		public String[] ids;
	}

	public native void run (ActionParameters parms);
	
	public native boolean isVisible (ActionParameters parms);
	
	public native boolean isEnabled (ActionParameters parms);
}
