/*
 * Wraps a TimeSpanDefinition for scripts and forwards label lookup, timestamp refresh and
 * date-membership checks to it. It also exposes the shared UNSCHEDULED definition as a constant.
 * Four nested subclasses each wrap one TimeSpanDefinition variant. Each has a wrapping constructor
 * and a no-argument constructor that creates a fresh variant and delegates to the wrapping one.
 * Script Instant values are unwrapped to their dates before they reach the definition.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.common.Instant;
import com.ibm.team.apt.internal.ide.ui.common.structure.TimeSpanDefinition;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Constant;
import com.ibm.team.rtc.common.scriptengine.annotation.Constructor;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@Stub("com.ibm.team.apt.ui.structure.TimespanDefinition")
@WrapType(TimeSpanDefinition.class)
public class TimeSpanDefinitionScriptType extends AbstractWrapperScriptType {

	/**
	 * Holds the same object as TimeSpanDefinition.UNSCHEDULED, not a copy.
	 */
	@Constant
	public static final TimeSpanDefinition UNSCHEDULED = TimeSpanDefinition.UNSCHEDULED;

	public TimeSpanDefinitionScriptType(Context cx, Scriptable scope, TimeSpanDefinition element) {
		super(cx, scope, element);
	}

	@Function
	public String getLabel() {
		return getSubject().getLabel();
	}

	@Function
	public void refreshTimestamps(Instant reference) {
		// The reference is used without a null check, so callers must pass an Instant. includes,
		// by contrast, accepts null.
		getSubject().refreshTimestamps(reference.getDate());
	}

	@Function
	public boolean includes(Instant when, boolean resolved) {
		// A null when is passed on as a null date rather than rejected. What the resolved flag
		// changes is left to isInGroup.
		return getSubject().isInGroup(when != null ? when.getDate() : null, resolved);
	}

	@Override
	protected TimeSpanDefinition getSubject() {
		// Narrows the inherited subject so the methods above and the nested wrappers share one
		// cast. The cast holds because every constructor here only accepts a TimeSpanDefinition or
		// one of its variants.
		return (TimeSpanDefinition)super.getSubject();
	}

	@Stub("com.ibm.team.apt.ui.structure.TimespanDefinition.Future")
	@WrapType(TimeSpanDefinition.TimeSpanFuture.class)
	public static class TimeSpanFutureScriptType extends TimeSpanDefinitionScriptType {

		public TimeSpanFutureScriptType(Context cx, Scriptable scope, TimeSpanDefinition.TimeSpanFuture element) {
			super(cx, scope, element);
		}

		@Constructor
		public TimeSpanFutureScriptType(Context cx, Scriptable scope) {
			// Each nested no-argument constructor creates a new variant on every call instead of
			// sharing one. It then goes through the wrapping constructor, so subject handling
			// stays in one place.
			this(cx, scope, new TimeSpanDefinition.TimeSpanFuture());
		}

	}

	@Stub("com.ibm.team.apt.ui.structure.TimespanDefinition.LaterThisWeek")
	@WrapType(TimeSpanDefinition.TimeSpanLaterThisWeek.class)
	public static class TimeSpanLaterThisWeekScriptType extends TimeSpanDefinitionScriptType {

		public TimeSpanLaterThisWeekScriptType(Context cx, Scriptable scope, TimeSpanDefinition.TimeSpanLaterThisWeek element) {
			super(cx, scope, element);
		}

		@Constructor
		public TimeSpanLaterThisWeekScriptType(Context cx, Scriptable scope) {
			this(cx, scope, new TimeSpanDefinition.TimeSpanLaterThisWeek());
		}
	}

	@Stub("com.ibm.team.apt.ui.structure.TimespanDefinition.LaterToday")
	@WrapType(TimeSpanDefinition.TimeSpanLaterToday.class)
	public static class TimeSpanLaterTodayScriptType extends TimeSpanDefinitionScriptType {

		public TimeSpanLaterTodayScriptType(Context cx, Scriptable scope, TimeSpanDefinition.TimeSpanLaterToday element) {
			super(cx, scope, element);
		}

		@Constructor
		public TimeSpanLaterTodayScriptType(Context cx, Scriptable scope) {
			this(cx, scope, new TimeSpanDefinition.TimeSpanLaterToday());
		}
	}

	@Stub("com.ibm.team.apt.ui.structure.TimespanDefinition.Past")
	@WrapType(TimeSpanDefinition.TimeSpanPast.class)
	public static class TimeSpanPastScriptType extends TimeSpanDefinitionScriptType {

		public TimeSpanPastScriptType(Context cx, Scriptable scope, TimeSpanDefinition.TimeSpanPast element) {
			super(cx, scope, element);
		}

		@Constructor
		public TimeSpanPastScriptType(Context cx, Scriptable scope) {
			this(cx, scope, new TimeSpanDefinition.TimeSpanPast());
		}
	}

}
