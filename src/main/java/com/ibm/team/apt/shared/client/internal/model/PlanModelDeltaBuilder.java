/*
 * Collects plan element changes into one delta per element during a model update, then sends them
 * out in two stages. added, removed and changed record into a map from element to
 * PlanElementDelta; changed also files the delta under the attribute's id unless the old value was
 * undefined. processChanges repeatedly takes the pending attributes with the lowest profile level
 * and passes their deltas to the registered listener attributes defined on each element, whose
 * onChange may record further changes through this builder. Once nothing is pending, every
 * accumulated element delta goes to each model listener in a single onChanges call.
 */
package com.ibm.team.apt.shared.client.internal.model;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModelListener;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;

public class PlanModelDeltaBuilder extends DojoObject implements IPlanModelDeltaBuilder {

	/**
	 * Holds one element's change kinds as a bit set over Type ordinals, and its attribute deltas
	 * keyed by attribute id.
	 */
	public static class PlanElementDelta extends DojoObject implements IPlanElementDelta {
		private final IPlanElement fPlanElement;
		private int fType;
		private final JSMap<IPlanningAttributeDelta> fDeltas;
		
		PlanElementDelta(IPlanElement planElement) {
			fType= 0;
			fPlanElement= planElement;
			fDeltas= new JSMap<IPlanningAttributeDelta>();
		}

		public IPlanElement getPlanElement() {
			return fPlanElement;
		}

		public boolean isType(IPlanElementDelta.Type type) {
			// Tests the bit at the type's ordinal; a type with ordinal 2, for example, is checked
			// against mask 4.
			if ((1 << type.ordinal() & fType) != 0) {
				return true;
			} else {
				return false;
			}
		}
		
		public IPlanningAttributeDelta getAttributeDelta(IPlanningAttributeIdentifier identifier) {
			String key= identifier.getId();
			return fDeltas.contains(key) ? fDeltas.get(key) : null;
		}

		public IPlanningAttributeIdentifier[] getAffectedAttributes() {
			IPlanningAttributeIdentifier[] result= new IPlanningAttributeIdentifier[0];
			for (String identifier : fDeltas.keys()) {
				JSArrays.push(result, new PlanningAttributeIdentifierImpl(identifier));
			}
			return result;
		}
		
		void type(IPlanElementDelta.Type type) {
			fType |= 1 << type.ordinal();
		}

		/**
		 * When the attribute already has a delta, the stored entry keeps the first old value and
		 * takes the newest new value, so changes A to B and then B to C collapse into A to C.
		 */
		void add(IPlanningAttributeDelta delta) {
			String key= delta.getAttribute().getId();
			if (fDeltas.contains(key)) {
				IPlanningAttributeDelta oldDelta= fDeltas.get(key);
				delta= new PlanningAttributeDelta(delta.getAttribute(), oldDelta.getOldValue(), delta.getNewValue());
			}
			fDeltas.put(key, delta);
		}
		
		/**
		 * ORs the type bits together and passes every attribute delta through add, so the old
		 * values already held here survive the merge.
		 */
		void merge(PlanElementDelta delta) {
			assert fPlanElement.getIdentifier() == delta.fPlanElement.getIdentifier();
			fType |= delta.fType;
			for(String key : delta.fDeltas.keys()) {
				IPlanningAttributeDelta value= delta.fDeltas.get(key);
				this.add(value);
			}
		}
		
		IPlanningAttributeIdentifier[] affectedAttributes() {
			IPlanningAttributeIdentifier[] result= JSArrays.create();
			for (String key : fDeltas.keys()) {
				JSArrays.push(result, new PlanningAttributeIdentifierImpl(key));
			}
			return result;
		}
	}

	public static class PlanningAttributeDelta extends DojoObject implements IPlanningAttributeDelta {

		private final IPlanningAttribute<?> fAttribute;
		private final Object fOldValue;
		private final Object fNewValue;
		
		PlanningAttributeDelta(IPlanningAttribute<?> attribute, Object oldValue, Object newValue) {
			fAttribute= attribute;
			fOldValue= oldValue;
			fNewValue= newValue;
		}
		
		public IPlanningAttribute<?> getAttribute() {
			return fAttribute;
		}

		public Object getOldValue() {
			return fOldValue;
		}

		public Object getNewValue() {
			return fNewValue;
		}
	}

