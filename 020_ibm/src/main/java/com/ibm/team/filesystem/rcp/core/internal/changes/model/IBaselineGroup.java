/*
 * Pairs a baseline with its ancestor, its owning activity source and its activities, and carries a
 * resolve flag with getter, setter and an isResolved query.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.scm.common.IBaseline;

import java.util.List;

public interface IBaselineGroup {

	public IBaseline getBaseline();
	
	public IBaseline getAncestor();
	
	public boolean getResolve();
	
	public boolean isResolved();
	
	public void setResolve(boolean b);
	
	public IActivitySource getActivitySource();
	
	public List getActivities();
}
