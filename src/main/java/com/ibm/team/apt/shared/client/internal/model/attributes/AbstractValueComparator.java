package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.client.IAttributeValueComparator;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanningAttribute;

/**
 * Comparator for arbitrary values of type T
 *
 * @param <T> Type of item objects
 */
public abstract class AbstractValueComparator<T> extends DojoObject implements IAttributeValueComparator {
	
	private final IPlanningAttribute<T> fAttribute;
	private int fNull; // value to return if one of the two compared objects is null
	
	/**
	 * Constructs a new AbstractValueComparator that uses the given {@link IPlanningAttribute} to determine the values
	 * to compare.
	 * @param attribute  the attribute on which to evaluate
	 * @param nullFirst  determines whether a null input value is treated as being less that or greater than than all other
	 * 					 values; if <code>true</code>, null items are less than non-null values
	 */
	public AbstractValueComparator(IPlanningAttribute<T> attribute, boolean nullFirst) {
		fAttribute = attribute;
		// With nullFirst, a non-null A against a null B returns 1, so null sorts first. The sign
		// flips when A is the null one.
		fNull = (nullFirst ? 1 : -1);
	}

	public int compareTo(IPlanElement a, IPlanElement b) {
		// Values are read from each element through the attribute before comparing.
		return compareValues(fAttribute.getValue(a), fAttribute.getValue(b));
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.apt.api.client.query.IAttributeValueComparator#compareValues(java.lang.Object, java.lang.Object)
	 */
	public int compareValues(T valueA, T valueB) {
		if (valueA != null) {
			if (valueB != null) {
				// doCompare only ever receives two non-null values from here.
				return doCompare(valueA, valueB);
			}
			return fNull;
		} 
		if (valueB != null) {
			return -fNull; //reverse the null
		}
		return 0; // both are null
	}
	
	/**
	 * Compares two non-<code>null</code> objects of the type of this comparator.
	 * @param valueA  non-<code>null</code> value
	 * @param valueB  non-<code>null</code> value
	 * @return a negative integer, zero, or a positive integer as valueA is less than, equal to, or greater than valueB
	 */
	protected abstract int doCompare(T valueA, T valueB);

	/**
	 * Compares two non-<code>null</code> values as case-insensitive strings if they are both of type {@link String}
	 * or one of them is a type of String.
	 * Assumes that one of the values is a {@link String} thus if one value is not,
	 * the value that wraps a string will be compared.
	 *
	 * @param left  value
	 * @param right  value
	 * @param leftString  the string value of left, or null if there is none.
	 * @param rightString  the string value of right, or null if there is none.
	 * @return value is as for {@link String#compareToIgnoreCase(String)}
	 */
	protected int compareStringValuesIgnoreCase(Object left, Object right, String leftString, String rightString) {
		int result = 0;
		// With both string values null, both objects must themselves be Strings. With one given,
		// the other object must be a String, or the cast throws ClassCastException.
		if (leftString == null && rightString == null) {
			// no string values available thus compare the values themselves as strings
			result = ((String) left).compareToIgnoreCase((String) right);
		} else {
			// one of them has a string value
			if (leftString != null) {
				result = leftString.compareToIgnoreCase((String) right); // left has a string value, right must be a String
			} else if (rightString != null) {
				// right has a string value, left must be a String
				result = ((String) left).compareToIgnoreCase(rightString); 
			}
		}
		
		return result;
	}

}
