package com.ibm.team.apt.internal.common.rest.items.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * The answer of a planning query: the item ids found (included, delayed and descoped), their count, the items they
 * reference and a trace of the time spent.
 */
public interface ResultDTO extends EObject {
	void setCount(int value);

	String get_trace();

	void set_trace(String value);
}
