/*
 * Exposes a work item Identifier to scripts as com.ibm.team.apt.client.Identifier, with a single
 * function that reads its string form.
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import com.ibm.team.apt.internal.common.scripting.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.ScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;
import com.ibm.team.workitem.common.model.Identifier;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@ScriptType("com.ibm.team.apt.client.Identifier") //$NON-NLS-1$
@WrapType(Identifier.class)
public class IdentifierScriptType extends AbstractWrapperScriptType<Identifier> {

	public IdentifierScriptType(Context context, Scriptable scope,
			Identifier wrapped) {
		super(context, scope, wrapped);
	}

	@Function
	public String getId() {
		return getSubject().getStringIdentifier();
	}
}