	private PlanModel fPlanModel;
	private TypedJSMap<IPlanElement, PlanElementDelta> fPlanElementDeltas;
	
	// A map: attributeId -> map(IPlanElement -> attribute deltas)
	private JSMap<TypedJSMap<IPlanElement, PlanElementDelta>> fAttributeDeltas;
	/**
	 * Maps each attribute id to the index of the registry profile level it belongs to;
	 * getAttributesToProcess uses it to choose which pending attributes to send first.
	 */
	private final JSMap<Integer> fAttributeOrder;
	
	private final PlanAttributeRegistry fAttributeRegistry;
	
	PlanModelDeltaBuilder(PlanModel planModel, PlanAttributeRegistry attributeRegistry) {
		fPlanModel= planModel;
		fPlanElementDeltas= new TypedJSMap<IPlanElement, PlanElementDelta>();
		fAttributeDeltas= new JSMap<TypedJSMap<IPlanElement, PlanElementDelta>>();
		fAttributeRegistry= attributeRegistry;
		fAttributeOrder= new JSMap<Integer>();
		// If an attribute appears in several levels, the last index wins because put overwrites
		// the entry.
		IPlanningAttribute[][] attributesProfile= attributeRegistry.buildProfileForAll();
		for (int i = 0; i < attributesProfile.length; i++) {
			for (IPlanningAttribute<?> attr : attributesProfile[i]) {
				fAttributeOrder.put(attr.getId(), i);
			}
		}
	}
	
	public void added(IPlanElement element) {
		getDelta(element).type(IPlanElementDelta.Type.Added);
	}

	public void removed(IPlanElement element) {
		getDelta(element).type(IPlanElementDelta.Type.Removed);
	}

	/**
	 * The same reference counts as equal. Otherwise two values are equal only if both are arrays
	 * of the same length holding identical references at every position, so a new array [a, b]
	 * equals an old [a, b], but distinct non-array objects never match.
	 */
	private boolean isEqual(Object oldValue, Object newValue) {
		if (oldValue == newValue) {
			return true;
		}
		boolean isEqual= true;
		if (dojo.isArray(oldValue) && dojo.isArray(newValue)) {
			JSArray<Object> oldArray= (JSArray<Object>)oldValue;
			JSArray<Object> newArray= (JSArray<Object>)newValue;
			if (oldArray.length == newArray.length) {
				for (int i= 0; i < oldArray.length; i++) {
					if (oldArray.get(i) != newArray.get(i)) {
						isEqual= false;
						break;
					}
				}
			} else {
				isEqual= false;
			}
		} else {
			isEqual= false;
		}
		return isEqual;
	}
	
	public void changed(IPlanElement element, IPlanningAttributeIdentifier attribute, Object oldValue, Object newValue) {
		if (!isEqual(oldValue, newValue)) {
			// The element delta is marked Changed and stores the value pair even when the old
			// value is undefined; only the per-attribute entry that drives listener dispatch is
			// skipped in that case.
			PlanningAttributeDelta attributeDelta= new PlanningAttributeDelta(fPlanModel.findAttribute(attribute), oldValue, newValue);
			PlanElementDelta delta= getDelta(element);
			delta.type(IPlanElementDelta.Type.Changed);
			delta.add(attributeDelta);
			// If we change from undefined -> value don't invoke listeners.
			if (oldValue != Undefined.VALUE()) {
				// Files the whole element delta under this attribute, so listeners receive every
				// change gathered on the element so far.
				getAttributeDeltas(attribute, fAttributeDeltas).put(element, delta);
			}
		}
	}
	
	private PlanElementDelta getDelta(IPlanElement element) {
		PlanElementDelta delta;
		if (fPlanElementDeltas.contains(element)) {
			delta= fPlanElementDeltas.get(element);
		} else {
			delta= new PlanElementDelta(element);
			fPlanElementDeltas.put(element, delta);
		}
		return delta;
	}
	
	private static TypedJSMap<IPlanElement, PlanElementDelta> getAttributeDeltas(IPlanningAttributeIdentifier attribute, JSMap<TypedJSMap<IPlanElement, PlanElementDelta>> map) {
		TypedJSMap<IPlanElement, PlanElementDelta> result;
		if (map.contains(attribute.getId())) {
			result= map.get(attribute.getId());
		} else {
			result= new TypedJSMap<IPlanElement, PlanElementDelta>();
			map.put(attribute.getId(), result);
		}
		return result;
	}
	
