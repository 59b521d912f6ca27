/*
 * Abstract script wrapper for PlanElement that holds the functions shared by subclasses such as
 * the out-of-office item wrapper. It re-exports four attribute identifiers as script constants.
 * Attribute access converts between Date on the Java side and Instant on the script side, in both
 * directions. Tree editing and navigation calls are forwarded to the wrapped element.
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.client.AttributeNotAvailableException;
import com.ibm.team.apt.internal.client.IPlanElementVisitor;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.client.UnsupportedReceiverTypeException;
import com.ibm.team.apt.internal.client.planchecker.CheckerReport;
import com.ibm.team.apt.internal.common.Instant;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.ScriptUtilities;
import com.ibm.team.rtc.common.scriptengine.annotation.Constant;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;

import java.util.Date;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

@Stub(value="com.ibm.team.apt.client.PlanElement")
public abstract class PlanElementScriptType extends AbstractWrapperScriptType {

	/**
	 * The same identifiers as on PlanElement, exposed so scripts can pass them to
	 * getAttributeValue and setAttributeValue.
	 */
	@Constant
	static public final IPlanningAttributeIdentifier CHILDREN = PlanElement.CHILDREN;
	@Constant
	static public final IPlanningAttributeIdentifier CHILDREN_COUNT = PlanElement.CHILDREN_COUNT;
	@Constant
	static public final IPlanningAttributeIdentifier PLANCHECK_REPORT = PlanElement.PLANCHECK_REPORT;
	@Constant
	static public final IPlanningAttributeIdentifier DIRTY = PlanElement.DIRTY;

	public PlanElementScriptType(Context cx, Scriptable scope, PlanElement planElement) {
		super(cx, scope, planElement);
	}

	@Function
	public void setAttributeValue(PlanningAttributeIdentifier attributeId, Object value) {
		// Scripts hold dates as Instant, so an Instant is unwrapped to its Date before storing,
		// matching the Date-to-Instant change in getAttributeValue.
		if (value instanceof Instant) {
			value = ((Instant) value).getDate();
		}
		getSubject().setAttributeValue(attributeId, value);
	}

	@Function
	public Object getAttributeValue(PlanningAttributeIdentifier attributeId) {
		try {
			Object result = getSubject().getAttributeValue(attributeId);
			// Any Date result is wrapped in a new Instant. For example, a stored Date comes back
			// as an Instant, and setting that Instant again stores a Date.
			if (result instanceof Date) {
				result = new Instant((Date) result);
			}
			return result;
		} catch (UnsupportedReceiverTypeException e) {
			// Attributes that the element rejects or lacks are given to scripts as undefined
			// instead of throwing.
			return Undefined.instance;
		} catch (AttributeNotAvailableException e) {
			return Undefined.instance;
		}
	}

	@Function
	public void accept(IPlanElementVisitor visitor, Scriptable thisObj) {
		// Uses ScriptUtilities to bind the script function to thisObj, then casts the result to
		// the visitor interface.
		getSubject().accept((IPlanElementVisitor) ScriptUtilities.createScopedFunction(visitor, thisObj));
	}

	@Function
	public void addChild(PlanElement element) {
		getSubject().addChild(element);
	}

	@Function
	public PlanElement[] getChildren() {
		return getSubject().getChildren();
	}

	@Function
	public int getChildrenCount() {
		return getSubject().getChildrenCount();
	}

	@Function
	public PlanElement getParent() {
		return getSubject().getParent();
	}

	@Function
	public ResolvedPlan getPlanModel() {
		// Scripts call this getPlanModel, but it returns the element's getPlan result.
		return getSubject().getPlan();
	}

	@Function
	public CheckerReport getCheckReport() {
		// Returns the element's plan check report as a CheckerReport.
		return getSubject().getPlanCheckReport();
	}

	@Function
	public boolean hasChildren() {
		return getSubject().hasChildren();
	}

	@Function
	public boolean isDirty() {
		return getSubject().isDirty();
	}

	@Function
	public void moveTo(PlanElement newParent) {
		getSubject().moveTo(newParent);
	}

	@Function
	public boolean removeChild(PlanElement element) {
		// Returns the wrapped element's boolean result for the removal.
		return getSubject().removeChild(element);
	}

	@Override
	protected PlanElement getSubject() {
		// Narrows the base subject to PlanElement for every function above.
		return (PlanElement) super.getSubject();
	}

}
