package com.ibm.team.git.web.ui.internal;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;

/**
 * Operation Class - Base class for operations
 * 
 */
public abstract class Operation extends DojoObject {

	/**
	 * Publishes an empty payload on both message topics before run(). This way, messages that
	 * run() raises itself are not wiped by the clearing.
	 */
	public void start() {
		/* First clean up any status messages */ 
		dojo.publish("com.ibm.team.git.web.ui.event.status_message", new Object[1]);	
		/* Clean up any workbench status messages */ 
		dojo.publish("com.ibm.team.git.web.ui.event.workbench_message", new Object[1]);
		
		this.run();
	}
	
	/**
	 * Subclasses put the work here. Callers should use start() so stale messages are cleared
	 * first.
	 */
	public abstract void run();
}