	/**
	 * Swaps in a new map rather than clearing the old one, so changes recorded afterwards start a
	 * fresh batch.
	 */
	private PlanElementDelta[] copyAndClearChanges() {
		PlanElementDelta[] result= JSArrays.create();
		for (String key : fPlanElementDeltas.keys()) {
			JSArrays.push(result, fPlanElementDeltas.get(key));
		}
		fPlanElementDeltas= new TypedJSMap<IPlanElement, PlanElementDelta>();
		return result;
	}

	private boolean hasChanges() {
		if (fAttributeDeltas.keys().length > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Keeps the pending ids that share the smallest order index; pending ids with indexes 2, 0 and
	 * 0 yield the two with 0. It is called only while hasChanges is true, so identifiers is set
	 * before the second loop runs.
	 */
	private IPlanningAttributeIdentifier[] getAttributesToProcess() {
		String[] identifiers= null;
		int lowestOrdinal= -1;
		for (String identifier : fAttributeDeltas.keys()) {
			int ordinal= fAttributeOrder.get(identifier);
			if (lowestOrdinal == -1 || ordinal < lowestOrdinal) {
				lowestOrdinal= ordinal;
				identifiers= JSArrays.create();
				JSArrays.push(identifiers, identifier);
			} else if (ordinal == lowestOrdinal) {
				JSArrays.push(identifiers, identifier);
			}
		}
		IPlanningAttributeIdentifier[] result= JSArrays.create();
		for (String key : identifiers) {
			JSArrays.push(result, new PlanningAttributeIdentifierImpl(key));
		}
		return result;
	}
	
	void processChanges(IPlanModelListener[] listenerList) {
		// Loops because listener onChange calls can record new attribute changes through changed,
		// which adds entries to fAttributeDeltas again.
		while(hasChanges()) {
			IPlanningAttributeIdentifier[] attributes= getAttributesToProcess();
			JSMap<PlanElementDelta[]> deltas= new JSMap<PlanElementDelta[]>();
			for (IPlanningAttributeIdentifier attrId : attributes) {
				// Takes and removes each attribute's entries before any listener runs, so changes
				// recorded during dispatch wait for a later round instead of being lost or sent
				// twice.
				deltas.put(attrId.getId(), fAttributeDeltas.get(attrId.getId()).values());
				fAttributeDeltas.remove(attrId.getId());
			}
			JSMap<TypedJSMap<IPlanElement, PlanElementDelta>> sendTo= new JSMap<TypedJSMap<IPlanElement,PlanElementDelta>>();
			for (IPlanningAttributeIdentifier attrId : attributes) {
				PlanElementDelta[] currentDeltas= deltas.get(attrId.getId());
				IPlanningAttribute<?>[] listeners= fAttributeRegistry.getListeners(attrId);
				for (IPlanningAttribute<?> listener : listeners) {
					for (PlanElementDelta delta : currentDeltas) {
						// Only listener attributes defined on the element receive its delta;
						// keying sendTo by element means a listener is called once per element in
						// a round, even if several of that element's attributes changed.
						if (delta.getPlanElement().isDefined(listener)) {
							getAttributeDeltas(listener, sendTo).put(delta.getPlanElement(), delta);
						}
					}
				}
			}
			for (String identifier : sendTo.keys()) {
				IPlanningAttribute<?> listener= fAttributeRegistry.getAttribute(new PlanningAttributeIdentifierImpl(identifier));
				TypedJSMap<IPlanElement, PlanElementDelta> currentDeltas= sendTo.get(identifier);
				for (PlanElementDelta delta : currentDeltas.values()) {
					((IPlanningAttributeListener)listener).onChange(this, delta);
				}
			}
		}
		// Runs after the loop, so model listeners see the merged, final delta of every element
		// touched during the whole cascade.
		PlanElementDelta[] allPlanElementDeltas= copyAndClearChanges();
		if (allPlanElementDeltas.length > 0) {
			// Concatenating into a new array means listeners added or removed during onChanges do
			// not change this dispatch.
			IPlanModelListener[] listeners= (IPlanModelListener[]) JSArrays.concat(new IPlanModelListener[0], listenerList, new IPlanModelListener[0][]);
			for (IPlanModelListener listener : listeners) {
				listener.onChanges(allPlanElementDeltas);
			}
		}
	}
}
