/*
 * Holds a single WorkbenchProxy created in the constructor and returned by getWorkbench.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.lang.DojoObject;

/**
 * Proxy for the PlatformUI class
 */
public class PlatformUIProxy extends DojoObject {
	
	WorkbenchProxy fWorkbench;
		
	public PlatformUIProxy(){
		fWorkbench = new WorkbenchProxy();
	}
	
	public WorkbenchProxy getWorkbench() {
		return fWorkbench;
	}

}
