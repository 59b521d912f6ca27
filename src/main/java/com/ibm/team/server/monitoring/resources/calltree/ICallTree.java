/*
 * Records calls as a tree: in CallTree each stopCall closes the most recent open startCall, and
 * destroy releases the recorded data.
 */
package com.ibm.team.server.monitoring.resources.calltree;

import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.resources.IVisitableResource;

import java.io.Serializable;

public interface ICallTree extends IVisitableResource, Serializable {

	public void startCall(IActiveResource resource);

	public void stopCall(IActiveResource resource);

	public void destroy();
	
	public boolean isRecording();
}
