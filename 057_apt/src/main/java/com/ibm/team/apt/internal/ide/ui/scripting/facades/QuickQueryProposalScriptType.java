/*
 * Wraps a QuickQueryProposal for the Rhino script layer and offers three static factories, so
 * scripts can build proposals without a wrapper instance. Each factory passes its attribute and
 * its start and end ints through unchanged. They differ only in which QuickQueryProposal
 * constructor they call and which operator, parameter and final flag they supply.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.client.IPlanningAttribute;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.QuickQueryProposal;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@Stub("com.ibm.team.apt.internal.ui.quickquery.QuickQueryProposal")
@WrapType(QuickQueryProposal.class)
public class QuickQueryProposalScriptType extends AbstractWrapperScriptType {

	public QuickQueryProposalScriptType(Context cx, Scriptable scope, QuickQueryProposal subject) {
		super(cx, scope, subject);
	}

	@Function
	public static QuickQueryProposal createAttributeProposal(IPlanningAttribute attribute, String operator, int start, int end) {
		return new QuickQueryProposal(attribute, operator, start, end);
	}

	@Function
	public static QuickQueryProposal createParameterProposal(IPlanningAttribute attribute, String parameter, int start, int end) {
		// Passes null as the operator and true as the last argument. createCompleteProposal calls
		// the same six-argument constructor but passes the caller's operator and false.
		return new QuickQueryProposal(attribute, null, parameter, start, end, true);
	}

	@Function
	public static QuickQueryProposal createCompleteProposal(IPlanningAttribute attribute, String operator, String parameter, int start, int end) {
		return new QuickQueryProposal(attribute, operator, parameter, start, end, false);
	}
}
