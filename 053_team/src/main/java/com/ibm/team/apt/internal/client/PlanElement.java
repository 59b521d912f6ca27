/*
 * Models a node in a plan tree: each element owns a synchronized list of child elements and a map
 * from attribute to value. Public attribute reads and writes resolve an identifier through the
 * owning plan and reject receiver classes the attribute does not support. They then hand the
 * access to the attribute object. Adding or removing a child calls the subclass hooks doChildAdded
 * and doChildRemoved. accept drives a pre-order walk over the subtree, which collect uses to
 * flatten it into a list.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.internal.client.planchecker.CheckerReport;
import com.ibm.team.apt.internal.common.util.IFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.PlatformObject;

public abstract class PlanElement extends PlatformObject implements IAdaptable {

	public static final IPlanningAttributeIdentifier CHILDREN = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.children"); //$NON-NLS-1$
	
	public static final IPlanningAttributeIdentifier CHILDREN_COUNT = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.childrenCount");  //$NON-NLS-1$
	
	public static final IPlanningAttributeIdentifier PLANCHECK_REPORT = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.verificationReport"); //$NON-NLS-1$

	public static final IPlanningAttributeIdentifier DIRTY = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.dirty"); //$NON-NLS-1$

	private final List<PlanElement> fChildren;

	private final Map<IPlanningAttributeIdentifier, Object> fValues;
	
	public static final PlanElement[] EMPTY_ARRAY = new PlanElement[0];

	protected PlanElement() {
		this(false);
	}
	
	/**
	 * createChildren only chooses the initial capacity of the backing list; either way it is
	 * wrapped by Collections.synchronizedList, so single add, remove and size calls are
	 * synchronized.
	 */
	protected PlanElement(boolean createChildren) { 
		this.fValues = new HashMap<IPlanningAttributeIdentifier, Object>();
		this.fChildren = Collections.synchronizedList(createChildren ? new ArrayList<PlanElement>() : new ArrayList<PlanElement>(0));
	}
	
	/**
	 * Drops the stored value and reports it to the plan's delta builder as a change from the old
	 * value to null; the disconnect sits in finally so each connectDeltaBuilder is paired with a
	 * disconnect even when changed throws.
	 */
	final void undefine(IPlanningAttribute<?, ?> attribute) {
		Object oldValue = fValues.remove(attribute);
		PlanDeltaBuilder builder = getPlan().connectDeltaBuilder();
		try {
			builder.changed(this, attribute, oldValue, null);
		} finally {
			getPlan().disconnectDeltaBuilder();
		}
	}

	final boolean isDefined(IPlanningAttribute<?, ?> attribute) {
		return fValues.containsKey(attribute);
	}

	/**
	 * Stores without reporting to any delta builder, unlike undefine; the returned previous value
	 * is null both when nothing was stored and when null was stored.
	 */
	@SuppressWarnings("unchecked")
	final <V extends Object> V setValue(IPlanningAttribute<? extends PlanElement, V> attribute, V value) {
		Object oldValue = fValues.put(attribute, value);
		return (V) oldValue;
	}

	/**
	 * A null result cannot tell an undefined attribute from one set to null; isDefined separates
	 * the two.
	 */
	@SuppressWarnings("unchecked")
	final <V extends Object> V getValue(IPlanningAttribute<? extends PlanElement, V> attribute) {
		return isDefined(attribute) ? (V) fValues.get(attribute) : null;
	}

	public abstract ResolvedPlan getPlan();

	public abstract CheckerReport getPlanCheckReport();
	
	public abstract boolean isDirty();

	public abstract PlanElement getParent();

	public abstract void moveTo(PlanElement newParent);

	/**
	 * Returns a fresh array, so changing it does not alter the tree.
	 */
	public PlanElement[] getChildren() {
		return fChildren.toArray(new PlanElement[fChildren.size()]);
	}
	
	public int getChildrenCount() {
		return fChildren.size();
	}
	

	public boolean hasChildren() {
		return !fChildren.isEmpty();
	}

	public void accept(IPlanElementVisitor visitor) {
		if (visitor.visit(this)) {
			// Iterates an array snapshot so a visitor may add or remove children during the walk;
			// a subtree is skipped when visit returns false for its root.
			for (PlanElement child : fChildren.toArray(new PlanElement[fChildren.size()])) {
				child.accept(visitor);
			}
		}
	}

	/**
	 * No null or duplicate check: adding the same child twice stores it twice, and removeChild
	 * then removes only one occurrence.
	 */
	public void addChild(PlanElement child) {
		fChildren.add(child);
		childAdded(this, child);
	}
	
	public boolean removeChild(PlanElement child) {
		if (fChildren.remove(child)) {
			childRemoved(this, child);
			return true;
		}
		return false;
	}
	
	public Object getAttributeValue(IPlanningAttributeIdentifier attributeIdentifier) {
		IPlanningAttribute<Object, Object> attribute = getPlan().findAttribute(attributeIdentifier);
		// The check uses this element's runtime class; an unsupported class throws
		// UnsupportedReceiverTypeException before any value is read.
		if (!attribute.isSupported(this.getClass())) {
			throw new UnsupportedReceiverTypeException(attribute, getClass());
		}
		return attribute.getValue(this);
	}
	
	public void setAttributeValue(IPlanningAttributeIdentifier attributeIdentifier, Object value) {
		IPlanningAttribute<Object, Object> attribute = getPlan().findAttribute(attributeIdentifier);
		if (! attribute.isSupported(this.getClass())) {
			throw new UnsupportedReceiverTypeException(attribute, getClass());
		}
		attribute.setValue(this, value);
	}

	protected abstract void doChildAdded(final PlanElement parent, final PlanElement child);
	
	protected abstract void doChildRemoved(final PlanElement parent, final PlanElement child);

	private void childAdded(final PlanElement parent, final PlanElement child) {
		doChildAdded(parent, child);
	}

	private void childRemoved(final PlanElement parent, final PlanElement child) {
		doChildRemoved(parent, child);
	}

	protected void clearChildren() {
		// Empties the whole subtree depth-first but never calls doChildRemoved, so subclasses get
		// no removal callbacks.
		for (PlanElement child : fChildren.toArray(new PlanElement[fChildren.size()])) {
			child.clearChildren();
		}
		fChildren.clear();
	}
	
	//
	//  Collection Utilities
	//
	
	public static List<PlanElement> collect(PlanElement root) {
		return collect(root, null);
	}
	
	public static List<PlanElement> collect(PlanElement root, final IFilter<PlanElement> filter) {
		final List<PlanElement> result = new ArrayList<PlanElement>();
		root.accept(new IPlanElementVisitor() {
			public boolean visit(PlanElement element) {
				// A null filter keeps every element; the visitor always returns true, so the
				// result is the root followed by all descendants in pre-order.
				if (filter == null || (filter != null && filter.accept(element))) {
					result.add(element);
				}
				return true;
			}
		});
		return result;
	}
	
}
