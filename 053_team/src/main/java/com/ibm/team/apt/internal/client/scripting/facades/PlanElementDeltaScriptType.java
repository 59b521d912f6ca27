/*
 * Read-only script view of an IPlanElementDelta, a tree of changes to plan elements. Scripts can
 * inspect added, removed, changed and moved flags, per-attribute deltas, move sources and targets,
 * and parent and child deltas. Results come straight from the wrapped delta. Only accept adapts
 * its argument, turning a script function into a visitor bound to the calling script object.
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.client.IPlanAttributeDelta;
import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.IPlanElementDeltaVisitor;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanElementDelta;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.IInvokeableProxy;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@Stub(value="com.ibm.team.apt.client.PlanElementDelta")
@WrapType(IPlanElementDelta.class)
public class PlanElementDeltaScriptType extends AbstractWrapperScriptType {

	public PlanElementDeltaScriptType(Context cx, Scriptable scope, IPlanElementDelta planElementDelta) {
		super(cx, scope, planElementDelta);
	}

	@Function
	public void accept(final IPlanElementDeltaVisitor visitor, Scriptable thisObj) {
		// Binds the script function to thisObj, then casts the scoped function to the visitor
		// interface so the Java delta can call it.
		getSubject().accept((IPlanElementDeltaVisitor) ((IInvokeableProxy) visitor).createScopedFunction(thisObj));
	}

	@Function
	public boolean affectsAttribute(IPlanningAttributeIdentifier attributeId) {
		return getSubject().affectsAttribute(attributeId);
	}

	@Function
	public IPlanAttributeDelta getAttributeDelta(IPlanningAttributeIdentifier attributeId) {
		// Returns the delta for one attribute from the wrapped delta. The result is not wrapped or
		// converted here.
		return getSubject().getAttributeDelta(attributeId);
	}

	@Function
	public IPlanAttributeDelta[] getAttributeDeltas() {
		return getSubject().getAttributeDeltas();
	}

	@Function
	public PlanElementDelta getChild(PlanElement element) {
		// Returns the concrete PlanElementDelta type, unlike getChildren, which returns the
		// interface type.
		return getSubject().getChild(element);
	}

	@Function
	public IPlanElementDelta[] getChildren() {
		return getSubject().getChildren();
	}

	@Function
	public IPlanElementDelta[] getChildren(int status) {
		// Overload that passes the status value straight to the wrapped delta, which does all the
		// filtering.
		return getSubject().getChildren(status);
	}

	@Function
	public PlanElement getMovedFrom() {
		// This and the other move accessors are forwarded directly; the values they give for
		// deltas that are not moves depend on the wrapped delta.
		return getSubject().getMovedFrom();
	}

	@Function
	public PlanElement getMovedTo() {
		return getSubject().getMovedTo();
	}

	@Function
	public IPlanElementDelta getOtherMoveDelta() {
		// Returns the paired delta of a move straight from the wrapped delta.
		return getSubject().getOtherMoveDelta();
	}

	@Function
	public IPlanElementDelta getParentDelta() {
		return getSubject().getParentDelta();
	}

	@Function
	public PlanElement getPlanElement() {
		return getSubject().getPlanElement();
	}

	@Function
	public boolean isAdded() {
		return getSubject().isAdded();
	}

	@Function
	public boolean isChanged() {
		return getSubject().isChanged();
	}

	@Function
	public boolean isContentChange() {
		// The change-kind checks that follow each forward to the wrapped delta with no logic of
		// their own.
		return getSubject().isContentChange();
	}

	@Function
	public boolean isDeleted() {
		return getSubject().isDeleted();
	}

	@Function
	public boolean isMoveChange() {
		return getSubject().isMoveChange();
	}

	@Function
	public boolean isRemoved() {
		return getSubject().isRemoved();
	}

	@Function
	public boolean isStructuralChange() {
		return getSubject().isStructuralChange();
	}

	@Override
	protected IPlanElementDelta getSubject() {
		return (IPlanElementDelta) super.getSubject();
	}

}
