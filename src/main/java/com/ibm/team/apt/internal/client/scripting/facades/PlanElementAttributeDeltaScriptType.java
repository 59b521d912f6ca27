/*
 * Script wrapper over a single attribute change, giving the attribute identifier and its old and
 * new values. The values are returned as stored, so any Date stays a Date here, while
 * PlanElementScriptType.getAttributeValue would give an Instant.
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.client.IPlanAttributeDelta;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@Stub(value="com.ibm.team.apt.client.PlanElementAttributeDelta")
@WrapType(IPlanAttributeDelta.class)
public class PlanElementAttributeDeltaScriptType extends AbstractWrapperScriptType {

	public PlanElementAttributeDeltaScriptType(Context cx, Scriptable scope, IPlanAttributeDelta planElementAttributeDelta) {
		super(cx, scope, planElementAttributeDelta);
	}

	@Function
	public IPlanningAttributeIdentifier getAttribute() {
		// Gives the identifier of the changed attribute, which scripts can compare with the
		// constants of PlanElementScriptType.
		return getSubject().getAttribute();
	}

	@Function
	public Object getNewValue() {
		// No Date-to-Instant conversion is applied, so a script may get a raw Date here.
		return getSubject().getNewValue();
	}

	@Function
	public Object getOldValue() {
		// Value before the change, returned unconverted like the new value.
		return getSubject().getOldValue();
	}

	@Override
	protected IPlanAttributeDelta getSubject() {
		return (IPlanAttributeDelta) super.getSubject();
	}

}
