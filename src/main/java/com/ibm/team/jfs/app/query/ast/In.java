/*
 * Builds an In term for a property with no values at creation. toString lists the values in order,
 * so values a and b print as name in [a, b], and no values print as name in [].
 */
package com.ibm.team.jfs.app.query.ast;

import java.util.Iterator;

public class In extends Term {

	public In(String name) {
		super(name, OperatorKind.In);
	}
	
	@Override
	public String toString() {
		StringBuilder value = new StringBuilder().append("[");
		for (Iterator<String> valueIterator = getValues().iterator(); valueIterator.hasNext();) {
			String _value = valueIterator.next();
			value.append(_value);
			if (valueIterator.hasNext()) value.append(", ");
		}
		value.append("]");
		return String.format("%s in %s", getPropertyName(), value);
	}

}
