/*
 * Serves as the base script wrapper for group elements, delegating each function to the wrapped
 * GroupElement. It exposes the element's id, its ordering against another group element, and the
 * adopt test and action used to place a plan element in a group.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupElement;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@WrapType(GroupElement.class)
@Stub("com.ibm.team.apt.ui.structure.GroupElement")
public class GroupElementScriptType extends AbstractWrapperScriptType {

	public GroupElementScriptType(Context cx, Scriptable scope, GroupElement element) {
		super(cx, scope, element);
	}

	@Function
	public Object getId() {
		return getSubject().getId();
	}

	@Function
	public int compareTo(GroupElement e) {
		return getSubject().compareTo(e);
	}

	@Function
	public boolean canAdopt(PlanElement planElement, IViewEntry<GroupElement> group) {
		return getSubject().canAdopt(planElement, group);
	}

	/**
	 * Passes a NullProgressMonitor, so adoption runs without progress reporting or cancellation,
	 * and the script gets no result back.
	 */
	@Function
	public void adopt(PlanElement planElement, IViewEntry<GroupElement> group) {
		getSubject().adopt(planElement, group, new NullProgressMonitor());
	}

	@Override
	protected GroupElement getSubject() {
		return (GroupElement)super.getSubject();
	}
}
