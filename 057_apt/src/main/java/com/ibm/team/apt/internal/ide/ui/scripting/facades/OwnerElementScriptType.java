package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.ide.ui.common.structure.OwnerElement;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.rtc.common.scriptengine.annotation.Constructor;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * JavaScript wrapper for the OwnerElement class.
 */
@Stub("com.ibm.team.apt.ui.structure.OwnerElement")
@WrapType(OwnerElement.class)
public class OwnerElementScriptType extends GroupElementScriptType {

	/**
	 * Creates a new wrapper for an existing instance of OwnerElement.
	 */
	public OwnerElementScriptType(Context cx, Scriptable scope, OwnerElement element) {
		// Both constructors end here, so a script-created OwnerElement is wrapped exactly like an
		// existing one.
		super(cx, scope, element);
	}

	/**
	 * Creates a new wrapper around a new instance of OwnerElement.
	 */
	@Constructor
	public OwnerElementScriptType(Context cx, Scriptable scope, IContributor owner, ResolvedPlan plan) {
		// Scripts pass owner before plan, but OwnerElement takes plan before owner, so the
		// arguments are swapped here.
		this(cx, scope, new OwnerElement(plan, owner));
	}

}
