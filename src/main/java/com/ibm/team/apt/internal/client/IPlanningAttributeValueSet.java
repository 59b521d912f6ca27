package com.ibm.team.apt.internal.client;

import java.util.Collection;
import java.util.Collections;

/**
 * A planning attribute value set defines the set of values for a given attribute
 */
public interface IPlanningAttributeValueSet<V> {
	/**
	 * Returns an attribute value.
	 * @param valueId the value identifier.
	 */
	V getValue(String valueId);
	
	/**
	 * Returns the null/not defined value for this value set.
	 * @return the null/undefined value.
	 */
	V getNullValue();
	
	/**
	 * Returns attribute values.
	 * 
	 */
	Collection<V> getValues();
	
	/**
	 * Returns all attribute values.
	 * 
	 */
	Collection<V> getAllValues();

	/**
	 * A value set with no values: both collections are empty, and every lookup, including the null
	 * value, returns null.
	 */
	public static class EmptyValueSet<V> implements IPlanningAttributeValueSet<V>{
		@SuppressWarnings("unchecked")
		public Collection<V> getValues() {
			// The raw, shared, immutable EMPTY_LIST is returned, so callers cannot add to it; its
			// raw type needs the unchecked suppression.
			return Collections.EMPTY_LIST;
		}

		@SuppressWarnings("unchecked")
		public Collection<V> getAllValues() {
			return Collections.EMPTY_LIST;
		}
		
		public V getValue(String valueId) {
			return null;
		}
		
		public V getNullValue() {
			return null;
		}
		
	}
}
