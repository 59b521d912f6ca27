/*
 * Script wrapper for an OutOfOfficeItem, built on the shared plan element functions. It adds an id
 * and fixed answers to the primary and auxiliary questions.
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.client.OutOfOfficeItem;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@Stub(value="com.ibm.team.apt.client.OutOfOfficeItem")
@WrapType(OutOfOfficeItem.class)
public class OutOfOfficeItemScriptType extends PlanElementScriptType {

	public OutOfOfficeItemScriptType(Context cx, Scriptable scope, OutOfOfficeItem item) {
		super(cx, scope, item);
	}

	@Function
	public String getUuid() {
		// The id is read through the absence handle's item id, so a missing handle or item id
		// throws here.
		return getSubject().getAbsenceHandle().getItemId().getUuidValue();
	}

	@Function
	public boolean isPrimaryPlanItem() {
		// Constant answers that do not look at the wrapped item: primary is always true and
		// auxiliary is always false.
		return true;
	}

	@Function
	public boolean isAuxiliaryPlanItem() {
		return false;
	}

	@Override
	protected OutOfOfficeItem getSubject() {
		return (OutOfOfficeItem) super.getSubject();
	}
}
