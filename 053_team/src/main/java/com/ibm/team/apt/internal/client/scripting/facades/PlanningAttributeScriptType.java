/*
 * Extends the identifier wrapper to a full IPlanningAttribute, so scripts can read an attribute's
 * label, query id, type, value set and parameters, and get or set its value on a receiver object.
 * Every method except getDescription forwards to the wrapped attribute, which getSubject() narrows
 * from the identifier subject.
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.internal.client.IPlanningAttribute;
import com.ibm.team.apt.internal.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.internal.client.UnsupportedReceiverTypeException;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@WrapType(IPlanningAttribute.class)
@Stub("com.ibm.team.apt.client.PlanningAttribute")
public class PlanningAttributeScriptType extends PlanningAttributeIdentifierScriptType {
	
	public PlanningAttributeScriptType(Context cx, Scriptable scope, IPlanningAttribute wrapped) {
		super(cx, scope, wrapped);
	}
	
	@Function
	public String getLabel() {
		// Scripts see the attribute's display name under the name label.
		return getSubject().getDisplayName();
	}

	@Function
	public String getQueryId() {
		return getSubject().getQueryId();
	}
	
	@Function
	public IPlanningAttributeDescription getDescription() {
		// Returns null without consulting the wrapped attribute.
		return null;
	}
	
	@Function
	public PlanningAttributeType getAttributeType() {
		return getSubject().getAttributeType();
	}
	
	/**
	 * The receiver is passed through unconverted, and any UnsupportedReceiverTypeException from
	 * the attribute leaves this method unchanged; setValue behaves the same way.
	 */
	@Function
	public Object getValue(Object receiver) throws UnsupportedReceiverTypeException {
		return getSubject().getValue(receiver);
	}
	
	@Function
	public void setValue(Object receiver, Object value) throws UnsupportedReceiverTypeException {
		getSubject().setValue(receiver, value);
	}
	
	@Function
	public IPlanningAttributeValueSet getValueSet() {
		return getSubject().getValueSet();
	}
	
	@Function
	public String getParameter(String key) {
		return getSubject().getParameter(key);
	}
	
	@Override
	protected IPlanningAttribute getSubject() {
		return (IPlanningAttribute) super.getSubject();
	}
	
}
