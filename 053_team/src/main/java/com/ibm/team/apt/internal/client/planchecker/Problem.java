/*
 * Holds one problem raised for a plan element: the problem definition supplies both the ID and the
 * severity, and the message text is kept as given. Equality and the hash code use only the plan
 * element and the definition, so two problems that differ only in message count as equal.
 */
package com.ibm.team.apt.internal.client.planchecker;

import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.common.IMessage;
import com.ibm.team.apt.internal.common.Severity;
import com.ibm.team.apt.internal.common.plantype.IProblemDescription;

/**
 * An entity that represents a problem reported for a {@link PlanElement}
 * Provides an error message describing the problem. 
 *
 */
public class Problem implements IMessage {

	/**
	 * getProblemId and getSeverity read through this field, so they need a non-null definition,
	 * while equals and hashCode accept null.
	 */
	private final IProblemDescription fProblemDefinition;
	private final PlanElement fPlanElement;
	private final String fMessage;
		
	public Problem(IProblemDescription problemDefinition, PlanElement planElement, String message) {
		fProblemDefinition = problemDefinition;
		fPlanElement = planElement;
		fMessage = message;
	}
	
	public PlanElement getPlanElement() {
		return fPlanElement;
	}
	
	public String getProblemId() {
		return fProblemDefinition.getId();
	}
	
	public String getMessage() {
		return fMessage;
	}
	
	public Severity getSeverity() {
		return fProblemDefinition.getSeverity();
	}
	
	/**
	 * Returns true if the problem has <code>severity</code> or a higher severity.
	 */
	public boolean isSeverity(Severity severity)  {
		// The requested severity is the receiver and the definition's severity is the argument, so
		// the ordering rule lives in Severity.
		return severity.isSeverity(fProblemDefinition.getSeverity());
	}
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null field counts as 0; with both fields null the result is 31*1+0 = 31, then 31*31+0
		// = 961.
		result = prime * result + ((fPlanElement == null) ? 0 : fPlanElement.hashCode());
		result = prime * result + ((fProblemDefinition == null) ? 0 : fProblemDefinition.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		
		// fMessage is not compared, which keeps equals consistent with hashCode.
		Problem other = (Problem) obj;
		if (fPlanElement == null) {
			if (other.fPlanElement != null) {
				return false;
			}
		} else if (!fPlanElement.equals(other.fPlanElement)) {
			return false;
		}
		if (fProblemDefinition == null) {
			if (other.fProblemDefinition != null) {
				return false;
			}
		} else if (!fProblemDefinition.equals(other.fProblemDefinition)) {
			return false;
		}
		
		return true;
	}
	
	
}
