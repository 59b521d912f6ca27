/*
 * Exposes a PlanDeltaBuilder to scripts, with each function forwarding its arguments to the
 * builder of the same name. Scripts can report additions, removals, attribute changes, moves and
 * plan check report changes. They can then read the collected event or ask whether anything was
 * recorded. All recorded state lives in the wrapped builder, so any order that these calls need is
 * set by the builder and not by this facade.
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.client.IPlanElementChangeEvent;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.PlanDeltaBuilder;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.planchecker.PlanCheckReport;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@Stub(value="com.ibm.team.apt.client.PlanDeltaBuilder")
@WrapType(PlanDeltaBuilder.class)
public class PlanDeltaBuilderScriptType extends AbstractWrapperScriptType {

	public PlanDeltaBuilderScriptType(Context cx, Scriptable scope, PlanDeltaBuilder deltaBuilder) {
		super(cx, scope, deltaBuilder);
	}

	@Function
	public void aboutToMove(PlanElement oldParent, PlanElement newParent) {
		// Hands the old and new parent to the builder. isInMove and moved can then be used to
		// check and finish the move.
		getSubject().aboutToMove(oldParent, newParent);
	}

	@Function
	public void added(PlanElement element) {
		getSubject().added(element);
	}

	@Function
	public void addPostNotification(Runnable runnable) {
		// The runnable is only handed to the builder; this facade never runs it.
		getSubject().addPostNotification(runnable);
	}

	@Function
	public void changed(PlanElement element, IPlanningAttributeIdentifier attribute, Object oldValue, Object newValue) {
		// The old and new values go through unchanged, with no Date or Instant conversion applied.
		getSubject().changed(element, attribute, oldValue, newValue);
	}

	@Function
	public IPlanElementChangeEvent getEvent() {
		// Returns the builder's event object unwrapped.
		return getSubject().getEvent();
	}

	@Function
	public boolean isEmpty() {
		// Reports whether the builder has recorded anything so far.
		return getSubject().isEmpty();
	}

	@Function
	public boolean isInMove() {
		return getSubject().isInMove();
	}

	@Function
	public void moved() {
		getSubject().moved();
	}

	@Function
	public void planCheckerChanged(PlanCheckReport oldReport, PlanCheckReport newReport) {
		getSubject().planCheckerChanged(oldReport, newReport);
	}

	@Function
	public void removed(PlanElement element) {
		getSubject().removed(element);
	}

	@Override
	protected PlanDeltaBuilder getSubject() {
		return (PlanDeltaBuilder) super.getSubject();
	}
}
