/*
 * Wraps a TimeElement for scripts and forwards id, comparison and time-span lookups to it. The
 * narrowed getSubject override at the end lets the other methods call TimeElement methods without
 * casting.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.TimeElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.TimeSpanDefinition;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.rtc.common.scriptengine.annotation.Constructor;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * JavaScript wrapper for the TimeElement class.
 */
@Stub("com.ibm.team.apt.ui.structure.TimeElement")
@WrapType(TimeElement.class)
public class TimeElementScriptType extends GroupElementScriptType {

	/**
	 * Creates a wrapper for an existing instance of TimeElement.
	 */
	public TimeElementScriptType(Context cx, Scriptable scope, TimeElement element) {
		super(cx, scope, element);
	}

	@Constructor
	public TimeElementScriptType(Context cx, Scriptable scope, IContributor owner, TimeSpanDefinition timespan) {
		// Calls super directly rather than this(...), with the same effect as handing the new
		// TimeElement to the wrapping constructor.
		super(cx, scope, new TimeElement(owner, timespan));
	}

	@Override
	@Function
	public Object getId() {
		return getSubject().getId();
	}

	@Override
	@Function
	public int compareTo(GroupElement e) {
		// The argument is passed on as the unwrapped GroupElement, so TimeElement.compareTo alone
		// decides the ordering.
		return getSubject().compareTo(e);
	}

	@Function
	public TimeSpanDefinition getValue() {
		// Named getValue for scripts, but it returns the element's time span definition.
		return getSubject().getTimeSpan();
	}

	@Override
	protected TimeElement getSubject() {
		return (TimeElement)super.getSubject();
	}


}
