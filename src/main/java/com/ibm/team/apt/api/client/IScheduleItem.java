/*
 * Exposes a schedule node: its parent and children, and its schedule predecessors and successors,
 * each both as items and as references. It also gives the estimate, time spent, actual dates,
 * scheduled timespan, constraint date and type, and a critical-path flag. Each has check pairs
 * with the matching getter.
 */
package com.ibm.team.apt.api.client;

import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.api.common.workitem.IEnumerationElement;

public interface IScheduleItem {	
	public String getUuid();
	public IScheduleItem getParent();
	public boolean hasChildren();
	public IScheduleItem[] getChildren();
	/**
	 * The reference getters are spelled Refernces, and callers must use that spelling.
	 */
	public IReference[] getChildRefernces();
	public boolean hasSchedulePredecessors();
	public IScheduleItem[] getSchedulePredecessors();
	public IReference[] getSchedulePredecessorRefernces();
	public boolean hasScheduleSuccessors();
	public IScheduleItem[] getScheduleSuccessors();
	public IReference[] getScheduleSuccessorRefernces();
	
	public boolean isPrimaryPlanItem();
	public boolean isAuxiliaryPlanItem();
	public boolean isResolved();
	
	public IDuration getEstimate();
	public IDuration getTimeSpent(); 
	public IInstant getActualStartDate(); 
	public IInstant getActualEndDate(); 
	public ITimespan getScheduledTime(); 
	public IInstant getConstraintDate(); 
	public IEnumerationElement getConstraintType();
	public boolean onCriticalPath();
	
	/**
	 * Takes a boxed Boolean, while onCriticalPath returns a primitive boolean.
	 */
	public void setOnCriticalpath(Boolean param);
	
}
