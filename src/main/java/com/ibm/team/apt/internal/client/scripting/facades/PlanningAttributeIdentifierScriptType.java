/*
 * Wraps an IPlanningAttributeIdentifier for scripts and serves as the base that
 * PlanningAttributeScriptType extends. One constructor wraps an existing identifier. The
 * @Constructor one lets scripts create an identifier from a string id through
 * PlanningAttributeIdentifier.create. getId returns that id from the wrapped subject.
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.PlanningAttributeIdentifier;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Constructor;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@WrapType(IPlanningAttributeIdentifier.class)
@Stub("com.ibm.team.apt.client.PlanningAttributeIdentifier")
public class PlanningAttributeIdentifierScriptType extends AbstractWrapperScriptType {
	
	public PlanningAttributeIdentifierScriptType(Context cx, Scriptable scope, IPlanningAttributeIdentifier wrapped) {
		super(cx, scope, wrapped);
	}

	/**
	 * Scripts reach this constructor; the plan model wrapper's getComplexityAttribute builds
	 * identifiers through the same create factory.
	 */
	@Constructor
	public PlanningAttributeIdentifierScriptType(Context cx, Scriptable scope, String id) {
		super(cx, scope, PlanningAttributeIdentifier.create(id));
	}
	
	@Function
	public String getId() {
		return getSubject().getId();
	}
	
	/**
	 * PlanningAttributeScriptType overrides this again to narrow the same subject to
	 * IPlanningAttribute.
	 */
	@Override
	protected IPlanningAttributeIdentifier getSubject() {
		return (IPlanningAttributeIdentifier) super.getSubject();
	}
	
}
