/*
 * Script-constructible accessor that answers progress questions about PlanElement trees for
 * IProgressItemAccessor users. Most answers depend only on whether the element is a PlanItem, and
 * non-PlanItem elements get a fixed default. Complexity is read from the attribute given at
 * construction and turned into a number by WorkItemEstimator. getProgressInformation and
 * hasUnloadedChildren lack Function, so scripts cannot call them.
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressItemAccessor;
import com.ibm.team.apt.internal.client.AttributeNotAvailableException;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.UnsupportedReceiverTypeException;
import com.ibm.team.apt.internal.common.WorkItemEstimator;
import com.ibm.team.apt.internal.common.duration.PlanDuration;
import com.ibm.team.rtc.common.scriptengine.AbstractScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Constructor;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@Stub(value="com.ibm.team.apt.client.PlanElementAccessor")
public class PlanElementAccessorScriptType extends AbstractScriptType implements IProgressItemAccessor<PlanElement> {

	/**
	 * Attribute used to read complexity; may be null, and then every element's complexity comes
	 * from a null value.
	 */
	private final IPlanningAttributeIdentifier fComplexityAttribute;

	@Constructor
	public PlanElementAccessorScriptType(Context cx, Scriptable scope, IPlanningAttributeIdentifier complexityAttribute) {
		super(cx, scope);
		fComplexityAttribute = complexityAttribute;
	}

	@Override
	@Function
	public PlanElement[] getChildren(PlanElement entry) {
		return entry.getChildren();
	}

	@Override
	@Function
	public long getComplexity(PlanElement entry) {
		// Value stays null when no attribute is set or when the element rejects the read. Both
		// exceptions are swallowed, so the estimator sees null instead of the call failing.
		Object value = null;
		if (fComplexityAttribute != null) {
			try {
				value = entry.getAttributeValue(fComplexityAttribute);
			} catch (UnsupportedReceiverTypeException e) {
			} catch (AttributeNotAvailableException e) {
			}
		}
		// The estimator turns the raw attribute value, including null, into a long complexity.
		return WorkItemEstimator.getInstance().getComplexity(value);
	}

	@Override
	@Function
	public PlanDuration getDuration(PlanElement entry) {
		// Only PlanItem has a duration; any other element gets null, so callers must handle a
		// missing duration.
		if (entry instanceof PlanItem) {
			return ((PlanItem) entry).getDuration();
		}
		return null;
	}

	@Override
	@Function
	public boolean isAuxiliaryPlanItem(PlanElement entry) {
		// The same PlanItem-or-default pattern is used by the checks below: a non-PlanItem answers
		// false.
		if (entry instanceof PlanItem) {
			return ((PlanItem) entry).isAuxiliaryPlanItem();
		}
		return false;
	}

	@Override
	@Function
	public boolean isPlanItem(PlanElement entry) {
		return entry instanceof PlanItem;
	}

	@Override
	@Function
	public boolean isResolved(PlanElement entry) {
		if (entry instanceof PlanItem) {
			return ((PlanItem) entry).isResolved();
		}
		return false;
	}

	@Override
	@Function
	public boolean isTopLevelPlanItem(PlanElement entry) {
		if (entry instanceof PlanItem) {
			return ((PlanItem) entry).isTopLevelPlanItem();
		}
		return false;
	}

	@Override
	@Function
	public boolean isPrimaryElement(PlanElement entry) {
		// Every element counts as primary, whatever its type.
		return true;
	}

	@Override
	public IProgressInformation getProgressInformation(PlanElement entry) {
		return null;
	}

	@Override
	public boolean hasUnloadedChildren(PlanElement entry) {
		return false;
	}

}
