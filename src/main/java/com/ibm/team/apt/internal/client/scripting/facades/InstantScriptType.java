/*
 * Script wrapper for Instant that scripts can build from a Date or receive wrapped around an
 * existing Instant. The comparison and arithmetic calls forward to the wrapped Instant. plus and
 * minus return the result of the wrapped call.
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.common.Instant;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Constructor;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;
import com.ibm.team.workitem.common.model.Duration;

import java.util.Date;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@Stub(value="com.ibm.team.apt.client.internal.Instant")
@WrapType(Instant.class)
public class InstantScriptType extends AbstractWrapperScriptType {

	/**
	 * Used when Java hands an existing Instant to scripts.
	 */
	public InstantScriptType(Context cx, Scriptable scope, Instant wrapped) {
		super(cx, scope, wrapped);
	}
	
	/**
	 * Script-side constructor: a Date given by a script is wrapped in a new Instant.
	 */
	@Constructor
	public InstantScriptType(Context cx, Scriptable scope, Date date) {
		super(cx, scope, new Instant(date));
	}

	@Function
	public Date getDate() {
		// Gives scripts the underlying Date, the inverse of the Date constructor.
		return getSubject().getDate();
	}

	@Function
	public boolean before(Instant instant) {
		return getSubject().before(instant);
	}

	@Function
	public boolean after(Instant instant) {
		return getSubject().after(instant);
	}

	@Function
	public Instant plus(Duration duration) {
		// Returns whatever plus gives, so whether the wrapped instant itself changes depends on
		// Instant.
		return getSubject().plus(duration);
	}

	@Function
	public Instant minus(Duration duration) {
		return getSubject().minus(duration);
	}

	@Function
	public int compareTo(Instant o) {
		// The sign convention follows Instant's compareTo.
		return getSubject().compareTo(o);
	}

	@Override
	protected Instant getSubject() {
		return (Instant) super.getSubject();
	}
}
