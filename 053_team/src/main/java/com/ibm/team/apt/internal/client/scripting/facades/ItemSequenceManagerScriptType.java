/*
 * Script-facing wrapper around an ItemSequenceManager, registered through WrapType so scripts
 * receive this type in place of the manager. Each function reads from the wrapped manager and
 * adapts the result for scripts: lists and collections become arrays, and the work start becomes
 * an Instant. The class keeps no state of its own.
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.client.ItemSequenceManager;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.common.Instant;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import java.util.Collection;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@Stub(value="com.ibm.team.apt.client.internal.ItemSequenceManager")
@WrapType(ItemSequenceManager.class)
public class ItemSequenceManagerScriptType extends AbstractWrapperScriptType {
	
	public ItemSequenceManagerScriptType(Context cx, Scriptable scope, ItemSequenceManager wrapped) {
		super(cx, scope, wrapped);
	}
	
	@Function
	public long getRemainingWorkTime(IIteration targetIteration) {
		return getSubject().calculateRemainingWorkTime(targetIteration, true);
	}
	
	@Function
	public Instant getWorkStart() {
		// Wraps the manager's work start in a new Instant on every call, so two calls give
		// different objects.
		return new Instant(getSubject().getWorkStart());
	}
	
	@Function
	public PlanItem[] getScheduledItems() {
		List<PlanItem> scheduledItems = getSubject().getScheduledItems();
		// The array is sized to the list, so toArray fills it and returns that same array in list
		// order.
		return scheduledItems.toArray(new PlanItem[scheduledItems.size()]);
	}

	@Function
	public PlanItem[] getResolvedItems() {
		List<PlanItem> resolvedItems = getSubject().getResolvedItems();
		return resolvedItems.toArray(new PlanItem[resolvedItems.size()]);
	}

	@Function
	public PlanItem[] getInboxItems() {
		// Inbox items come back as a Collection rather than a List, so the array order follows
		// that collection's iteration order.
		Collection<PlanItem> inboxItems = getSubject().getInboxItems();
		return inboxItems.toArray(new PlanItem[inboxItems.size()]);
	}

	@Override
	protected ItemSequenceManager getSubject() {
		return (ItemSequenceManager) super.getSubject();
	}
}
