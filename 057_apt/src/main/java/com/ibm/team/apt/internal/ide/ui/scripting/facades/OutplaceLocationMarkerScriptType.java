/*
 * Wraps outplace location markers for scripts. The script constructor creates a new marker for the
 * given plan item, and the other constructor wraps an existing marker. Everything else comes from
 * LocationMarkerScriptType, which adds no functions of its own.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.OutplaceLocationMarker;
import com.ibm.team.rtc.common.scriptengine.annotation.Constructor;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@WrapType(OutplaceLocationMarker.class)
@Stub("com.ibm.team.apt.ui.model.OutplaceLocationMarker")
public class OutplaceLocationMarkerScriptType extends LocationMarkerScriptType {

	public OutplaceLocationMarkerScriptType(Context cx, Scriptable scope, OutplaceLocationMarker marker) {
		super(cx, scope, marker);
	}

	@Constructor
	public OutplaceLocationMarkerScriptType(Context cx, Scriptable scope, PlanItem planItem) {
		this(cx, scope, new OutplaceLocationMarker(planItem));
	}

}
