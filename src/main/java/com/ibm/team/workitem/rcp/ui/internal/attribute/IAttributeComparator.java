package com.ibm.team.workitem.rcp.ui.internal.attribute;

import java.util.Comparator;

/**
 * A comparator for attribute values. It adds no methods and only marks the type.
 */
public interface IAttributeComparator extends Comparator<Object> {
	// marker for attribute comparators
}
