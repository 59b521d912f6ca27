/*
 * Plain holder whose public fields group an accept's incoming activities, baselines, sync context,
 * flags, a type code and any exception.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.scm.common.IBaselineHandle;

import java.util.Collection;

public class AcceptEvent {
	
	public boolean doit;
	public Exception exception;
	public int type;
	public boolean combined;
	public Collection<IIncomingRemoteActivity> activities;
	public Collection<IBaselineHandle> baselines;
	
	public IComponentSyncContext context;

}
