/*
 * Wraps a RowElement for scripts, either an existing element or one that the annotated constructor
 * builds from a plan item, plan, parent groups and header flag. Both paths end in the single
 * wrapping constructor, and getParent reads back through the wrapped subject.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.RowElement;
import com.ibm.team.rtc.common.scriptengine.annotation.Constructor;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * JavaScript wrapper for the RowElement class.
 */
@Stub("com.ibm.team.apt.ui.structure.RowElement")
@WrapType(RowElement.class)
public class RowElementScriptType extends GroupElementScriptType {

	/**
	 * Wrap an existing RowElement instance.
	 */
	public RowElementScriptType(Context cx, Scriptable scope, RowElement element) {
		super(cx, scope, element);
	}

	/**
	 * Create a wrapper for a new instance of RowElement.
	 */
	@Constructor
	public RowElementScriptType(Context cx, Scriptable scope, PlanItem parent, ResolvedPlan plan, GroupElement[] parentGroups, boolean isHeader) {
		// A null parent becomes a null work item id instead of a NullPointerException. Otherwise
		// only the parent's work item id reaches the RowElement, not the PlanItem itself.
		this(cx, scope, new RowElement(parent == null ? null : parent.getWorkItemId(), parentGroups, plan, isHeader));
	}

	@Function
	public PlanElement getParent() {
		// The cast holds for wrappers built here, because both constructors only ever wrap a
		// RowElement.
		return ((RowElement)getSubject()).getParent();
	}

}
